/*
 * The text of a path.
 */
package unnamed;

public final class PathSegment {
   public final String value;

   public PathSegment(String value) {
      this.value = value;
   }

   public final boolean isEmpty() {
      return this.value.isEmpty();
   }
}
