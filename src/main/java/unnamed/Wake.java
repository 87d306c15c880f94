/*
 * The call action of an intent delivered to the running activity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public final class Wake {
   /**
    * Read once: the extra is removed, as consumeLaunchAction does with the activity's intent.
    */
   public static String consumeLaunchAction(Context ctx, Intent intent) {
      String action = intent.getStringExtra("maepcall_call_action");
      intent.removeExtra("maepcall_call_action");
      return action;
   }
}
