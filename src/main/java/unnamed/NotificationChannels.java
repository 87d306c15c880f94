/*
 * The steps around creating a channel that every alarm channel shares.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;

public final class NotificationChannels {
   /**
    * Runs before a channel is made; channels need nothing set up first on the platform APIs used
    * here, so it stays a no-op.
    */
   public static void prepare() {
   }

   /**
    * Calls, wake calls and reminders show in full on the lock screen.
    */
   public static void finish(NotificationChannel channel) {
      channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
   }

   /**
    * A wake call keeps no badge on the app icon once it is over.
    */
   public static void applyWakeExtras(NotificationChannel channel) {
      channel.setShowBadge(false);
   }
}
