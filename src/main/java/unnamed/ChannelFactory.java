/*
 * The notification channels of the call alarms: incoming call, wake-up call, reminder and nudge.
 * Call, wake and reminder channels are high importance, so they pop up; nudges are default. A
 * channel's settings are fixed once the system has it, so callers look it up before creating it.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class ChannelFactory {
   public static NotificationChannel findIncoming(NotificationManager manager) {
      return manager.getNotificationChannel("incoming_call_v1");
   }

   public static NotificationChannel findNudge(NotificationManager manager) {
      return manager.getNotificationChannel("nudge_v1");
   }

   public static NotificationChannel findReminder(NotificationManager manager) {
      return manager.getNotificationChannel("call_reminder_v1");
   }

   public static NotificationChannel createIncoming() {
      return new NotificationChannel("incoming_call_v1", "수신 전화", NotificationManager.IMPORTANCE_HIGH);
   }

   public static NotificationChannel createNudge() {
      return new NotificationChannel("nudge_v1", "응원 한마디", NotificationManager.IMPORTANCE_DEFAULT);
   }

   public static NotificationChannel createReminder() {
      return new NotificationChannel("call_reminder_v1", "통화 사전 알림", NotificationManager.IMPORTANCE_HIGH);
   }

   public static NotificationChannel createWake(String id, String name) {
      return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
   }

   public static void applyIncomingFlags(NotificationChannel channel) {
      channel.setDescription("매운맛쌤의 영어 통화");
      channel.setBypassDnd(true);
   }

   public static void applyWakeFlags(NotificationChannel channel) {
      channel.setDescription("기상콜");
      channel.setBypassDnd(true);
   }

   /**
    * A ringing channel vibrates along with its sound.
    */
   public static void applyRingAudio(NotificationChannel channel) {
      channel.enableVibration(true);
   }

   public static void applyNudgeDefaults(NotificationChannel channel) {
      channel.setDescription("하루 중 보내는 응원 문구");
      channel.setShowBadge(false);
   }

   public static void applyReminderDefaults(NotificationChannel channel) {
      channel.setDescription("전화가 오기 전 알림");
      channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
   }
}
