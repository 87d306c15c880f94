/*
 * Exercises the call-alarm module under Robolectric by calling its functions by name through the
 * definition built in setUp, then moving a simulated clock forward with fireUntil. fireUntil fires
 * the AlarmManager alarms the module set, and the tests then check the notifications, the
 * scheduled alarms and the state maps the module returns. The test instance holds the clock, the
 * list of events the module sends, and an optional local HTTP server that serve starts and
 * tearDown stops. Work the module hands to other threads is awaited by joinNewThreads, which
 * compares live threads before and after an action, so assertions see finished results.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import android.view.WindowManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.sun.net.httpserver.HttpServer;

import expo.modules.callalarm.CallAlarmReceiver;
import expo.modules.kotlin.AppContext;
import expo.modules.kotlin.modules.ModuleDefinitionData;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystem;

// Drives the module as the Expo host does: functions by name, broadcasts from the alarms it sets.
@RunWith(RobolectricTestRunner.class)
public class CallAlarmModuleTest {
   private Application app;
   private Activity activity;
   private ModuleDefinitionData module;
   /**
    * Each event the module sends, stored as its name, a space and the body map's toString, for
    * example "onCallAction {action=decline}".
    */
   private final List<String> events = new ArrayList<>();
   /**
    * Set only by serve; stays null in tests that make no HTTP requests.
    */
   private HttpServer server;

   @Before
   public void setUp() {
      app = RuntimeEnvironment.getApplication();
      // Monday 14 December 2026, noon.
      SystemClock.setCurrentTimeMillis(at(14, 12, 0));
      // The activity is built before the React context resumes it, because
      // AppContext.currentActivity reads the activity from that context; the lock-screen,
      // keep-screen-on and launch-action calls act on this activity.
      activity = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
      ReactApplicationContext reactContext = new ReactApplicationContext(app);
      reactContext.onHostResume(activity);
      CallAlarmModule callAlarm = new CallAlarmModule();
      callAlarm.setAppContext(new AppContext(reactContext, (name, body) -> {
         events.add(name + " " + body);
         return Unit.INSTANCE;
      }));
      // Functions and onNewIntent are both taken from this one definition, so each call goes
      // through the dispatch the host uses.
      module = callAlarm.definition();
   }

   @After
   public void tearDown() {
      if (server != null) {
         // Stopping with no delay frees the bound port before the next test starts.
         server.stop(0);
      }
   }

   @Test
   public void dailyPlanRingsRetriesOnceRemindsAndCancels() {
      // startMin 450 is 7:30, and the assertions expect mask 0x14 to ring on Tuesday the 15th and
      // Thursday the 17th, so from Monday noon the first call is Tuesday at 7:30.
      call("setPlan", Map.of("weekdayMask", 0x14, "startMin", 450, "remindMin", 10, "retryCount", 1, "retryIntervalMin", 10));
      assertEquals((double)at(15, 7, 30), schedule().get("nextAt"));

      // The reminder fires remindMin before the call: 7:30 minus 10 minutes is 7:20. It is posted
      // under id 4243, and its text starts with the call time.
      fireUntil(at(15, 7, 20));
      assertEquals("10분 뒤 매운맛쌤이 전화해요", title(4243));
      assertTrue(text(4243).startsWith("오전 7:30 "));

      // When the call rings under 4242, the reminder is withdrawn and nextAt already points at the
      // next masked day, Thursday.
      fireUntil(at(15, 7, 30));
      assertEquals("영어 통화 시간이에요", text(4242));
      assertNull(notification(4243));
      assertEquals((double)at(17, 7, 30), schedule().get("nextAt"));

      // A minute without an answer ends the ring. With retryCount 1, a retry is set
      // retryIntervalMin later: 7:31 plus 10 minutes is 7:41.
      fireUntil(at(15, 7, 31));
      assertNull(notification(4242));
      assertEquals((double)at(15, 7, 41), schedule().get("retryAt"));
      fireUntil(at(15, 7, 41));
      assertEquals("2번째 전화입니다", text(4242));
      // The retry also goes unanswered and no retries are left, so retryAt drops to 0 and both
      // attempts count as missed.
      fireUntil(at(15, 7, 42));
      assertEquals(0.0, schedule().get("retryAt"));
      assertEquals(2, map("getRingInfo").get("missedToday"));
      // Thursday's call starts the count again.
      fireUntil(at(17, 7, 42));
      assertEquals(2, map("getRingInfo").get("missedToday"));

      // After cancelDaily no alarm stays armed, so a full week of firing posts nothing.
      call("cancelDaily");
      assertEquals(Map.of("enabled", false, "nextAt", 0.0, "retryAt", 0.0), schedule());
      fireUntil(at(22, 8, 0));
      assertEquals(0, manager().getActiveNotifications().length);
   }

   @Test
   public void randomModeCallsOnceADayInsideItsWindowAndReminderFollowsRemindMin() {
      // Seeded so that each minute drawn lies later in the window than the one before.
      RandomSource.shared.setSeed(3);
      // The assertions show that mask 0x7F rings every day. At noon today's 18:00 to 19:00 window
      // is still ahead, so the first minute drawn falls on the 14th.
      call("setPlan", Map.of("weekdayMask", 0x7F, "mode", "random", "startMin", 18 * 60, "endMin", 19 * 60));
      double nextAt = (Double)schedule().get("nextAt");
      assertTrue(nextAt >= at(14, 18, 0) && nextAt < at(14, 19, 0));

      // setRemind re-arms or drops the single REMIND alarm at once, and 0 means no reminder.
      call("setRemind", 5);
      assertEquals(1, scheduled("expo.modules.callalarm.REMIND").size());
      call("setRemind", 0);
      assertTrue(scheduled("expo.modules.callalarm.REMIND").isEmpty());
      call("setRemind", 5);
      // Firing up to five minutes before the drawn minute reaches the reminder.
      fireUntil((long)nextAt - 5 * 60000L);
      assertEquals("5분 뒤 매운맛쌤이 전화해요", title(4243));
      // Each ring draws the next day's minute, which has to fall inside that day's window.
      for (int day = 15; day <= 16; day++) {
         fireUntil((long)nextAt);
         assertEquals("영어 통화 시간이에요", text(4242));
         nextAt = (Double)schedule().get("nextAt");
         assertTrue(nextAt >= at(day, 18, 0) && nextAt < at(day, 19, 0));
      }
   }

   @Test
   public void incomingCallIsAnsweredOrDeclined() {
      // ringIn takes seconds and returns its trigger time as a double, so 5 gives the current time
      // plus 5000 ms.
      assertEquals((double)(ShadowSystem.currentTimeMillis() + 5000L), call("ringIn", 5));
      fireUntil(ShadowSystem.currentTimeMillis() + 5000L);
      assertEquals("매운맛쌤 (AI 튜터)", title(4242));
      assertEquals(true, map("getRingInfo").get("ringing"));
      call("markAnswered");
      assertEquals(false, map("getRingInfo").get("ringing"));
      assertNull(notification(4242));
      // The MISSED alarm of an answered call changes nothing.
      fireUntil(ShadowSystem.currentTimeMillis() + 60000L);
      assertEquals(0, map("getRingInfo").get("missedToday"));

      call("ringIn", 1);
      fireUntil(ShadowSystem.currentTimeMillis() + 1000L);
      // A decline arrives as a broadcast to the receiver rather than a function call, so the main
      // looper has to be idled to deliver it. The decline stops the ring, counts one miss and
      // leaves no RING alarm.
      app.sendBroadcast(new Intent(app, CallAlarmReceiver.class).setAction("expo.modules.callalarm.DECLINE"));
      shadowOf(Looper.getMainLooper()).idle();
      // ringStartedAt equals the current time because fireUntil left the clock at that ring's
      // trigger time.
      assertEquals(Map.of("ringing", false, "attempt", 1, "ringStartedAt", (double)ShadowSystem.currentTimeMillis(), "missedToday", 1), map("getRingInfo"));
      assertTrue(scheduled("expo.modules.callalarm.RING").isEmpty());

      call("ringIn", 1);
      fireUntil(ShadowSystem.currentTimeMillis() + 1000L);
      // markMissed adds a miss without waiting for the timeout alarm.
      call("markMissed");
      assertEquals(2, map("getRingInfo").get("missedToday"));
      call("ringIn", 1);
      fireUntil(ShadowSystem.currentTimeMillis() + 1000L);
      call("stopRinging");
      assertNull(notification(4242));
   }

   @Test
   public void nudgesPostAQuoteOutsideCallsAndStopAtZero() {
      // An interval of 2 with a JSON array of quotes arms one NUDGE alarm. Firing posts one of the
      // quotes under 4244 and arms the next nudge, so exactly one stays scheduled.
      call("setNudge", 2, "[\"a\",\"b\"]");
      assertEquals(1, scheduled("expo.modules.callalarm.NUDGE").size());
      fireUntil(at(14, 19, 0));
      assertTrue(Arrays.asList("a", "b").contains(text(4244)));
      assertEquals(1, scheduled("expo.modules.callalarm.NUDGE").size());

      manager().cancelAll();
      // Marking a call as ringing directly in the module's preferences file shows that a nudge
      // firing during a call posts nothing.
      app.getSharedPreferences("maepcall_call_alarm", 0).edit().putBoolean("ringing", true).apply();
      fireUntil(at(15, 19, 0));
      assertNull(notification(4244));

      // An interval of 0 cancels the nudge alarm.
      call("setNudge", 0, "[\"a\"]");
      assertTrue(scheduled("expo.modules.callalarm.NUDGE").isEmpty());
   }

   @Test
   public void wakeCallRingsSnoozesWhenUnansweredAndEnds() {
      // 420 minutes is 7:00, which has already passed at Monday noon, so setWake returns Tuesday
      // at 7:00.
      assertEquals((double)at(15, 7, 0), call("setWake", true, 420, 0x7F, "wake_en_drill", "Kim", "Up!"));
      fireUntil(at(15, 7, 0));
      // The title joins the given name with a fixed suffix, and the text is the given message.
      assertEquals("Kim · 기상콜", title(4245));
      assertEquals("Up!", text(4245));
      assertEquals((double)at(16, 7, 0), map("getWake").get("nextAt"));

      // A wake ring left unanswered for a minute is withdrawn and a snooze is set five minutes
      // later, 7:01 to 7:06. That counts one snooze, while the daily nextAt stays on the 16th.
      fireUntil(at(15, 7, 1));
      assertNull(notification(4245));
      assertEquals(Map.of("enabled", true, "nextAt", (double)at(16, 7, 0), "snoozeAt", (double)at(15, 7, 6), "snoozes", 1, "ringing", false), map("getWake"));
      fireUntil(at(15, 7, 6));
      assertEquals("Kim · 기상콜", title(4245));

      // wakeSnooze adds a snooze by hand. wakeDone clears the count and the snooze time and
      // removes the wake_snooze RING alarm.
      call("wakeSnooze");
      assertEquals(2, map("getWake").get("snoozes"));
      call("wakeDone");
      assertEquals(0, map("getWake").get("snoozes"));
      assertEquals(0.0, map("getWake").get("snoozeAt"));
      assertTrue(scheduled("expo.modules.callalarm.RING").stream().noneMatch(kind -> kind.equals("wake_snooze")));

      // wakeIn takes seconds, like ringIn.
      call("wakeIn", 30);
      fireUntil(ShadowSystem.currentTimeMillis() + 30000L);
      assertNotNull(notification(4245));
      call("wakeAnswered");
      assertEquals(false, map("getWake").get("ringing"));
      assertNull(notification(4245));

      // No daily plan is set in this test, so turning the wake off leaves no RING alarm of any
      // kind and clears nextAt.
      call("setWake", false, 420, 0x7F, "wake_en_drill", "Kim", "Up!");
      assertEquals(0.0, map("getWake").get("nextAt"));
      assertTrue(scheduled("expo.modules.callalarm.RING").isEmpty());
   }

   @Test
   public void clipPlaysAndStops() {
      // Every source reports a duration of 600 ms, so any clip that resolves to a source can be
      // prepared.
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
      assertEquals(true, call("playClip", "wake_en_drill", true, true));
      assertTrue(AlarmScheduler.currentPlayer.isPlaying());
      call("stopClip");
      // stopClip releases the player and clears the shared static reference to it.
      assertNull(AlarmScheduler.currentPlayer);
      // playClip returns false for a clip name that resolves to nothing.
      assertEquals(false, call("playClip", "no_such_clip", false, false));
   }

   @Test
   public void alarmVolumeScreenFlagsStatusAndSettings() {
      // setAlarmVolumeMax raises the alarm stream and returns its max and current volume, so the
      // two match and getAlarmVolume reads back the same map.
      Map<String, Object> raised = map("setAlarmVolumeMax");
      assertEquals(raised.get("max"), raised.get("current"));
      assertEquals(raised, map("getAlarmVolume"));

      call("setShowOverLockScreen", true);
      call("setKeepScreenOn", true);
      // Showing over the lock screen also sets the activity to turn the screen on.
      assertTrue(shadowOf(activity).getShowWhenLocked());
      assertTrue(shadowOf(activity).getTurnScreenOn());
      assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
      call("setKeepScreenOn", false);
      assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

      assertEquals(Set.of("notifications", "fullScreen", "exactAlarm", "sdk"), map("getStatus").keySet());
      assertEquals(35, map("getStatus").get("sdk"));
      // Each settings call starts an activity; the next started intent is checked for its action
      // or for the package extra.
      call("openFullScreenSettings");
      assertEquals("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT", shadowOf(app).getNextStartedActivity().getAction());
      call("openNotificationSettings");
      Intent settings = shadowOf(app).getNextStartedActivity();
      assertEquals(app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
   }

   @Test
   public void preferencesAndLaunchActions() {
      // A preference is stored under its key with a pref_ prefix in the module's shared
      // preferences file, and getPref reads it back; an unknown key gives null.
      call("setPref", "theme", "dark");
      assertEquals("dark", call("getPref", "theme"));
      assertEquals("dark", app.getSharedPreferences("maepcall_call_alarm", 0).getString("pref_theme", null));
      assertNull(call("getPref", "missing"));

      // The launch action is read from the current activity's intent and consumed, so a second
      // read returns null.
      activity.getIntent().putExtra("maepcall_call_action", "answer");
      assertEquals("answer", call("consumeLaunchAction"));
      assertNull(call("consumeLaunchAction"));

      // A new intent that carries the action extra is sent as an onCallAction event, and one
      // without it sends nothing, so exactly one event is recorded.
      module.getOnNewIntent().invoke(new Intent().putExtra("maepcall_call_action", "decline"));
      module.getOnNewIntent().invoke(new Intent());
      assertEquals(List.of("onCallAction {action=decline}"), events);
   }

   @Test
   public void podcastCheckNotifiesNewEpisodesOnce() throws Exception {
      // Channel 12 has episodes 9, 11 and 13, and channel 14 has episode 5.
      AtomicInteger requests = serve(200, "{\"channels\":[{\"id\":12,\"title\":\"Show\",\"episodes\":[{\"id\":9,\"ep_no\":9,\"title\":\"a\"},"
            + "{\"id\":11,\"ep_no\":11,\"title\":\"b\"},{\"id\":13,\"ep_no\":13,\"title\":\"c\"}]},"
            + "{\"id\":14,\"title\":\"Quiet\",\"episodes\":[{\"id\":5,\"ep_no\":5,\"title\":\"q\"}]}]}");
      // Subscriptions map a channel id to a notify flag and the last seen episode number.
      call("setPref", "podcast.subs", "{\"12\":{\"notify\":true,\"seen\":10},\"14\":{\"notify\":false,\"seen\":1}}");

      // Episodes above seen count as new: 11 and 13 for channel 12, giving two, with the newest in
      // the text under 4312. Channel 14 posts nothing, yet each subscription's seen moves to its
      // highest episode number, 13 and 5.
      checkPodcastNow();
      assertEquals("Show 새 회차 2개", title(4312));
      assertEquals("13회: c", text(4312));
      assertNull(notification(4314));
      assertEquals("{\"12\":{\"notify\":true,\"seen\":13},\"14\":{\"notify\":false,\"seen\":5}}", call("getPref", "podcast.subs"));

      // A second check still requests the feed but finds nothing above seen, so no notification is
      // posted.
      manager().cancelAll();
      checkPodcastNow();
      assertEquals(2, requests.get());
      assertEquals(0, manager().getActiveNotifications().length);

      // Opening from a podcast notification emits onPodcastOpen with the feed URL from a new
      // thread, which is why threads are compared and joined. The open target is kept for
      // consumePodcastOpen to return once.
      Intent open = new Intent().putExtra("maepcall_podcast_open", "episode:13");
      Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
      module.getOnNewIntent().invoke(open);
      joinNewThreads(before);
      assertEquals(List.of("onPodcastOpen {sourceUrl=" + PodcastAlarmHelper.PODCAST_URL + "}"), events);
      assertEquals("episode:13", call("consumePodcastOpen"));
      assertNull(call("consumePodcastOpen"));
   }

   @Test
   public void podcastCheckSkipsQuietHoursAndServerErrors() throws Exception {
      // A 500 response leaves the subscriptions unchanged.
      AtomicInteger requests = serve(500, "{}");
      call("setPref", "podcast.subs", "{\"12\":{\"notify\":true,\"seen\":10}}");
      checkPodcastNow();
      assertEquals(1, requests.get());
      assertEquals("{\"12\":{\"notify\":true,\"seen\":10}}", call("getPref", "podcast.subs"));

      // The quiet hours 11:00 to 13:00 include the test's noon, so the check makes no request.
      app.getSharedPreferences("maepcall_call_alarm", 0).edit().putInt("dndStartMin", 11 * 60).putInt("dndEndMin", 13 * 60).apply();
      checkPodcastNow();
      assertEquals(1, requests.get());
   }

   @Test
   public void podcastWatchRepeatsOnlyWhileASubscriptionNotifies() throws Exception {
      AtomicInteger requests = serve(200, "{\"channels\":[]}");
      // With no subscription set to notify, syncing arms no check alarm; with one it arms exactly
      // one, however often sync runs.
      call("setPref", "podcast.subs", "{\"12\":{\"notify\":false}}");
      call("syncPodcastWatch");
      assertTrue(scheduled("expo.modules.callalarm.PODCAST_CHECK").isEmpty());

      call("setPref", "podcast.subs", "{\"12\":{\"notify\":true}}");
      call("syncPodcastWatch");
      call("syncPodcastWatch");
      assertEquals(1, scheduled("expo.modules.callalarm.PODCAST_CHECK").size());
      // The first check comes due before 15:01 and makes one request.
      fireUntil(at(14, 15, 1));
      assertEquals(1, requests.get());
   }

   /**
    * Looks the function up by name and passes the arguments as a list; an unknown name makes the
    * lookup return null and the call throw a NullPointerException.
    */
   private Object call(String name, Object... args) {
      return module.getFunctions().get(name).call(Arrays.asList(args));
   }

   @SuppressWarnings("unchecked")
   private Map<String, Object> map(String name) {
      return (Map<String, Object>)call(name);
   }

   private Map<String, Object> schedule() {
      return map("getSchedule");
   }

   /**
    * clear zeroes the seconds and milliseconds, so each result is an exact minute of December 2026
    * in the default time zone.
    */
   private static long at(int day, int hour, int minute) {
      Calendar calendar = Calendar.getInstance();
      calendar.clear();
      calendar.set(2026, Calendar.DECEMBER, day, hour, minute);
      return calendar.getTimeInMillis();
   }

   private AtomicInteger serve(int status, String body) throws Exception {
      AtomicInteger requests = new AtomicInteger();
      // Port 0 lets the system pick a free loopback port, and every request gets the same status
      // and body.
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", exchange -> {
         requests.incrementAndGet();
         byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
         exchange.sendResponseHeaders(status, bytes.length);
         exchange.getResponseBody().write(bytes);
         exchange.close();
      });
      server.start();
      // The module reads the feed address from this preference, so serve has to run before any
      // podcast check.
      call("setPref", "podcast.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/podcast.php");
      return requests;
   }

   private void checkPodcastNow() throws Exception {
      Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
      call("checkPodcastNow");
      joinNewThreads(before);
   }

   /**
    * Idling first lets posted work start its threads. Daemon threads are skipped, each new thread
    * is joined for up to 20 seconds, and a last idle runs whatever those threads posted back to
    * the main looper.
    */
   private static void joinNewThreads(Set<Thread> before) throws Exception {
      shadowOf(Looper.getMainLooper()).idle();
      for (Thread thread : Thread.getAllStackTraces().keySet()) {
         if (!before.contains(thread) && !thread.isDaemon()) {
            thread.join(20000L);
         }
      }

      shadowOf(Looper.getMainLooper()).idle();
   }

   // Fires, in order, each alarm due by then, at its time.
   private void fireUntil(long until) {
      // The earliest alarm is peeked again each round because a fired alarm can arm another one
      // that is also due before until.
      ShadowAlarmManager alarms = shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE));
      for (ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm(); next != null && next.getTriggerAtMs() <= until; next = alarms.peekNextScheduledAlarm()) {
         Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
         // The clock moves to the trigger time so the handler sees the time the alarm was set for,
         // but it never moves backwards when an alarm was already overdue.
         SystemClock.setCurrentTimeMillis(Math.max(next.getTriggerAtMs(), ShadowSystem.currentTimeMillis()));
         alarms.fireAlarm(next);
         try {
            joinNewThreads(before);
         } catch (Exception e) {
            throw new AssertionError(e);
         }
      }

      // The clock ends at until even when no alarm was due.
      SystemClock.setCurrentTimeMillis(Math.max(until, ShadowSystem.currentTimeMillis()));
   }

   // The RING kinds, or the actions, of the alarms set with this action.
   private List<String> scheduled(String action) {
      List<String> found = new ArrayList<>();
      for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
         // Each alarm's PendingIntent is read back to its saved Intent so it can be filtered by
         // action.
         Intent intent = shadowOf(alarm.operation).getSavedIntent();
         if (action.equals(intent.getAction())) {
            found.add(intent.hasExtra("kind") ? intent.getStringExtra("kind") : action);
         }
      }

      return found;
   }

   private NotificationManager manager() {
      return (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
   }

   /**
    * Null when no notification with this id is posted.
    */
   private Notification notification(int id) {
      return shadowOf(manager()).getNotification(id);
   }

   /**
    * String.valueOf turns a missing title or text into "null" instead of failing.
    */
   private String title(int id) {
      return String.valueOf(notification(id).extras.getCharSequence(Notification.EXTRA_TITLE));
   }

   private String text(int id) {
      return String.valueOf(notification(id).extras.getCharSequence(Notification.EXTRA_TEXT));
   }
}
