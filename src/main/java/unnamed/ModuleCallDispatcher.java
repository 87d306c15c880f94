/*
 * Runs the native handlers of a React Native call-alarm module as one Function1: each instance
 * keeps a fixed caseId, and invoke switches on it to pick one of 29 handlers plus a default
 * branch. Every handler gets its arguments as a positional Object[]. All of them share the
 * "maepcall_call_alarm" preferences file and the static AlarmScheduler state, including
 * currentPlayer. The plan setters write their fields to preferences first and then ask
 * AlarmScheduler to apply them. Handlers return Unit.INSTANCE when there is no result, a double
 * for epoch-millisecond times, and a map built by MapFactory for status snapshots.
 */
package unnamed;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import expo.modules.callalarm.CallPlan;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ModuleCallDispatcher implements Function1 {
   /**
    * Fixed at construction and read only by the switch in invoke; any value outside 0–28 falls to
    * the default branch.
    */
   public final int caseId;
   /**
    * Supplies the React context for every branch, and the current activity through getAppContext
    * for the window and intent branches.
    */
   public final CallAlarmModule owner;

   public ModuleCallDispatcher(CallAlarmModule owner, int caseId) {
      this.caseId = caseId;
      this.owner = owner;
   }

   @Override
   public final Object invoke(Object args) {
      // Each branch casts args to Object[] and reads entries by position. A null array fails at
      // getClass() with NullPointerException, a short array throws ArrayIndexOutOfBoundsException,
      // and a wrongly typed entry throws ClassCastException.
      switch (this.caseId) {
         case 0: {
            Object[] os = (Object[])args;
            os.getClass();
            boolean enabled = (Boolean)os[0];
            int minute = ((Number)os[1]).intValue();
            int mask = ((Number)os[2]).intValue();
            String clip = (String)os[3];
            String title = (String)os[4];
            String line = (String)os[5];
            Context context = CallAlarmModule.getReactContext(this.owner);
            clip.getClass();
            title.getClass();
            line.getClass();
            // apply() updates the in-memory preferences at once and writes to disk asynchronously,
            // so the applyWakePlan call below runs after all six wake fields are in place.
            context.getSharedPreferences("maepcall_call_alarm", Context.MODE_PRIVATE).edit().putBoolean("wakeEnabled", enabled).putInt("wakeMin", minute).putInt("wakeMask", mask).putString("wakeClip", clip).putString("wakeTitle", title).putString("wakeLine", line).apply();
            // Cancelling uses request code 1 and tag "wake_snooze", the same pair case 1 schedules
            // with, so a snooze armed before the plan changed cannot still fire.
            AlarmScheduler.alarmManager(context).cancel(AlarmScheduler.pendingIntent(1, context, "wake_snooze"));
            // The long from applyWakePlan is widened to double on return.
            return (double)AlarmScheduler.applyWakePlan(context);
         }
         case 1: {
            Object[] os = (Object[])args;
            os.getClass();
            // Multiplying by 1000L keeps the arithmetic in long, so a large second count does not
            // overflow int. For example, 300 seconds gives now + 300000 ms; a fractional 90.7 is
            // truncated to 90 seconds first.
            long nextAt = ((Number)os[0]).intValue() * 1000L + System.currentTimeMillis();
            // The snooze counter is reset before the new snooze is armed.
            CallAlarmModule.getReactContext(this.owner).getSharedPreferences("maepcall_call_alarm", Context.MODE_PRIVATE).edit().putInt("wakeSnoozes", 0).apply();
            AlarmScheduler.scheduleAlarm(CallAlarmModule.getReactContext(this.owner), nextAt, "wake_snooze", 1);
            return (double)nextAt;
         }
         case 2: {
            Object[] os = (Object[])args;
            os.getClass();
            String fileName = (String)os[0];
            boolean oneShot = (Boolean)os[1];
            boolean alarmStream = (Boolean)os[2];
            Context ctx = CallAlarmModule.getReactContext(this.owner);
            fileName.getClass();
            // The previous player is stopped and released even when the new file turns out not to
            // exist, so this call always ends any earlier playback.
            MediaPlayer previous = AlarmScheduler.currentPlayer;
            if (previous != null) {
               AlarmScheduler.currentPlayer = null;

               try {
                  previous.stop();
               } catch (Exception e) {
                  // the player may not be in a stoppable state; it is released anyway
               }

               previous.release();
            }

            // getIdentifier returns 0 when no raw resource has that name; the URI then stays null,
            // no player is created, and false is returned.
            int rawId = ctx.getResources().getIdentifier(fileName, "raw", ctx.getPackageName());
            Uri clipUri = rawId == 0 ? null : Uri.parse("android.resource://" + ctx.getPackageName() + "/" + rawId);
            boolean started = false;
            if (clipUri != null) {
               MediaPlayer player = new MediaPlayer();

               try {
                  player.setAudioAttributes(new AudioAttributes.Builder().setUsage(alarmStream ? AudioAttributes.USAGE_ALARM : AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
                  player.setDataSource(ctx, clipUri);
                  player.setLooping(false);
                  if (oneShot) {
                     // oneShot only selects variant 0 or 1 of MediaCompletionListener.
                     player.setOnCompletionListener(new MediaCompletionListener(0));
                  } else {
                     player.setOnCompletionListener(new MediaCompletionListener(1));
                  }

                  // prepare() is synchronous, so start() runs only on a fully prepared player, and
                  // any failure in this block jumps to the catch.
                  player.prepare();
                  player.start();
                  // currentPlayer is published only after start() succeeded, so it never holds a
                  // player that failed to start.
                  AlarmScheduler.currentPlayer = player;
                  started = true;
               } catch (Exception e) {
                  // On failure the new player is released and currentPlayer stays null, because it
                  // was already cleared above.
                  player.release();
               }
            }

            return started;
         }
         case 3: {
            Object[] os = (Object[])args;
            os.getClass();
            int totalSec = ((Number)os[0]).intValue();
            ReactApplicationContext ctx = CallAlarmModule.getReactContext(this.owner);
            // Same timing as case 1 (for example, 60 seconds gives now + 60000 ms), but tagged
            // "test" and without touching the snooze counter.
            long nextAt = totalSec * 1000L + System.currentTimeMillis();
            AlarmScheduler.scheduleAlarm(ctx, nextAt, "test", 1);
            return (double)nextAt;
         }
         case 4: {
            Object[] os = (Object[])args;
            os.getClass();
            boolean show = (Boolean)os[0];
            Activity activity = this.owner.getAppContext().getCurrentActivity();
            // With no current activity nothing is posted, and the call still returns Unit.
            // WindowFlagTask runs on the activity's UI thread.
            if (activity != null) {
               activity.runOnUiThread(new WindowFlagTask(show, activity, 0));
            }

            return Unit.INSTANCE;
         }
         case 5: {
            Object[] os = (Object[])args;
            os.getClass();
            boolean show = (Boolean)os[0];
            Activity activity = this.owner.getAppContext().getCurrentActivity();
            if (activity != null) {
               activity.runOnUiThread(new WindowFlagTask(show, activity, 1));
            }

            return Unit.INSTANCE;
         }
         case 6: {
            Object[] os = (Object[])args;
            os.getClass();
            String key = (String)os[0];
            // Keys are stored with a "pref_" prefix, so "theme" is read from "pref_theme"; an
            // absent key returns null.
            return CallAlarmModule.getReactContext(this.owner).getSharedPreferences("maepcall_call_alarm", Context.MODE_PRIVATE).getString("pref_" + key, null);
         }
         case 7: {
            Object[] os = (Object[])args;
            os.getClass();
            CallPlan plan = (CallPlan)os[0];
            Context context = CallAlarmModule.getReactContext(this.owner);
            int weekdayMask = plan.getWeekdayMask();
            String mode = plan.getMode();
            int startMin = plan.getStartMin();
            int endMin = plan.getEndMin();
            int callMinutes = plan.getCallMinutes();
            int retryCount = plan.getRetryCount();
            int retryIntervalMin = plan.getRetryIntervalMin();
            int dndStart = plan.getDndStartMin();
            int dndEnd = plan.getDndEndMin();
            int remind = plan.getRemindMin();
            mode.getClass();
            // Saving the plan also sets enabled to true, undoing case 21.
            context.getSharedPreferences("maepcall_call_alarm", Context.MODE_PRIVATE).edit().putBoolean("enabled", true).putInt("weekdayMask", weekdayMask).putString("mode", mode).putInt("startMin", startMin).putInt("endMin", endMin).putInt("callMinutes", callMinutes).putInt("retryCount", retryCount).putInt("retryIntervalMin", retryIntervalMin).putInt("dndStartMin", dndStart).putInt("dndEndMin", dndEnd).putInt("remindMin", remind).apply();
            return (double)AlarmScheduler.applyCallPlan(context);
         }
         case 8: {
            Object[] os = (Object[])args;
            os.getClass();
            String key = (String)os[0];
            String value = (String)os[1];
            // Stored under "pref_" + key. With SharedPreferences, a null value removes the entry
            // rather than storing null.
            CallAlarmModule.getReactContext(this.owner).getSharedPreferences("maepcall_call_alarm", Context.MODE_PRIVATE).edit().putString("pref_" + key, value).apply();
            return Unit.INSTANCE;
         }
         case 9: {
            Object[] os = (Object[])args;
            os.getClass();
            int perDay = ((Number)os[0]).intValue();
            String quotes = (String)os[1];
            Context context = CallAlarmModule.getReactContext(this.owner);
            quotes.getClass();
            SharedPreferences prefs = context.getSharedPreferences("maepcall_call_alarm", Context.MODE_PRIVATE);
            // The old count is compared before it is overwritten; reading it after apply() would
            // always match. A stored 3 and a new 3 give unchanged = true, and a stored 3 and a new
            // 5 give false.
            boolean unchanged = prefs.getInt("nudgePerDay", 0) == perDay;
            prefs.edit().putInt("nudgePerDay", perDay).putString("nudgeQuotes", quotes).apply();
            AlarmScheduler.scheduleNudges(context, unchanged);
            return Unit.INSTANCE;
         }
         case 10: {
            Object[] os = (Object[])args;
            os.getClass();
            int remindMin = ((Number)os[0]).intValue();
            Context context = CallAlarmModule.getReactContext(this.owner);
            // remindMin is saved before scheduleReminder runs.
            context.getSharedPreferences("maepcall_call_alarm", Context.MODE_PRIVATE).edit().putInt("remindMin", remindMin).apply();
            AlarmScheduler.scheduleReminder(context);
            return Unit.INSTANCE;
         }
         case 11: {
            ((Object[])args).getClass();
            Object service = CallAlarmModule.getReactContext(this.owner).getSystemService("audio");
            service.getClass();
            AudioManager am = (AudioManager)service;
            boolean raised = false;
            try {
               // Raises the alarm stream to its maximum. The result is true only when
               // setStreamVolume returned without throwing.
               am.setStreamVolume(AudioManager.STREAM_ALARM, am.getStreamMaxVolume(AudioManager.STREAM_ALARM), AudioManager.FLAG_SHOW_UI);
               raised = true;
            } catch (SecurityException e) {
               // volume change refused; reported as false
            }
            return raised;
         }
         case 12: {
            ((Object[])args).getClass();
            Object service = CallAlarmModule.getReactContext(this.owner).getSystemService("audio");
            service.getClass();
            ((AudioManager)service).adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
            return Unit.INSTANCE;
         }
         case 13: {
            ((Object[])args).getClass();
            SharedPreferences prefs = CallAlarmModule.getReactContext(this.owner).getSharedPreferences("maepcall_call_alarm", Context.MODE_PRIVATE);
            // Absent keys fall back to ringing false, attempt 1, ringStartedAt 0 and missedToday
            // 0; the long time is converted to double.
            return MapFactory.mapOf(new Pair[]{new Pair<>("ringing", prefs.getBoolean("ringing", false)), new Pair<>("attempt", prefs.getInt("attempt", 1)), new Pair<>("ringStartedAt", (double)prefs.getLong("ringStartedAt", 0L)), new Pair<>("missedToday", prefs.getInt("missedToday", 0))});
         }
         case 14: {
            ((Object[])args).getClass();
            Context ctx = CallAlarmModule.getReactContext(this.owner);
            // AlarmManager.cancel removes only an alarm whose PendingIntent matches, so the
            // request codes and tags here must equal the ones used when scheduling.
            AlarmScheduler.alarmManager(ctx).cancel(AlarmScheduler.ringPendingIntent(ctx));
            AlarmScheduler.alarmManager(ctx).cancel(AlarmScheduler.pendingIntent(0, ctx, "retry"));
            ctx.getSharedPreferences("maepcall_call_alarm", Context.MODE_PRIVATE).edit().putBoolean("ringing", false).putInt("missedToday", 0).apply();
            // Removes notification 4242 after the ring state is cleared.
            AlarmScheduler.notificationManager(ctx).cancel(4242);
            return Unit.INSTANCE;
         }
         case 15: {
            ((Object[])args).getClass();
            return (double)AlarmScheduler.refreshCallSchedule(CallAlarmModule.getReactContext(this.owner));
         }
         case 16: {
            ((Object[])args).getClass();
            Activity activity = this.owner.getAppContext().getCurrentActivity();
            Intent intent = activity != null ? activity.getIntent() : null;
            String action = intent != null ? intent.getStringExtra("maepcall_call_action") : null;
            if (intent != null) {
               // The extra is removed after reading, so a second call returns null until a new
               // intent carries the action again.
               intent.removeExtra("maepcall_call_action");
            }

            return action;
         }
         case 17: {
            ((Object[])args).getClass();
            PodcastAlarmHelper.schedulePodcastCheck(CallAlarmModule.getReactContext(this.owner));
            return Unit.INSTANCE;
         }
         case 18: {
            ((Object[])args).getClass();
            // TaskRunnable variant 3 runs on a new thread, and the call returns before it
            // finishes.
            new Thread(new TaskRunnable(3, this.owner)).start();
            return Unit.INSTANCE;
         }
         case 19: {
            ((Object[])args).getClass();
            Activity activity = this.owner.getAppContext().getCurrentActivity();
            Intent intent = activity != null ? activity.getIntent() : null;
            String name = intent != null ? intent.getStringExtra("maepcall_podcast_open") : null;
            if (intent != null) {
               intent.removeExtra("maepcall_podcast_open");
            }

            return name;
         }
         case 20: {
            ((Object[])args).getClass();
            Object notificationService = CallAlarmModule.getReactContext(this.owner).getSystemService("notification");
            notificationService.getClass();
            boolean notifications = ((NotificationManager)notificationService).areNotificationsEnabled();
            ReactContext context = CallAlarmModule.getReactContext(this.owner);
            int sdk = Build.VERSION.SDK_INT;
            boolean fullScreen;
            // canUseFullScreenIntent exists only from SDK 34, so older devices report fullScreen
            // as true.
            if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
               Object service = context.getSystemService("notification");
               service.getClass();
               fullScreen = ((NotificationManager)service).canUseFullScreenIntent();
            } else {
               fullScreen = true;
            }

            ReactContext alarmContext = CallAlarmModule.getReactContext(this.owner);
            boolean exact;
            // canScheduleExactAlarms exists only from SDK 31, so older devices report exactAlarm
            // as true. For example, SDK 33 reports fullScreen true and asks AlarmManager for
            // exactAlarm.
            if (sdk >= Build.VERSION_CODES.S) {
               Object service = alarmContext.getSystemService("alarm");
               service.getClass();
               exact = ((AlarmManager)service).canScheduleExactAlarms();
            } else {
               exact = true;
            }

            return MapFactory.mapOf(new Pair[]{new Pair<>("notifications", notifications), new Pair<>("fullScreen", fullScreen), new Pair<>("exactAlarm", exact), new Pair<>("sdk", sdk)});
         }
         case 21: {
            ((Object[])args).getClass();
            Context ctx = CallAlarmModule.getReactContext(this.owner);
            // Disabling removes nextAt, so case 24 then reports it as 0.
            ctx.getSharedPreferences("maepcall_call_alarm", Context.MODE_PRIVATE).edit().putBoolean("enabled", false).remove("nextAt").apply();
            AlarmScheduler.alarmManager(ctx).cancel(AlarmScheduler.pendingIntent(1, ctx, "daily"));
            // The reminder PendingIntent is rebuilt with 0L only so that it can be matched for
            // cancellation.
            AlarmScheduler.alarmManager(ctx).cancel(AlarmScheduler.reminderPendingIntent(ctx, 0L));
            return Unit.INSTANCE;
         }
         case 22: {
            ((Object[])args).getClass();
            Intent intent;
            // From SDK 34 this opens the full-screen-intent settings page for this package; below
            // it, the package's notification settings open instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
               intent = new Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT", Uri.parse("package:" + CallAlarmModule.getReactContext(this.owner).getPackageName()));
            } else {
               intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", CallAlarmModule.getReactContext(this.owner).getPackageName());
               intent.getClass();
            }
            CallAlarmModule.getReactContext(this.owner).startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return Unit.INSTANCE;
         }
         case 23: {
            ((Object[])args).getClass();
            Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", CallAlarmModule.getReactContext(this.owner).getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.getClass();
            CallAlarmModule.getReactContext(this.owner).startActivity(intent);
            return Unit.INSTANCE;
         }
         case 24: {
            ((Object[])args).getClass();
            SharedPreferences prefs = CallAlarmModule.getReactContext(this.owner).getSharedPreferences("maepcall_call_alarm", Context.MODE_PRIVATE);
            // Missing times read as 0 and are returned as doubles.
            return MapFactory.mapOf(new Pair[]{new Pair<>("enabled", prefs.getBoolean("enabled", false)), new Pair<>("nextAt", (double)prefs.getLong("nextAt", 0L)), new Pair<>("retryAt", (double)prefs.getLong("retryAt", 0L))});
         }
         case 25: {
            ((Object[])args).getClass();
            SharedPreferences prefs = CallAlarmModule.getReactContext(this.owner).getSharedPreferences("maepcall_call_alarm", Context.MODE_PRIVATE);
            // Maps the wake-prefixed keys to the short names used by case 24, so wakeSnoozeAt is
            // returned as snoozeAt.
            return MapFactory.mapOf(new Pair[]{new Pair<>("enabled", prefs.getBoolean("wakeEnabled", false)), new Pair<>("nextAt", (double)prefs.getLong("wakeNextAt", 0L)), new Pair<>("snoozeAt", (double)prefs.getLong("wakeSnoozeAt", 0L)), new Pair<>("snoozes", prefs.getInt("wakeSnoozes", 0)), new Pair<>("ringing", prefs.getBoolean("wakeRinging", false))});
         }
         case 26: {
            ((Object[])args).getClass();
            AlarmScheduler.stopWakeAlarm(CallAlarmModule.getReactContext(this.owner));
            return Unit.INSTANCE;
         }
         case 27: {
            ((Object[])args).getClass();
            Context ctx = CallAlarmModule.getReactContext(this.owner);
            // Unlike case 26, this also cancels the pending snooze, resets the snooze counters and
            // stops any clip started by case 2.
            AlarmScheduler.stopWakeAlarm(ctx);
            AlarmScheduler.alarmManager(ctx).cancel(AlarmScheduler.pendingIntent(1, ctx, "wake_snooze"));
            ctx.getSharedPreferences("maepcall_call_alarm", Context.MODE_PRIVATE).edit().putInt("wakeSnoozes", 0).remove("wakeSnoozeAt").apply();
            MediaPlayer player = AlarmScheduler.currentPlayer;
            if (player != null) {
               AlarmScheduler.currentPlayer = null;

               try {
                  player.stop();
               } catch (Exception e) {
                  // the player may not be in a stoppable state; it is released anyway
               }

               player.release();
            }

            return Unit.INSTANCE;
         }
         case 28: {
            ((Object[])args).getClass();
            return (double)AlarmScheduler.refreshWakeSchedule(CallAlarmModule.getReactContext(this.owner));
         }
         // Any caseId outside 0–28 lands here and only cancels notification 4242.
         default: {
            ((Object[])args).getClass();
            Object service = CallAlarmModule.getReactContext(this.owner).getSystemService("notification");
            service.getClass();
            ((NotificationManager)service).cancel(4242);
            return Unit.INSTANCE;
         }
      }
   }
}
