/*
 * Checks that hold unless the code itself is wrong.
 */
package unnamed;

public final class Assertions {
   public static void assertTrue(boolean condition) {
      if (!condition) {
         throw new AssertionError("Expected condition to be true");
      }
   }
}
