/*
 * Platform version checks.
 */
package unnamed;

import android.os.Build;

public final class PlatformChecks {
   /**
    * True from Android O (SDK 26).
    */
   public static boolean isSupported() {
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
   }
}
