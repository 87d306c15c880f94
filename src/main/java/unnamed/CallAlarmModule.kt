/*
 * Exposes the "CallAlarm" module to JavaScript as a thin bridge: nearly every function forwards to
 * Wake or PodcastWatchService with the React application context and converts the result into
 * values JS can read. Numeric results come back as Double, and status results come back as maps.
 * Each call reads the context again, so calls made after the React context is gone throw instead
 * of running. Intents delivered to the running activity are routed to one of the two declared
 * events.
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
            Wake.saveRingPlan(context, plan)
            Wake.scheduleNextRing(context)
            0.0
        }

        Function("setNudge") { nudgeIntervalSecs: Int, nudgeMax: String ->
            Wake.saveNudgePlan(context, nudgeIntervalSecs, nudgeMax)
        }

        Function("setRemind") { n: Int ->
            Wake.startRing(context, n)
        }

        Function("cancelDaily") {
            Wake.cancelDailySchedule(context)
        }

        Function("getSchedule") {
            mapOf(
                "hasAlarm" to Wake.hasScheduledRing(context),
                "granted" to Wake.isGranted(context)
            )
        }

        Function("setWake") { enabled: Boolean, hour: Int, minute: Int, title: String, body: String, action: String ->
            val fireAt = Wake.scheduleWake(context, enabled, hour, minute, title, body, action)
            // The fire time is converted to Double because JS numbers are doubles, and
            // epoch-millisecond values stay below 2^53, so they convert exactly.
            fireAt.toDouble()
        }

        Function("getWake") {
            mapOf(
                "hasAlarm" to Wake.hasScheduledWake(context),
                "granted" to Wake.isGranted(context)
            )
        }

        Function("wakeIn") { sec: Int ->
            Wake.schedule(context, sec)
            0.0
        }

        Function("wakeAnswered") {
            Wake.markAnswered(context)
        }

        Function("wakeDone") {
            Wake.onCallEnded(context)
        }

        Function("wakeSnooze") {
            Wake.onSnooze(context)
        }

        Function("playClip") { uri: String, loop: Boolean, alarmStream: Boolean ->
            Wake.playClip(context, uri, loop, alarmStream)
        }

        Function("stopClip") {
            Wake.stopClip()
        }

        Function("stopRinging") {
            Wake.stopRinging(context)
        }

        // If the audio service is unavailable, an empty map is returned rather than an error, so
        // callers must allow for missing keys.
        Function("getAlarmVolume") Q@ {
            val audio = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                ?: return@Q emptyMap<String, Any>()
            mapOf(
                "stream" to "alarm",
                "current" to audio.getStreamVolume(AudioManager.STREAM_ALARM),
                "max" to audio.getStreamMaxVolume(AudioManager.STREAM_ALARM)
            )
        }

        Function("setAlarmVolumeMax") Q@ {
            val audio = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                ?: return@Q emptyMap<String, Any>()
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
            val scheduledAtMs = Wake.scheduleAt(context, System.currentTimeMillis() + sec * 1000L, "ring")
            scheduledAtMs.toDouble()
        }

        Function("getRingInfo") {
            Wake.getRingInfo(context)
        }

        Function("markAnswered") {
            Wake.markAnswered(context)
        }

        Function("markMissed") {
            // This returns 0.0 so JS always receives a number.
            Wake.markMissedByRing(context)
            0.0
        }

        Function("consumeLaunchAction") {
            Wake.consumeLaunchAction(context)
        }

        Function("syncPodcastWatch") {
            PodcastWatchService.sync(context)
        }

        Function("checkPodcastNow") {
            PodcastWatchService.checkNow(context)
        }

        Function("consumePodcastOpen") {
            PodcastWatchService.consumePendingNotificationOpen(context)
        }

        Function("setShowOverLockScreen") { show: Boolean ->
            appContext.currentActivity?.let {
                Wake.applyShowOverLockScreen(it, show)
            }
        }

        Function("setKeepScreenOn") { on: Boolean ->
            appContext.currentActivity?.let {
                Wake.applyKeepScreenOn(it, on)
            }
        }

        Function("getStatus") {
            Wake.getStatus(context)
        }

        Function("openFullScreenSettings") {
            Wake.openFullScreenSettings(context)
        }

        Function("openNotificationSettings") {
            Wake.openNotificationSettings(context)
        }

        Function("getPref") { key: String ->
            Wake.getPref(context, key)
        }

        Function("setPref") { key: String, value: String ->
            Wake.setPref(context, key, value)
        }

        // Forwards intents delivered to the running activity to JS.
        OnNewIntent Q@ { intent: Intent ->
            val ctx = appContext.reactContext ?: return@Q
            // Podcast intents are checked first and return early, so they never reach
            // consumeLaunchAction and never raise onCallAction.
            if (PodcastWatchService.isPodcastIntent(intent)) {
                PodcastWatchService.checkShadeNow(ctx)
                PodcastWatchService.rememberPendingNotificationOpen(ctx, intent)
                sendEvent("onPodcastOpen", mapOf("sourceUrl" to PodcastWatchService.PODCAST_URL))
                return@Q
            }
            // When no launch action is found for the intent, no event is sent.
            val action = Wake.consumeLaunchAction(ctx, intent) ?: return@Q
            sendEvent("onCallAction", mapOf("action" to action))
        }
    }
}
