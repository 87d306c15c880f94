/*
 * Builds the platform's incoming-call style, which exists from SDK 31; older devices get no
 * style and show the notification's plain title and text.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.Build;

public final class CallStyles {
   /**
    * The first intent sits on the decline button (or snooze, for a wake call) and the second on
    * the answer button.
    */
   public static Notification.Style forCall(Person person, PendingIntent declineOrSnooze, PendingIntent answerOrOpen) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
         return null;
      }

      android.app.Person caller = new android.app.Person.Builder().setName(person.name).setBot(person.isBot).build();
      return Notification.CallStyle.forIncomingCall(caller, declineOrSnooze, answerOrOpen);
   }
}
