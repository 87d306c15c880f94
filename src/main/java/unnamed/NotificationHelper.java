/*
 * The channel of the podcast watch's new-episode notifications.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class NotificationHelper {
   public static NotificationChannel getChannel(NotificationManager manager) {
      // Null until a channel with this id has been created.
      return manager.getNotificationChannel("podcast_new_v1");
   }

   public static NotificationChannel createChannel() {
      // The id must match getChannel's, or the lookup misses the created channel.
      return new NotificationChannel("podcast_new_v1", "팟캐스트 새 회차", NotificationManager.IMPORTANCE_DEFAULT);
   }

   public static void configure(NotificationChannel channel) {
      // The description users see for the channel in system settings.
      channel.setDescription("구독한 채널에 새 회차가 올라오면 알려 드려요");
   }
}
