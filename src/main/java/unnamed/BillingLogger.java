/*
 * Writes billing outcomes to Android's log.
 */
package unnamed;

import android.util.Log;

/**
 * Logs the message under the tag at the level's priority, followed on a new line by the error's
 * stack trace when one is given.
 */
public final class BillingLogger {
   public static void log(ResultStatus level, String message, Throwable error, String tag) {
      Log.println(level.priority, tag, error == null ? message : message + "\n" + Log.getStackTraceString(error));
   }
}
