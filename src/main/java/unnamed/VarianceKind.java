/*
 * The variance of a type parameter.
 */
package unnamed;

public enum VarianceKind {
   INVARIANT,
   IN,
   OUT
}
