/*
 * Changes the activity's window on its UI thread. Variant 0 shows the activity over the lock
 * screen and turns the screen on, or stops both; variant 1 keeps the screen on, or stops.
 */
package unnamed;

import android.app.Activity;
import android.view.WindowManager;

public final class WindowFlagTask implements Runnable {
   public final boolean show;
   public final Activity activity;
   public final int variant;

   public WindowFlagTask(boolean show, Activity activity, int variant) {
      this.show = show;
      this.activity = activity;
      this.variant = variant;
   }

   @Override
   public final void run() {
      if (this.variant == 0) {
         this.activity.setShowWhenLocked(this.show);
         this.activity.setTurnScreenOn(this.show);
      } else if (this.show) {
         this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      } else {
         this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
   }
}
