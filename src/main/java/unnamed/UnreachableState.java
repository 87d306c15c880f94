/*
 * Marks a branch the code never takes while its data is valid.
 */
package unnamed;

public final class UnreachableState {
   public static void fail() {
      throw new IllegalStateException("Unreachable state reached");
   }
}
