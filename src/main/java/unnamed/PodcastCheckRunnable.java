/*
 * Runs the podcast check on a worker thread for the PODCAST_CHECK broadcast (variant 11), then
 * finishes the broadcast it kept alive with goAsync. Without a pending result (checkShadeNow) it
 * only runs the check.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;

public final class PodcastCheckRunnable implements Runnable {
   public final Context context;
   public final int variant;
   public final BroadcastReceiver.PendingResult pendingResult;

   public PodcastCheckRunnable(Context context, int variant, BroadcastReceiver.PendingResult pendingResult) {
      this.context = context;
      this.variant = variant;
      this.pendingResult = pendingResult;
   }

   @Override
   public final void run() {
      try {
         PodcastAlarmHelper.checkPodcastsAndNotify(this.context);
      } finally {
         if (this.pendingResult != null) {
            this.pendingResult.finish();
         }
      }
   }
}
