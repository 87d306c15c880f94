/*
 * Closes any resource closeQuietly knows, throwing what closing throws.
 */
package unnamed;

public final class CloseUtils {
   public static void closeAny(AutoCloseable closeable) {
      PodcastAlarmHelper.closeQuietly(closeable, null);
   }
}
