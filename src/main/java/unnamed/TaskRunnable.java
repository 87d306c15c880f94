/*
 * Work a module function moves off the JavaScript thread. Variant 3, the only one, is
 * checkPodcastNow's podcast check with the module's React context.
 */
package unnamed;

public final class TaskRunnable implements Runnable {
   public final int variant;
   public final CallAlarmModule owner;

   public TaskRunnable(int variant, CallAlarmModule owner) {
      this.variant = variant;
      this.owner = owner;
   }

   @Override
   public final void run() {
      PodcastAlarmHelper.checkPodcastsAndNotify(CallAlarmModule.getReactContext(this.owner));
   }
}
