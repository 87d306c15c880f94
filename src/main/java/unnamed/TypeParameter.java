/*
 * A type parameter, by name.
 */
package unnamed;

public final class TypeParameter {
   public final String name;

   public TypeParameter(String name) {
      this.name = name;
   }
}
