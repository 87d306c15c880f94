/*
 * How serious a logged billing outcome is, with its Android log priority.
 */
package unnamed;

import android.util.Log;

public enum ResultStatus {
   Error(Log.ERROR);

   public final int priority;

   ResultStatus(int priority) {
      this.priority = priority;
   }
}
