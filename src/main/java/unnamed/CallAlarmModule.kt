/*
 * Exposes the "CallAlarm" module to JavaScript as a thin bridge: nearly every function forwards to
 * ModuleCallDispatcher, whose case reads the React application context, and returns values JS can
 * read. Numeric results come back as Double, and status results come back as maps.
 * Each call reads the context again, so calls made after the React context is gone throw instead
 * of running. Intents delivered to the running activity are routed to one of the two declared
 * events, through PodcastAlarmHelper and Wake.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.provider.Settings

import com.facebook.react.bridge.ReactApplicationContext

import expo.modules.callalarm.CallPlan
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class CallAlarmModule : Module() {
    // Throws once the React context has been lost.
    private val context: ReactApplicationContext
        get() = appContext.reactContext as? ReactApplicationContext ?: throw Exceptions.ReactContextLost()

    override fun definition() = ModuleDefinition {
        Name("CallAlarm")

        Events("onCallAction", "onPodcastOpen")

        // The plan is saved before the next ring is scheduled, and the function always returns 0.0
        // whatever scheduling does.
        Function("setPlan") { plan: CallPlan ->
            ModuleCallDispatcher(this@CallAlarmModule, 7).invoke(arrayOf<Any>(plan))
            0.0
        }

        Function("setNudge") { perDay: Int, quotes: String ->
            ModuleCallDispatcher(this@CallAlarmModule, 9).invoke(arrayOf<Any>(perDay, quotes))
        }

        Function("setRemind") { remindMin: Int ->
            ModuleCallDispatcher(this@CallAlarmModule, 10).invoke(arrayOf<Any>(remindMin))
        }

        Function("cancelDaily") {
            ModuleCallDispatcher(this@CallAlarmModule, 21).invoke(emptyArray<Any>())
        }

        Function("getSchedule") {
            ModuleCallDispatcher(this@CallAlarmModule, 24).invoke(emptyArray<Any>())
        }

        Function("setWake") { enabled: Boolean, minute: Int, mask: Int, clip: String, title: String, line: String ->
            val fireAt = ModuleCallDispatcher(this@CallAlarmModule, 0).invoke(arrayOf<Any>(enabled, minute, mask, clip, title, line)) as Number
            // The fire time is converted to Double because JS numbers are doubles, and
            // epoch-millisecond values stay below 2^53, so they convert exactly.
            fireAt.toDouble()
        }

        Function("getWake") {
            ModuleCallDispatcher(this@CallAlarmModule, 25).invoke(emptyArray<Any>())
        }

        Function("wakeIn") { sec: Int ->
            ModuleCallDispatcher(this@CallAlarmModule, 1).invoke(arrayOf<Any>(sec))
            0.0
        }

        Function("wakeAnswered") {
            ModuleCallDispatcher(this@CallAlarmModule, 26).invoke(emptyArray<Any>())
        }

        Function("wakeDone") {
            ModuleCallDispatcher(this@CallAlarmModule, 27).invoke(emptyArray<Any>())
        }

        Function("wakeSnooze") {
            AlarmScheduler.ringWake(context)
        }

        Function("playClip") { fileName: String, oneShot: Boolean, alarmStream: Boolean ->
            ModuleCallDispatcher(this@CallAlarmModule, 2).invoke(arrayOf<Any>(fileName, oneShot, alarmStream))
        }

        Function("stopClip") {
            // Stops and releases the player playClip started, as wakeDone does.
            AlarmScheduler.currentPlayer?.let {
                AlarmScheduler.currentPlayer = null
                try {
                    it.stop()
                } catch (_: Exception) {
                    // the player may not be in a stoppable state; it is released anyway
                }
                it.release()
            }
        }

        Function("stopRinging") {
            ModuleCallDispatcher(this@CallAlarmModule, 29).invoke(emptyArray<Any>())
        }

        // If the audio service is unavailable, an empty map is returned rather than an error, so
        // callers must allow for missing keys.
        Function("getAlarmVolume") {
            val audio = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                ?: return@Function emptyMap<String, Any>()
            mapOf(
                "stream" to "alarm",
                "current" to audio.getStreamVolume(AudioManager.STREAM_ALARM),
                "max" to audio.getStreamMaxVolume(AudioManager.STREAM_ALARM)
            )
        }

        Function("setAlarmVolumeMax") {
            val audio = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                ?: return@Function emptyMap<String, Any>()
            val max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM)
            // Flags 0 changes the alarm stream volume with no on-screen volume UI and no feedback
            // sound.
            audio.setStreamVolume(AudioManager.STREAM_ALARM, max, 0)
            // The current volume is read again after setting it, so the reported value is what the
            // system applied, not just the requested maximum.
            mapOf(
                "stream" to "alarm",
                "current" to audio.getStreamVolume(AudioManager.STREAM_ALARM),
                "max" to max
            )
        }

        Function("showAlarmVolumePanel") {
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an application
            // context, not an Activity. Any exception, such as no app handling the settings
            // intent, is reported as opened false instead of reaching JS.
            val opened = try {
                context.startActivity(Intent(Settings.ACTION_SOUND_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                true
            } catch (_: Exception) {
                false
            }
            mapOf("opened" to opened)
        }

        Function("ringIn") { sec: Int ->
            val scheduledAtMs = ModuleCallDispatcher(this@CallAlarmModule, 3).invoke(arrayOf<Any>(sec)) as Number
            scheduledAtMs.toDouble()
        }

        Function("getRingInfo") {
            ModuleCallDispatcher(this@CallAlarmModule, 13).invoke(emptyArray<Any>())
        }

        Function("markAnswered") {
            ModuleCallDispatcher(this@CallAlarmModule, 14).invoke(emptyArray<Any>())
        }

        Function("markMissed") {
            // This returns 0.0 so JS always receives a number.
            AlarmScheduler.stopRinging(context)
            0.0
        }

        Function("consumeLaunchAction") {
            ModuleCallDispatcher(this@CallAlarmModule, 16).invoke(emptyArray<Any>())
        }

        Function("syncPodcastWatch") {
            ModuleCallDispatcher(this@CallAlarmModule, 17).invoke(emptyArray<Any>())
        }

        Function("checkPodcastNow") {
            ModuleCallDispatcher(this@CallAlarmModule, 18).invoke(emptyArray<Any>())
        }

        Function("consumePodcastOpen") {
            ModuleCallDispatcher(this@CallAlarmModule, 19).invoke(emptyArray<Any>())
        }

        Function("setShowOverLockScreen") { show: Boolean ->
            ModuleCallDispatcher(this@CallAlarmModule, 4).invoke(arrayOf<Any>(show))
        }

        Function("setKeepScreenOn") { on: Boolean ->
            ModuleCallDispatcher(this@CallAlarmModule, 5).invoke(arrayOf<Any>(on))
        }

        Function("getStatus") {
            ModuleCallDispatcher(this@CallAlarmModule, 20).invoke(emptyArray<Any>())
        }

        Function("openFullScreenSettings") {
            ModuleCallDispatcher(this@CallAlarmModule, 22).invoke(emptyArray<Any>())
        }

        Function("openNotificationSettings") {
            ModuleCallDispatcher(this@CallAlarmModule, 23).invoke(emptyArray<Any>())
        }

        Function("getPref") { key: String ->
            ModuleCallDispatcher(this@CallAlarmModule, 6).invoke(arrayOf<Any>(key))
        }

        Function("setPref") { key: String, value: String ->
            ModuleCallDispatcher(this@CallAlarmModule, 8).invoke(arrayOf<Any>(key, value))
        }

        // Forwards intents delivered to the running activity to JS.
        OnNewIntent { intent: Intent ->
            val ctx = appContext.reactContext ?: return@OnNewIntent
            // Podcast intents are checked first and return early, so they never reach
            // consumeLaunchAction and never raise onCallAction.
            if (PodcastAlarmHelper.isPodcastIntent(intent)) {
                PodcastAlarmHelper.checkShadeNow(ctx)
                PodcastAlarmHelper.rememberPendingNotificationOpen(ctx, intent)
                sendEvent("onPodcastOpen", mapOf("sourceUrl" to PodcastAlarmHelper.PODCAST_URL))
                return@OnNewIntent
            }
            // When no launch action is found for the intent, no event is sent.
            val action = Wake.consumeLaunchAction(ctx, intent) ?: return@OnNewIntent
            sendEvent("onCallAction", mapOf("action" to action))
        }
    }

    companion object {
        // The dispatcher's way to the module's context.
        @JvmStatic
        fun getReactContext(owner: CallAlarmModule): ReactApplicationContext = owner.context
    }
}
