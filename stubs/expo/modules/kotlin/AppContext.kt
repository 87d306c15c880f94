/*
 * Stand-in for the Expo Modules runtime (see README): the host program that loads this module is
 * served by no registry as a build. The host's context for a module: the React context, the
 * activity in front, and where the events a module sends go.
 */
package expo.modules.kotlin

import android.app.Activity
import android.content.Context

import com.facebook.react.bridge.ReactContext

class AppContext(val reactContext: Context?, val eventSink: (String, Map<String, Any?>) -> Unit) {
    // As in Expo, the activity is the one the React context has resumed.
    val currentActivity: Activity?
        get() = (reactContext as? ReactContext)?.currentActivity
}
