/*
 * The error for a resource closeQuietly can't close.
 */
package unnamed;

public final class UnsupportedCloseable {
   public static void fail() {
      throw new IllegalArgumentException("Don't know how to close this resource");
   }
}
