/*
 * Start and stop callbacks of an activity's lifecycle.
 */
package unnamed;

public interface ActivityLifecycle {
   void onStart();

   void onStop();
}
