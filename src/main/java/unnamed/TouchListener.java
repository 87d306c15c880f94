/*
 * A view that handles the touches of the views below it.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.ViewGroup;

public interface TouchListener {
   void onTouch(ViewGroup group, MotionEvent event);

   void onTouchEnd(ViewGroup group, MotionEvent event);
}
