/*
 * Sets and cancels every alarm of the call-alarm module and keeps their times in the
 * "maepcall_call_alarm" preferences: the daily call and its reminder, retries of a missed call,
 * the wake-up call and its snoozes, and the nudges. Each alarm is a broadcast to
 * CallAlarmReceiver. RING broadcasts carry their kind both as the "kind" extra and in the intent's
 * data, so that a cancel matches exactly the alarm set with the same request code and kind. Days
 * are week masks where bit n is Calendar day n + 1 (bit 0 Sunday, so 0x3E is Monday to Friday),
 * and times of day are minutes since midnight.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import expo.modules.callalarm.CallAlarmReceiver;

import java.util.Calendar;

public final class AlarmScheduler {
   /**
    * The player playClip started; null when nothing plays.
    */
   public static MediaPlayer currentPlayer;
   /**
    * A wake call is snoozed this many minutes, at most MAX_SNOOZES times in a row.
    */
   private static final int SNOOZE_MIN = 5;
   private static final int MAX_SNOOZES = 3;
   private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

   public static AlarmManager alarmManager(Context ctx) {
      return (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
   }

   public static NotificationManager notificationManager(Context ctx) {
      return (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
   }

   /**
    * Exact alarms need no permission below SDK 31.
    */
   public static boolean canScheduleExactAlarms(Context ctx) {
      return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager(ctx).canScheduleExactAlarms();
   }

   public static PendingIntent pendingIntent(int requestCode, Context ctx, String tag) {
      return PendingIntent.getBroadcast(ctx, requestCode, ringIntent(ctx, tag), FLAGS);
   }

   /**
    * The ring ringIn arms.
    */
   public static PendingIntent ringPendingIntent(Context ctx) {
      return pendingIntent(1, ctx, "test");
   }

   public static PendingIntent missedPendingIntent(Context ctx) {
      return broadcast(ctx, 23, "expo.modules.callalarm.MISSED");
   }

   public static PendingIntent wakeMissedPendingIntent(Context ctx) {
      return broadcast(ctx, 35, "expo.modules.callalarm.WAKE_MISSED");
   }

   /**
    * Extras are not part of a PendingIntent's identity, so any callAt matches for a cancel.
    */
   public static PendingIntent reminderPendingIntent(Context ctx, long callAt) {
      Intent intent = new Intent(ctx, CallAlarmReceiver.class).setAction("expo.modules.callalarm.REMIND").putExtra("callAt", callAt);
      return PendingIntent.getBroadcast(ctx, 17, intent, FLAGS);
   }

   /**
    * The app's launch intent, or one limited to the package when there is none, carrying the call
    * action the app reads on start.
    */
   public static Intent contentIntent(Context ctx, String action) {
      Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
      if (intent == null) {
         intent = new Intent().setPackage(ctx.getPackageName());
      }

      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      if (action != null) {
         intent.putExtra("maepcall_call_action", action);
      }

      return intent;
   }

   public static void scheduleAlarm(Context ctx, long atMillis, String tag, int requestCode) {
      setAlarm(ctx, atMillis, pendingIntent(requestCode, ctx, tag));
   }

   public static long applyCallPlan(Context ctx) {
      return applyCallPlan(ctx, System.currentTimeMillis());
   }

   /**
    * Computes the next daily call after the time `after` from the saved plan, stores it as nextAt,
    * sets its "daily" RING and arms the reminder. Returns nextAt, or 0 when the plan is disabled
    * or has no day.
    */
   private static long applyCallPlan(Context ctx, long after) {
      SharedPreferences prefs = prefs(ctx);
      int mask = prefs.getInt("weekdayMask", 0);
      if (!prefs.getBoolean("enabled", false) || (mask & 0x7F) == 0) {
         alarmManager(ctx).cancel(pendingIntent(1, ctx, "daily"));
         prefs.edit().remove("nextAt").apply();
         scheduleReminder(ctx);
         return 0L;
      }

      int startMin = prefs.getInt("startMin", 19 * 60);
      int endMin = prefs.getInt("endMin", 22 * 60);
      // "fixed" rings at startMin; any other mode at a random minute from startMin to before endMin.
      int minute = startMin;
      if (!"fixed".equals(prefs.getString("mode", "fixed")) && endMin > startMin) {
         minute = startMin + RandomSource.shared.nextInt(endMin - startMin);
      }

      long nextAt = nextOccurrence(mask, minute, after);
      prefs.edit().putLong("nextAt", nextAt).apply();
      scheduleAlarm(ctx, nextAt, "daily", 1);
      scheduleReminder(ctx);
      return nextAt;
   }

   public static long refreshCallSchedule(Context ctx) {
      return applyCallPlan(ctx);
   }

   /**
    * A daily RING, the first of its day, starts missedToday again from 0 and queues the next daily
    * call on a later day of the mask.
    */
   public static void scheduleNextDaily(Context ctx) {
      prefs(ctx).edit().putInt("missedToday", 0).apply();
      applyCallPlan(ctx, dayStart(System.currentTimeMillis(), 1) - 1L);
   }

   /**
    * With remindMin above 0 and an enabled plan, sets REMIND remindMin minutes before nextAt if
    * that is still ahead; otherwise the reminder is cancelled.
    */
   public static void scheduleReminder(Context ctx) {
      SharedPreferences prefs = prefs(ctx);
      alarmManager(ctx).cancel(reminderPendingIntent(ctx, 0L));
      int remindMin = prefs.getInt("remindMin", 0);
      long nextAt = prefs.getLong("nextAt", 0L);
      long remindAt = nextAt - remindMin * 60000L;
      if (remindMin > 0 && prefs.getBoolean("enabled", false) && nextAt > 0L && remindAt > System.currentTimeMillis()) {
         setAlarm(ctx, remindAt, reminderPendingIntent(ctx, nextAt));
      }
   }

   /**
    * Ends the ringing call. A call still ringing counts as missed, and while its attempt is within
    * retryCount it rings again retryIntervalMin later with the next attempt number.
    */
   public static void stopRinging(Context ctx) {
      SharedPreferences prefs = prefs(ctx);
      notificationManager(ctx).cancel(4242);
      if (!prefs.getBoolean("ringing", false)) {
         return;
      }

      SharedPreferences.Editor editor = prefs.edit().putBoolean("ringing", false).putInt("missedToday", prefs.getInt("missedToday", 0) + 1);
      int attempt = prefs.getInt("attempt", 1);
      if (attempt <= prefs.getInt("retryCount", 0)) {
         long retryAt = System.currentTimeMillis() + prefs.getInt("retryIntervalMin", 10) * 60000L;
         Intent retry = ringIntent(ctx, "retry").putExtra("attempt", attempt + 1);
         setAlarm(ctx, retryAt, PendingIntent.getBroadcast(ctx, 0, retry, FLAGS));
         editor.putLong("retryAt", retryAt);
      } else {
         editor.remove("retryAt");
      }

      editor.apply();
   }

   /**
    * Sets the next wake call at wakeMin on a day in wakeMask and stores it as wakeNextAt; a
    * disabled plan cancels it and returns 0.
    */
   public static long applyWakePlan(Context ctx) {
      SharedPreferences prefs = prefs(ctx);
      int mask = prefs.getInt("wakeMask", 0);
      if (!prefs.getBoolean("wakeEnabled", false) || (mask & 0x7F) == 0) {
         alarmManager(ctx).cancel(pendingIntent(2, ctx, "wake"));
         prefs.edit().remove("wakeNextAt").apply();
         return 0L;
      }

      long nextAt = nextOccurrence(mask, prefs.getInt("wakeMin", 7 * 60), System.currentTimeMillis());
      prefs.edit().putLong("wakeNextAt", nextAt).apply();
      scheduleAlarm(ctx, nextAt, "wake", 2);
      return nextAt;
   }

   public static long refreshWakeSchedule(Context ctx) {
      return applyWakePlan(ctx);
   }

   /**
    * A fresh wake call re-arms the next one.
    */
   public static void resetWakeSchedule(Context ctx) {
      applyWakePlan(ctx);
   }

   /**
    * Snoozes the wake call: it rings again as "wake_snooze" SNOOZE_MIN minutes later, until
    * MAX_SNOOZES snoozes ran.
    */
   public static void ringWake(Context ctx) {
      stopWakeAlarm(ctx);
      SharedPreferences prefs = prefs(ctx);
      int snoozes = prefs.getInt("wakeSnoozes", 0) + 1;
      if (snoozes > MAX_SNOOZES) {
         prefs.edit().remove("wakeSnoozeAt").apply();
         return;
      }

      long snoozeAt = System.currentTimeMillis() + SNOOZE_MIN * 60000L;
      prefs.edit().putInt("wakeSnoozes", snoozes).putLong("wakeSnoozeAt", snoozeAt).apply();
      scheduleAlarm(ctx, snoozeAt, "wake_snooze", 1);
   }

   public static void stopWakeAlarm(Context ctx) {
      prefs(ctx).edit().putBoolean("wakeRinging", false).apply();
      notificationManager(ctx).cancel(4245);
      alarmManager(ctx).cancel(wakeMissedPendingIntent(ctx));
   }

   public static void scheduleNudges(Context ctx, boolean unchanged) {
      scheduleNudge(ctx, unchanged);
   }

   /**
    * Arms the next of nudgePerDay NUDGE broadcasts a day, spread evenly over the hours outside
    * quiet hours (from dndEndMin to dndStartMin). A count of 0 cancels them; keepArmed keeps a
    * nudge that is still ahead.
    */
   public static void scheduleNudge(Context ctx, boolean keepArmed) {
      SharedPreferences prefs = prefs(ctx);
      PendingIntent nudge = broadcast(ctx, 19, "expo.modules.callalarm.NUDGE");
      int perDay = prefs.getInt("nudgePerDay", 0);
      long now = System.currentTimeMillis();
      if (perDay <= 0) {
         alarmManager(ctx).cancel(nudge);
         prefs.edit().remove("nudgeNextAt").apply();
         return;
      }

      if (keepArmed && prefs.getLong("nudgeNextAt", 0L) > now) {
         return;
      }

      int dndStart = prefs.getInt("dndStartMin", 22 * 60);
      int dndEnd = prefs.getInt("dndEndMin", 7 * 60);
      // Minutes awake a day; equal bounds mean no quiet hours.
      int awake = Math.floorMod(dndStart - dndEnd - 1, 1440) + 1;
      long nextAt = Long.MAX_VALUE;
      // The awake window that began yesterday may run past midnight into today.
      for (int day = -1; day <= 1; day++) {
         for (int i = 0; i < perDay; i++) {
            long at = dayStart(now, day) + (dndEnd + awake * (2L * i + 1) / (2L * perDay)) * 60000L;
            if (at > now && at < nextAt) {
               nextAt = at;
            }
         }
      }

      prefs.edit().putLong("nudgeNextAt", nextAt).apply();
      setAlarm(ctx, nextAt, nudge);
   }

   private static SharedPreferences prefs(Context ctx) {
      return ctx.getSharedPreferences("maepcall_call_alarm", Context.MODE_PRIVATE);
   }

   private static Intent ringIntent(Context ctx, String tag) {
      return new Intent(ctx, CallAlarmReceiver.class).setAction("expo.modules.callalarm.RING")
            .setData(Uri.fromParts("maepcall", tag, null)).putExtra("kind", tag);
   }

   private static PendingIntent broadcast(Context ctx, int requestCode, String action) {
      return PendingIntent.getBroadcast(ctx, requestCode, new Intent(ctx, CallAlarmReceiver.class).setAction(action), FLAGS);
   }

   /**
    * Exact when allowed, else inexact, as the receiver does for MISSED.
    */
   private static void setAlarm(Context ctx, long atMillis, PendingIntent operation) {
      if (canScheduleExactAlarms(ctx)) {
         alarmManager(ctx).setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atMillis, operation);
      } else {
         alarmManager(ctx).setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atMillis, operation);
      }
   }

   /**
    * Midnight of the day `day` days from the one holding now, in local time.
    */
   private static long dayStart(long now, int day) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(now);
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      calendar.add(Calendar.DAY_OF_MONTH, day);
      return calendar.getTimeInMillis();
   }

   /**
    * The first time after now at minute of a day whose bit is set in mask, within a week.
    */
   private static long nextOccurrence(int mask, int minute, long now) {
      Calendar calendar = Calendar.getInstance();
      for (int day = 0; day <= 7; day++) {
         calendar.setTimeInMillis(dayStart(now, day));
         calendar.set(Calendar.HOUR_OF_DAY, minute / 60);
         calendar.set(Calendar.MINUTE, minute % 60);
         if ((mask & (1 << (calendar.get(Calendar.DAY_OF_WEEK) - 1))) != 0 && calendar.getTimeInMillis() > now) {
            return calendar.getTimeInMillis();
         }
      }

      return 0L;
   }
}
