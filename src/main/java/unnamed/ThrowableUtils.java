/*
 * Throwable helpers.
 */
package unnamed;

import kotlin.ExceptionsKt;

public final class ThrowableUtils {
   /**
    * Records error as suppressed by cause, unless they are the same throwable.
    */
   public static void addSuppressed(Throwable cause, Throwable error) {
      ExceptionsKt.addSuppressed(cause, error);
   }
}
