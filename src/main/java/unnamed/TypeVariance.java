/*
 * A type parameter together with the variance it is used at.
 */
package unnamed;

public final class TypeVariance {
   public final VarianceKind kind;
   public final TypeParameter parameter;

   public TypeVariance(VarianceKind kind, TypeParameter parameter) {
      this.kind = kind;
      this.parameter = parameter;
   }
}
