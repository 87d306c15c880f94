/*
 * Collects a notification's parts in public fields and builds it with the platform's
 * Notification.Builder on the given channel. The base notification holds what callers set on it
 * directly (icon, sound, vibration, audio attributes and stream) and the flags setFlag changes.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class NotificationBuilder {
   /**
    * Longer texts are cut to this many characters, as the platform does.
    */
   private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;
   public final Context context;
   public final String channelId;
   public final Notification notification = new Notification();
   public CharSequence contentTitle;
   public CharSequence contentText;
   public String category;
   public int priority;
   public int visibility;
   public PendingIntent contentIntent;
   public PendingIntent fullScreenIntent;
   public long timeoutAfter;
   public int number;
   /**
    * A BigTextStyle, or a platform style such as the one CallStyles.forCall gives; null for none.
    */
   public Object style;

   public NotificationBuilder(Context context, String channelId) {
      this.context = context;
      this.channelId = channelId;
      this.notification.when = System.currentTimeMillis();
   }

   public static CharSequence limitCharSequenceLength(CharSequence text) {
      if (text != null && text.length() > MAX_CHARSEQUENCE_LENGTH) {
         return text.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
      }

      return text;
   }

   public final void setFlag(int flag, boolean on) {
      if (on) {
         this.notification.flags |= flag;
      } else {
         this.notification.flags &= ~flag;
      }
   }

   public final void setStyle(Object style) {
      this.style = style;
   }

   @SuppressWarnings("deprecation")
   public final Notification build() {
      Notification base = this.notification;
      Notification.Builder builder = new Notification.Builder(this.context, this.channelId)
            .setWhen(base.when)
            .setSmallIcon(base.icon)
            .setContentTitle(this.contentTitle)
            .setContentText(this.contentText)
            .setCategory(this.category)
            .setPriority(this.priority)
            .setVisibility(this.visibility)
            .setContentIntent(this.contentIntent)
            .setNumber(this.number)
            .setOngoing((base.flags & Notification.FLAG_ONGOING_EVENT) != 0)
            .setAutoCancel((base.flags & Notification.FLAG_AUTO_CANCEL) != 0);
      if (this.fullScreenIntent != null) {
         builder.setFullScreenIntent(this.fullScreenIntent, (base.flags & Notification.FLAG_HIGH_PRIORITY) != 0);
      }

      if (this.timeoutAfter > 0L) {
         builder.setTimeoutAfter(this.timeoutAfter);
      }

      if (base.sound != null) {
         builder.setSound(base.sound, base.audioAttributes);
      }

      if (base.vibrate != null) {
         builder.setVibrate(base.vibrate);
      }

      if (this.style instanceof BigTextStyle) {
         builder.setStyle(new Notification.BigTextStyle().bigText(((BigTextStyle)this.style).bigText));
      } else if (this.style instanceof Notification.Style) {
         builder.setStyle((Notification.Style)this.style);
      }

      Notification result = builder.build();
      result.flags |= base.flags;
      result.audioStreamType = base.audioStreamType;
      return result;
   }
}
