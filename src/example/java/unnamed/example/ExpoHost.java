/*
 * The start: does the Expo host's part for CallAlarmModule, on Android as Robolectric gives it.
 * It creates the module with an AppContext over a ReactApplicationContext whose activity is in
 * front, calls the module functions named on the command line and prints each result, each event
 * sent, each activity started and each notification posted or removed. Calls are separated by
 * ';' and written name(JSON arguments), as JavaScript would make them. Three more calls do the
 * device's part:
 *   wait(seconds)        lets time pass, firing each alarm as it comes due
 *   intent({extras})     delivers a new intent with those string extras to OnNewIntent
 *   launch({extras})     puts those extras on the activity's launch intent
 * Example: setPref("theme", "dark"); getPref("theme"); ringIn(5); wait(6)
 */
package unnamed.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import com.facebook.react.bridge.ReactApplicationContext;

import expo.modules.kotlin.AppContext;
import expo.modules.kotlin.modules.ModuleDefinitionData;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystem;

import unnamed.CallAlarmModule;

public final class ExpoHost {
   public static void main(String[] args) {
      // Robolectric's sandbox runs through JUnit; the calls reach it as a system property.
      System.setProperty("expohost.calls", String.join(" ", args));
      Result result = new JUnitCore().run(Session.class);
      for (Failure failure : result.getFailures()) {
         System.err.println(failure.getTrace());
      }

      System.exit(result.wasSuccessful() ? 0 : 1);
   }

   @RunWith(RobolectricTestRunner.class)
   public static final class Session {
      private Application app;
      private Activity activity;
      private ModuleDefinitionData module;
      private final Map<Integer, Notification> shown = new HashMap<>();

      @Test
      public void run() throws Exception {
         // The device's clock starts at the real time of day.
         SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
         // The device plays every clip; Robolectric needs to be told how long one lasts.
         ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
         app = RuntimeEnvironment.getApplication();
         activity = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
         ReactApplicationContext reactContext = new ReactApplicationContext(app);
         reactContext.onHostResume(activity);

         CallAlarmModule callAlarm = new CallAlarmModule();
         callAlarm.setAppContext(new AppContext(reactContext, (name, body) -> {
            System.out.println("  event " + name + " " + body);
            return Unit.INSTANCE;
         }));
         module = callAlarm.definition();

         for (String call : System.getProperty("expohost.calls").split(";")) {
            if (!call.isBlank()) {
               step(call.trim());
            }
         }
      }

      private void step(String call) throws Exception {
         String name = call.substring(0, call.indexOf('(')).trim();
         List<Object> args = toJava(new JSONArray("[" + call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')) + "]"));
         System.out.println(call);
         Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
         switch (name) {
            case "wait":
               waitFor(((Number)args.get(0)).longValue() * 1000L);
               break;
            case "intent":
               module.getOnNewIntent().invoke(withExtras(new Intent(), args.get(0)));
               break;
            case "launch":
               withExtras(activity.getIntent(), args.get(0));
               break;
            default:
               Object result = module.getFunctions().get(name).call(args);
               // Unit reaches JavaScript as undefined.
               if (result != Unit.INSTANCE) {
                  System.out.println("  -> " + result);
               }
         }

         settle(threads);
      }

      // Lets the time pass, firing each alarm that comes due on the way.
      private void waitFor(long millis) throws Exception {
         long until = ShadowSystem.currentTimeMillis() + millis;
         ShadowAlarmManager alarms = shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE));
         ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
         while (next != null && next.getTriggerAtMs() <= until) {
            Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
            SystemClock.setCurrentTimeMillis(Math.max(next.getTriggerAtMs(), ShadowSystem.currentTimeMillis()));
            Intent fired = shadowOf(next.operation).getSavedIntent();
            String kind = fired.hasExtra("kind") ? " " + fired.getStringExtra("kind") : "";
            System.out.println("  alarm " + fired.getAction() + kind + " at " + Instant.ofEpochMilli(ShadowSystem.currentTimeMillis()));
            alarms.fireAlarm(next);
            settle(threads);
            next = alarms.peekNextScheduledAlarm();
         }

         SystemClock.setCurrentTimeMillis(until);
      }

      // Waits for the work a step started, then prints what it showed.
      private void settle(Set<Thread> before) throws Exception {
         shadowOf(Looper.getMainLooper()).idle();
         for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && !thread.isDaemon()) {
               thread.join(20000L);
            }
         }

         shadowOf(Looper.getMainLooper()).idle();
         Intent started;
         while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("  activity started " + started.getAction());
         }

         NotificationManager manager = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
         Map<Integer, Notification> now = new HashMap<>();
         for (StatusBarNotification posted : manager.getActiveNotifications()) {
            now.put(posted.getId(), posted.getNotification());
            if (shown.get(posted.getId()) != posted.getNotification()) {
               Notification n = posted.getNotification();
               System.out.println("  notification " + posted.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
         }

         for (Integer id : shown.keySet()) {
            if (!now.containsKey(id)) {
               System.out.println("  notification " + id + " removed");
            }
         }

         shown.clear();
         shown.putAll(now);
      }

      private static Intent withExtras(Intent intent, Object extras) {
         for (Map.Entry<?, ?> extra : ((Map<?, ?>)extras).entrySet()) {
            intent.putExtra((String)extra.getKey(), String.valueOf(extra.getValue()));
         }

         return intent;
      }

      // JSON values as JavaScript hands them to Expo: objects as maps, arrays as lists.
      private static List<Object> toJava(JSONArray array) throws Exception {
         List<Object> list = new ArrayList<>();
         for (int i = 0; i < array.length(); i++) {
            list.add(toJava(array.get(i)));
         }

         return list;
      }

      private static Object toJava(Object value) throws Exception {
         if (value instanceof JSONArray) {
            return toJava((JSONArray)value);
         } else if (value instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject)value).keys(); keys.hasNext(); ) {
               String key = keys.next();
               map.put(key, toJava(((JSONObject)value).get(key)));
            }

            return map;
         }

         return value == JSONObject.NULL ? null : value;
      }
   }
}
