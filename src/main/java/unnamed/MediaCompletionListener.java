/*
 * Runs when a clip started by playClip ends. Variant 0 (oneShot) releases the finished player and
 * clears AlarmScheduler.currentPlayer; variant 1 plays the clip again from the start.
 */
package unnamed;

import android.media.MediaPlayer;

public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
   public final int variant;

   public MediaCompletionListener(int variant) {
      this.variant = variant;
   }

   @Override
   public final void onCompletion(MediaPlayer player) {
      if (this.variant == 0) {
         if (AlarmScheduler.currentPlayer == player) {
            AlarmScheduler.currentPlayer = null;
         }

         player.release();
      } else {
         player.seekTo(0);
         player.start();
      }
   }
}
