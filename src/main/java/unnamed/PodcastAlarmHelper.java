/*
 * Gathers static helpers that share no single flow. The podcast path loads subscriptions from
 * shared preferences, fetches a channel list over HTTP, posts one notification per channel with
 * new episodes, and writes back the newest seen episode ids. schedulePodcastCheck sets the
 * repeating broadcast alarm that drives that check. Parcel readers decode length-prefixed fields:
 * each header int carries a size, and each reader resets the data position afterwards. Other
 * helpers serialize WebRTC stats to JSON, route touches, find scroll views, tag views, and support
 * collections. Static caches fill lazily on first use, and a synchronized counter hands out
 * request codes.
 */
package unnamed;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.runtime.ReactHostImpl;
import com.maepcall.callprototype.R;

import expo.modules.callalarm.CallAlarmReceiver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.AbstractMap;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import livekit.org.webrtc.RTCStats;
import livekit.org.webrtc.RTCStatsReport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle callbacks are empty, so subclasses get no-op start and stop handling; everything else
 * is static.
 */
public abstract class PodcastAlarmHelper implements ActivityLifecycle {
   /**
    * The podcast API address the check uses when the setting pref_podcast.api is absent.
    */
   public static final String PODCAST_URL = "https://www.podcast-feed.example/api/podcast.php";
   /**
    * Four-byte arrays, each ending in a zero byte; tagCode001Alt and tagCode001 hold the same
    * bytes but are separate array instances.
    */
   public static final byte[] tagCode002 = new byte[]{48, 48, 50, 0};
   public static final byte[] tagCode001Alt = new byte[]{48, 48, 49, 0};
   public static final byte[] tagCode001 = new byte[]{48, 48, 49, 0};
   public static final byte[] tagCode005 = new byte[]{48, 48, 53, 0};
   public static final byte[] tagCode009 = new byte[]{48, 48, 57, 0};
   public static final byte[] tagCode010 = new byte[]{48, 49, 48, 0};
   public static final byte[] tagCode015 = new byte[]{48, 49, 53, 0};
   /**
    * Filled once by setZOrderEnabled on pre-29 devices; stays null when the lookup fails.
    */
   public static Method reorderBarrierMethod;
   public static Method inorderBarrierMethod;
   /**
    * Becomes true after the first lookup attempt even if it failed, so later calls skip reflection
    * and only use what was cached.
    */
   public static boolean barrierMethodsResolved;
   /**
    * Lazily cached by supportsAlarmFeatures; once non-null they are never refreshed for the life
    * of the process.
    */
   public static Boolean watchFeature;
   public static Boolean googleFeature;
   public static Boolean cachedFlagO;
   public static Boolean cachedFlagP;
   public static ReactHostImpl reactHost;
   /**
    * Advanced by allocateRequestCode in steps of ten, so callers get 1, 11, 21 and so on.
    */
   public static int requestCodeCounter = 1;
   public static final ObjectLock sharedLock = new ObjectLock();

   @Override
   public void onStart() {
   }

   @Override
   public void onStop() {
   }

   /**
    * In single mode, picks whichever of first or second the set contains, checking first before
    * second. The result is requested when that is non-null, otherwise that present value. Example:
    * set {second}, requested null gives second; set {first}, requested first gives first.
    */
   public static final Object resolveEnumChoice(Set set, Enum first, Enum second, Enum requested, boolean single) {
      if (single) {
         Enum present;
         if (set.contains(first)) {
            present = first;
         } else if (set.contains(second)) {
            present = second;
         } else {
            present = null;
         }

         // Special case: with first already present, a request for second yields null rather than
         // second.
         if (NullSafe.equalsNullSafe(present, first)) {
            if (NullSafe.equalsNullSafe(requested, second)) {
               return null;
            }
         }

         if (requested == null) {
            return present;
         } else {
            return requested;
         }
      } else {
         // Multi mode returns an unmodifiable view of the set with requested added, or of the set
         // unchanged when requested is null.
         return CollectionUtils.unmodifiableSet(
               requested != null ? CollectionUtils.toSet(SetOperations.plusElement(set, requested)) : set);
      }
   }

   /**
    * Does nothing unless the feature flag is on. Maps the mode's ordinal to a bit mask and adds 16
    * when visible. Example: ordinal 2 and VISIBLE gives 12 | 16 = 28, stored as an Integer tag on
    * the view.
    */
   public static final void applyInteractionTag(View view, InteractionMode mode, Visibility visibility) {
      if (!FeatureFlags.current.syncAndroidClipBoundsWithOverflow()) {
         return;
      }
      int flags;
      switch (mode.ordinal()) {
         case 0:
            flags = 6;
            break;
         case 1:
            flags = 2;
            break;
         case 2:
            flags = 12;
            break;
         case 3:
            flags = 8;
            break;
         default:
            // Covers ordinals beyond the four known ones; the tag is left untouched.
            UnreachableState.fail();
            return;
      }

      if (visibility == Visibility.VISIBLE) {
         flags |= 16;
      }

      view.setTag(R.id.important_for_interaction, flags);
   }

   /**
    * Jumps over a field's payload without decoding it; readSize may first consume an extra int for
    * long sizes, so it must run before the position is taken.
    */
   public static void skipField(Parcel parcel, int header) {
      int size = readSize(parcel, header);
      parcel.setDataPosition(parcel.dataPosition() + size);
   }

   /**
    * Builds a JSON array of [id, {...}] pairs, one per stats entry, each object holding timestamp,
    * type, id and every member. Example output for one entry:
    * [["x",{"timestamp":1500.0,"type":"t","id":"x","k":1}]].
    */
   public static String statsReportToJson(RTCStatsReport report) {
      StringBuilder builder = new StringBuilder("[");
      Map<String, RTCStats> statsMap = report.getStatsMap();
      // Tracks the first entry so that commas go only between entries, never before the first.
      boolean first = true;

      for (String statsId : report.getStatsMap().keySet()) {
         if (first) {
            first = false;
         } else {
            builder.append(",");
         }

         builder.append("[\"");
         builder.append(statsId);
         builder.append("\",{");
         RTCStats stats = statsMap.get(statsId);
         builder.append("\"timestamp\":");
         // Microseconds divided by 1000 gives milliseconds as a double, e.g. 1500000 becomes
         // 1500.0.
         builder.append((double)stats.getTimestampUs() / 1000.0);
         builder.append(",\"type\":\"");
         builder.append(stats.getType());
         builder.append("\",\"id\":\"");
         builder.append(stats.getId());
         builder.append("\"");

         // Each member starts with a comma because the fixed timestamp, type and id fields always
         // come before it.
         for (Map.Entry<String, Object> member : stats.getMembers().entrySet()) {
            builder.append(",");
            builder.append("\"");
            builder.append(member.getKey());
            builder.append("\":");
            appendJsonValue(builder, member.getValue());
         }

         builder.append("}]");
      }

      builder.append("]");
      return builder.toString();
   }

   /**
    * A podcast notification's intent carries the episode it opens.
    */
   public static boolean isPodcastIntent(Intent intent) {
      return intent.hasExtra("maepcall_podcast_open");
   }

   /**
    * Runs the podcast check now, off the calling thread.
    */
   public static void checkShadeNow(Context ctx) {
      new Thread(new PodcastCheckRunnable(ctx, 11, null)).start();
   }

   /**
    * Puts the opened episode on the current activity's intent, where the next consumePodcastOpen
    * reads it once.
    */
   public static void rememberPendingNotificationOpen(Context ctx, Intent intent) {
      Activity activity = ctx instanceof ReactContext ? ((ReactContext)ctx).getCurrentActivity() : null;
      if (activity != null) {
         activity.getIntent().putExtra("maepcall_podcast_open", intent.getStringExtra("maepcall_podcast_open"));
      }
   }

   public static void schedulePodcastCheck(Context ctx) {
      AlarmManager alarmManager = (AlarmManager)ctx.getSystemService("alarm");
      Intent checkIntent = new Intent(ctx, CallAlarmReceiver.class).setAction("expo.modules.callalarm.PODCAST_CHECK");
      // Request code 40 with an equal intent identifies the same PendingIntent, so the cancel
      // below removes any alarm set by an earlier call.
      PendingIntent broadcast = PendingIntent.getBroadcast(ctx, 40, checkIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      // Cancelling before the subscription check means that turning off every notification also
      // stops future checks, and repeated calls never stack alarms.
      alarmManager.cancel(broadcast);
      if (!hasPodcastNotifications(ctx)) {
         return;
      }

      // repeat roughly every three hours
      alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR * 3, AlarmManager.INTERVAL_HOUR * 3, broadcast);
   }

   /**
    * Strips a dotted prefix from a path. Example: "a.b.c" with prefix "a" gives "b.c". A path
    * equal to the prefix gives EMPTY, and an empty prefix returns the path as is. "ab.c" with
    * prefix "a" fails the dot check and comes back unchanged.
    */
   public static final RelativePath relativeSubpath(RelativePath path, RelativePath prefix) {
      PathSegment pathSegment = path.segment;
      PathSegment prefixSegment = prefix.segment;
      if (!path.equals(prefix) && !prefixSegment.isEmpty()) {
         String fullName = pathSegment.value;
         String prefixName = prefixSegment.value;
         // The character right after the prefix must be a dot, so a prefix must match a whole
         // leading segment, not just leading characters.
         if (!StringUtils.startsWith(fullName, prefixName, false) || fullName.charAt(prefixName.length()) != '.') {
            return path;
         }
      }

      if (prefixSegment.isEmpty()) {
         return path;
      } else {
         return path.equals(prefix) ? RelativePath.EMPTY : new RelativePath(path.segment.value.substring(prefixSegment.value.length() + 1));
      }
   }

   /**
    * Reads an object header and returns the absolute end position of its payload. Callers read
    * fields up to that position and then pass it to checkNoOverread. The low 16 bits of the header
    * must match a fixed marker. Example: start 100 and size 40 give end 140, accepted only if
    * dataSize is at least 140.
    */
   public static int readObjectHeader(Parcel parcel) {
      int header = parcel.readInt();
      int size = readSize(parcel, header);
      int start = parcel.dataPosition();
      if ((char)header == 20293) {
         int end = size + start;
         // The end >= start test catches int overflow from a huge size; the second test keeps end
         // inside the parcel.
         if (end >= start && end <= parcel.dataSize()) {
            return end;
         } else {
            StringBuilder message = new StringBuilder(32 + String.valueOf(start).length() + String.valueOf(end).length());
            message.append("Size read is invalid start=");
            message.append(start);
            message.append(" end=");
            message.append(end);
            throw new ParcelReadException(message.toString(), parcel);
         }
      } else {
         StringBuilder message = new StringBuilder("Expected object header. Got 0x");
         message.append(Integer.toHexString(header));
         throw new ParcelReadException(message.toString(), parcel);
      }
   }

   /**
    * Returns base unchanged when addition is empty. Otherwise it merges into base itself if base
    * is mutable, or into a copy if not. Callers must therefore use the returned map, and a mutable
    * base passed in may be changed in place.
    */
   public static final MutableMap mergeMaps(Object base, Object addition) {
      MutableMap baseMap = (MutableMap)base;
      AbstractMap additionMap = (MutableMap)addition;
      if (!additionMap.isEmpty()) {
         MutableMap result;
         if (baseMap.mutable) {
            result = baseMap;
         } else {
            result = baseMap.copy();
         }

         result.makeMutable();
         if (!additionMap.isEmpty()) {
            result.putAll(additionMap);
         }

         return result;
      } else {
         return baseMap;
      }
   }

   /**
    * Used by the fixed-width readers. A mismatch throws with the size in both decimal and hex.
    * Example: expected 4 and size 8 give "Expected size 4 got 8 (0x8)".
    */
   public static void checkExpectedSize(Parcel parcel, int header, int expected) {
      int size = readSize(parcel, header);
      if (size == expected) {
         return;
      }

      String hexSize = Integer.toHexString(size);
      // The computed length only presizes the builder; the message is the same without it.
      StringBuilder message = new StringBuilder(19 + String.valueOf(expected).length() + String.valueOf(size).length() + 4 + String.valueOf(hexSize).length() + 1);
      message.append("Expected size ");
      message.append(expected);
      message.append(" got ");
      message.append(size);
      message.append(" (0x");
      message.append(hexSize);
      message.append(")");
      throw new ParcelReadException(message.toString(), parcel);
   }

   public static MapBuilder createNewMap() {
      MapBuilder builder = new MapBuilder(true);
      builder.attachParent(null);
      return builder;
   }

   /**
    * Serializes recursively: Object arrays become JSON arrays, Maps become objects, and Strings
    * are quoted. Anything else goes through StringBuilder.append, so numbers and booleans appear
    * as their text and null as null.
    */
   public static void appendJsonValue(StringBuilder builder, Object value) {
      if (value instanceof Object[]) {
         Object[] items = (Object[])value;
         builder.append("[");

         for (int index = 0; index < items.length; index++) {
            if (index != 0) {
               builder.append(",");
            }

            appendJsonValue(builder, items[index]);
         }

         builder.append("]");
      } else if (value instanceof Map) {
         try {
            Map map = (Map)value;
            builder.append("{");
            boolean first = true;

            for (Object item : map.entrySet()) {
               Map.Entry entry = (Map.Entry)item;
               if (first) {
                  first = false;
               } else {
                  builder.append(",");
               }

               builder.append("\"");
               // A non-String key throws ClassCastException. It is caught below, logged, and the
               // method returns, leaving the partial object already in the builder.
               builder.append((String)entry.getKey());
               builder.append("\":");
               appendJsonValue(builder, entry.getValue());
            }

            builder.append("}");
            return;
         } catch (ClassCastException e) {
            Log.e("bg3", "Error parsing stats value " + value);
            return;
         }
      } else if (value instanceof String) {
         builder.append("\"");
         builder.append(value);
         builder.append("\"");
      } else {
         builder.append(value);
      }
   }

   /**
    * Sizes a hash table for the expected number of entries under a 0.75 load factor, so it holds
    * them without resizing. Example: 10 gives ceil(13.33) = 14; 2 gives 3; negative values fail
    * the precondition.
    */
   public static int computeHashCapacity(int expectedSize) {
      if (expectedSize < 3) {
         Preconditions.checkNonNegative(expectedSize, "expectedSize");
         return expectedSize + 1;
      } else if (expectedSize < 1073741824) {
         return (int)Math.ceil(expectedSize / 0.75);
      } else {
         // At 2^30 and above, the division would exceed the int range, so the capacity is capped.
         return Integer.MAX_VALUE;
      }
   }

   /**
    * Runs once per alarm broadcast. It exits early when no subscription wants notifications or the
    * current time falls in the stored quiet-hours window. Otherwise it fetches the channel list
    * and notifies per subscribed channel with episodes newer than its stored seen id. Changed seen
    * ids are saved only at the end. Network and parse failures end the run without touching stored
    * state.
    */
   public static void checkPodcastsAndNotify(Context context) {
      if (!hasPodcastNotifications(context)) {
         return;
      }

      long now = System.currentTimeMillis();
      SharedPreferences prefs = context.getSharedPreferences("maepcall_call_alarm", Context.MODE_PRIVATE);
      // Quiet hours are minutes since midnight; the defaults 1320 and 420 are 22:00 and 07:00.
      int dndStart = prefs.getInt("dndStartMin", 1320);
      int dndEnd = prefs.getInt("dndEndMin", 420);
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(now);
      // Hour times 60 plus minute, e.g. 23:30 gives 1410.
      int minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
      boolean inQuietHours;
      // Start not after end is a same-day window, half-open [start, end); equal values mean never
      // quiet.
      if (dndStart <= dndEnd) {
         if (dndStart <= minuteOfDay && minuteOfDay < dndEnd) {
            inQuietHours = true;
         } else {
            inQuietHours = false;
         }
      } else {
         // Start after end wraps past midnight. With the defaults, 1410 (23:30) and 300 (05:00)
         // are quiet, while 720 (noon) is not.
         inQuietHours = minuteOfDay >= dndStart || minuteOfDay < dndEnd;
      }

      if (!inQuietHours) {
         String apiUrl = context.getSharedPreferences("maepcall_call_alarm", Context.MODE_PRIVATE).getString("pref_podcast.api", null);
         if (apiUrl == null) {
            apiUrl = PODCAST_URL;
         }

         // Fetch the channel list; any failure ends the check silently
         JSONArray channels;
         try {
            HttpURLConnection connection = (HttpURLConnection)new URL(apiUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept", "application/json");

            String body;
            try {
               // Any non-200 status ends the check; the finally below still disconnects.
               if (connection.getResponseCode() != 200) {
                  return;
               }

               BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), TextConstants.CHARSET), 8192);

               try {
                  body = StreamUtils.readFully(reader);
               } catch (Throwable readError) {
                  try {
                     throw readError;
                  } finally {
                     closeQuietly(reader, readError);
                  }
               }

               reader.close();
            } finally {
               connection.disconnect();
            }

            channels = new JSONObject(body).optJSONArray("channels");
            if (channels == null) {
               return;
            }
         } catch (Exception e) {
            return;
         }

         JSONObject subscriptions = loadSubscriptions(context);
         if (subscriptions == null) {
            return;
         }

         boolean changed = false;

         // Channels are matched to subscriptions by their id as a string key; channels nobody
         // subscribed to are skipped.
         for (int channelIndex = 0, channelCount = channels.length(); channelIndex < channelCount; channelIndex++) {
            JSONObject channel = channels.optJSONObject(channelIndex);
            if (channel != null) {
               int channelId = channel.optInt("id");
               JSONObject subscription = subscriptions.optJSONObject(String.valueOf(channelId));
               if (subscription != null) {
                  int lastSeen = subscription.optInt("seen", 0);
                  JSONArray episodes = channel.optJSONArray("episodes");
                  if (episodes != null) {
                     JSONObject newest = null;
                     int episodeCount = episodes.length();
                     int newCount = 0;

                     // Counts episodes with ids above the seen id and keeps the one with the
                     // highest id. Example: seen 10 and ids 9, 11, 13 give newCount 2 and newest
                     // 13.
                     for (int episodeIndex = 0; episodeIndex < episodeCount; episodeIndex++) {
                        JSONObject episode = episodes.optJSONObject(episodeIndex);
                        if (episode != null && episode.optInt("id") > lastSeen) {
                           newCount++;
                           if (newest == null || episode.optInt("id") > newest.optInt("id")) {
                              newest = episode;
                           }
                        }
                     }

                     if (newest != null) {
                        // The notify flag defaults to true. When it is false, no notification is
                        // shown, but the seen id below still advances.
                        if (subscription.optBoolean("notify", true)) {
                           String title = channel.optString("title");
                           NotificationManager manager = (NotificationManager)context.getSystemService("notification");
                           // On API 26 and above, the notification channel is created only when it
                           // does not exist yet.
                           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && NotificationHelper.getChannel(manager) == null) {
                              NotificationChannels.prepare();
                              NotificationChannel notificationChannel = NotificationHelper.createChannel();
                              NotificationHelper.configure(notificationChannel);
                              manager.createNotificationChannel(notificationChannel);
                           }

                           StringBuilder textBuilder;
                           // More than one new episode adds the count to the title; a single one
                           // gets a plain suffix.
                           if (newCount > 1) {
                              textBuilder = new StringBuilder();
                              textBuilder.append(title);
                              textBuilder.append(" 새 회차 ");
                              textBuilder.append(newCount);
                              textBuilder.append("개");
                              title = textBuilder.toString();
                           } else {
                              title = title + " 새 회차";
                           }

                           textBuilder = new StringBuilder();
                           textBuilder.append(newest.optInt("ep_no"));
                           textBuilder.append("회: ");
                           textBuilder.append(newest.optString("title"));
                           String episodeText = textBuilder.toString();
                           Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                           if (launchIntent == null) {
                              launchIntent = new Intent().setPackage(context.getPackageName());
                           }

                           launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                           // The extra names the newest episode by id, so the opened activity can
                           // show it.
                           Intent openIntent = launchIntent.putExtra("maepcall_podcast_open", "episode:" + newest.optInt("id"));
                           // Offsetting by channel id gives each channel its own PendingIntent;
                           // the notification id below uses another offset, so a later run
                           // replaces that channel's earlier notification.
                           PendingIntent contentIntent = PendingIntent.getActivity(context, channelId + 4400, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                           NotificationBuilder builder = new NotificationBuilder(context, "podcast_new_v1");
                           builder.notification.icon = android.R.drawable.ic_media_play;
                           builder.contentTitle = NotificationBuilder.limitCharSequenceLength(title);
                           builder.contentText = NotificationBuilder.limitCharSequenceLength(episodeText);
                           BigTextStyle style = new BigTextStyle();
                           style.bigText = NotificationBuilder.limitCharSequenceLength(episodeText);
                           builder.setStyle(style);
                           builder.number = 0;
                           builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                           builder.contentIntent = contentIntent;
                           Notification notification = builder.build();
                           int notificationId = channelId + 4300;

                           try {
                              // A SecurityException from notify is swallowed. The loop continues
                              // and the seen id still advances.
                              manager.notify(notificationId, notification);
                           } catch (SecurityException e) {
                           }
                        }

                        try {
                           // Records the highest id, so later runs count only episodes above it.
                           subscription.put("seen", newest.optInt("id"));
                        } catch (JSONException e) {
                           throw sneakyThrow(e);
                        }
                        changed = true;
                     }
                  }
               }
            }
         }

         if (changed) {
            // Written back once after all channels, and only when a seen id changed; apply saves
            // asynchronously.
            context.getSharedPreferences("maepcall_call_alarm", Context.MODE_PRIVATE).edit().putString("pref_podcast.subs", subscriptions.toString()).apply();
         }
      }
   }

   /**
    * With a non-null cause, close errors are added to the cause as suppressed and not thrown.
    * Without a cause, any failure is rethrown unchecked. Null closeables are ignored.
    */
   public static final void closeQuietly(AutoCloseable closeable, Throwable cause) {
      if (closeable != null) {
         if (cause != null) {
            try {
               CloseUtils.closeAny(closeable);
            } catch (Throwable closeError) {
               ThrowableUtils.addSuppressed(cause, closeError);
            }
         } else {
            try {
               if (closeable instanceof AutoCloseable) {
                  closeable.close();
               } else if (closeable instanceof ExecutorService) {
                  ExecutorService executor = (ExecutorService)closeable;
                  // The common pool is never shut down here.
                  if (executor != ForkJoinPool.commonPool()) {
                     boolean terminated = executor.isTerminated();
                     if (!terminated) {
                        executor.shutdown();
                        boolean interrupted = false;

                        // Waits in one-day steps until terminated. The first interrupt escalates
                        // to shutdownNow, and the thread's interrupt status is restored once
                        // waiting ends.
                        while (!terminated) {
                           try {
                              terminated = executor.awaitTermination(1L, TimeUnit.DAYS);
                           } catch (InterruptedException e) {
                              if (!interrupted) {
                                 executor.shutdownNow();
                                 interrupted = true;
                              }
                           }
                        }

                        if (interrupted) {
                           Thread.currentThread().interrupt();
                        }
                     }
                  }
               } else if (closeable instanceof TypedArray) {
                  ((TypedArray)closeable).recycle();
               } else if (closeable instanceof MediaMetadataRetriever) {
                  ((MediaMetadataRetriever)closeable).release();
               } else if (closeable instanceof MediaDrm) {
                  ((MediaDrm)closeable).release();
               } else {
                  UnsupportedCloseable.fail();
               }
            } catch (Throwable t) {
               throw sneakyThrow(t);
            }
         }
      }
   }

   /**
    * A zero size means a null field. Otherwise, after the creator reads, the position is set to
    * start + size, so unread payload bytes are skipped and the next header is read in the right
    * place.
    */
   public static Parcelable readParcelable(Parcel parcel, int header, Parcelable.Creator creator) {
      int size = readSize(parcel, header);
      int start = parcel.dataPosition();
      if (size == 0) {
         return null;
      } else {
         Parcelable parcelable = (Parcelable)creator.createFromParcel(parcel);
         parcel.setDataPosition(start + size);
         return parcelable;
      }
   }

   /**
    * Same size and position rules as readParcelable; a zero size yields null, not an empty string.
    */
   public static String readString(Parcel parcel, int header) {
      int size = readSize(parcel, header);
      int start = parcel.dataPosition();
      if (size == 0) {
         return null;
      } else {
         String value = parcel.readString();
         parcel.setDataPosition(start + size);
         return value;
      }
   }

   /**
    * Same size and position rules as readParcelable; a zero size yields a null array.
    */
   public static Object[] readTypedArray(Parcel parcel, int header, Parcelable.Creator creator) {
      int size = readSize(parcel, header);
      int start = parcel.dataPosition();
      if (size == 0) {
         return null;
      } else {
         Object[] items = parcel.createTypedArray(creator);
         parcel.setDataPosition(start + size);
         return items;
      }
   }

   /**
    * API 29 and above use the public enableZ and disableZ. Older versions use reflected barrier
    * methods: the reorder barrier when enabling and the inorder barrier when disabling. Any lookup
    * or invocation failure is swallowed, and the call then does nothing.
    */
   public static final void setZOrderEnabled(Canvas canvas, boolean enable) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         if (enable) {
            canvas.enableZ();
         } else {
            canvas.disableZ();
         }
      } else {
         if (!barrierMethodsResolved) {
            try {
               if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                  // hidden API access goes through reflection on getDeclaredMethod itself
                  Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
                  reorderBarrierMethod = (Method)getDeclaredMethod.invoke(Canvas.class, "insertReorderBarrier", new Class[0]);
                  inorderBarrierMethod = (Method)getDeclaredMethod.invoke(Canvas.class, "insertInorderBarrier", new Class[0]);
               } else {
                  reorderBarrierMethod = Canvas.class.getDeclaredMethod("insertReorderBarrier");
                  inorderBarrierMethod = Canvas.class.getDeclaredMethod("insertInorderBarrier");
               }

               // setAccessible runs only when both methods were found.
               if (reorderBarrierMethod != null && inorderBarrierMethod != null) {
                  reorderBarrierMethod.setAccessible(true);
                  inorderBarrierMethod.setAccessible(true);
               }
            } catch (IllegalAccessException e) {
            } catch (NoSuchMethodException e) {
            } catch (InvocationTargetException e) {
            }

            barrierMethodsResolved = true;
         }

         try {
            if (enable) {
               Method reorder = reorderBarrierMethod;
               if (reorder != null) {
                  reorder.invoke(canvas);
               }
            }

            if (!enable) {
               Method inorder = inorderBarrierMethod;
               if (inorder != null) {
                  inorder.invoke(canvas);
                  return;
               }
            }
         } catch (IllegalAccessException e) {
         } catch (InvocationTargetException e) {
         }
      }
   }

   /**
    * The position must equal end exactly, so reading fewer bytes than the object holds throws just
    * like reading past it.
    */
   public static void checkNoOverread(Parcel parcel, int end) {
      if (parcel.dataPosition() == end) {
         return;
      } else {
         StringBuilder message = new StringBuilder(26 + String.valueOf(end).length());
         message.append("Overread allowed size end=");
         message.append(end);
         throw new ParcelReadException(message.toString(), parcel);
      }
   }

   /**
    * Compares entry sets, so maps of different classes with the same entries are equal; anything
    * that is not a Map is unequal.
    */
   public static boolean mapsEqual(Map map, Object other) {
      if (map == other) {
         return true;
      } else {
         return other instanceof Map ? map.entrySet().equals(((Map)other).entrySet()) : false;
      }
   }

   /**
    * Searches depth-first for a scroll-enabled horizontal scroll view under the touch's raw screen
    * point, hit-tested against each view's global visible rect. A view whose rect misses the point
    * is not searched further. The view itself is checked before its children, and children in
    * index order, so the first match wins. skipSelf affects only the starting view.
    */
   public static HorizontalScrollView findScrollViewAt(View view, MotionEvent event, boolean skipSelf) {
      if (view != null) {
         Rect visibleRect = new Rect();
         view.getGlobalVisibleRect(visibleRect);
         if (visibleRect.contains((int)event.getRawX(), (int)event.getRawY())) {
            if (!skipSelf && view instanceof HorizontalScrollView) {
               if (view.isNestedScrollingEnabled() && view instanceof ScrollableView && ((ScrollableView)view).getScrollEnabled()) {
                  return (HorizontalScrollView)view;
               }
            }

            if (view instanceof ViewGroup) {
               ViewGroup group = (ViewGroup)view;
               int index = 0;

               for (int childCount = group.getChildCount(); index < childCount; index++) {
                  HorizontalScrollView found = findScrollViewAt(group.getChildAt(index), event, false);
                  if (found != null) {
                     return found;
                  }
               }
            }
         }
      }

      return null;
   }

   /**
    * Synchronized so that concurrent callers never receive the same code.
    */
   public static final synchronized int allocateRequestCode() {
      int code = requestCodeCounter;
      requestCodeCounter = code + 10;
      return code;
   }

   /**
    * True if any stored subscription is an object whose notify flag is not false; missing or
    * unparsable preferences give false.
    */
   public static boolean hasPodcastNotifications(Context context) {
      JSONObject subscriptions = loadSubscriptions(context);
      if (subscriptions != null) {
         Iterator iterator = new ItemSequence(new ItemIterable(3, subscriptions.keys())).iterator();

         while (iterator.hasNext()) {
            JSONObject subscription = subscriptions.optJSONObject((String)iterator.next());
            if (subscription != null && subscription.optBoolean("notify", true)) {
               return true;
            }
         }
      }

      return false;
   }

   public static TypeVariance invariantTypeOf(TypeParameter parameter) {
      return new TypeVariance(VarianceKind.INVARIANT, parameter);
   }

   /**
    * Both feature checks are cached after the first call. The result needs the cached feature to
    * be present, and then either PlatformChecks reporting unsupported or SDK 30 or above.
    */
   public static boolean supportsAlarmFeatures(Context context) {
      PackageManager packageManager = context.getPackageManager();
      if (watchFeature == null) {
         watchFeature = packageManager.hasSystemFeature("android.hardware.type.watch");
      }

      // the cached watch flag does not affect the result
      watchFeature.booleanValue();
      if (googleFeature == null) {
         googleFeature = context.getPackageManager().hasSystemFeature("cn.google");
      }

      return googleFeature && (!PlatformChecks.isSupported() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R);
   }

   /**
    * Starts at the group itself, so a group that is a TouchListener handles its own event.
    * Reaching the root without a listener drops the event silently. Each parent must be a View,
    * which is asserted.
    */
   public static final void dispatchTouchToListener(ViewGroup group, MotionEvent event) {
      Object current = group;

      // walk up the hierarchy to the nearest touch listener
      while (!(current instanceof TouchListener)) {
         ViewParent parent = ((View)current).getParent();
         if (parent == null) {
            current = null;
            break;
         }

         Assertions.assertTrue(parent instanceof View);
         current = parent;
      }

      if (current != null) {
         ((TouchListener)current).onTouch(group, event);
      }
   }

   /**
    * Same upward walk as dispatchTouchToListener, but delivers the end-of-touch callback.
    */
   public static final void dispatchTouchEnd(ViewGroup group, MotionEvent event) {
      Object current = group;

      while (!(current instanceof TouchListener)) {
         ViewParent parent = ((View)current).getParent();
         if (parent == null) {
            current = null;
            break;
         }

         Assertions.assertTrue(parent instanceof View);
         current = parent;
      }

      if (current != null) {
         ((TouchListener)current).onTouchEnd(group, event);
      }
   }

   /**
    * The payload must be exactly four bytes, and any nonzero int reads as true.
    */
   public static boolean readBoolean(Parcel parcel, int header) {
      checkExpectedSize(parcel, header, 4);
      return parcel.readInt() != 0;
   }

   public static int readInt(Parcel parcel, int header) {
      checkExpectedSize(parcel, header, 4);
      return parcel.readInt();
   }

   // the size sits in the header's upper 16 bits unless they are all set, then it follows as an int
   public static int readSize(Parcel parcel, int header) {
      // Example: header 0x00080003 gives size 8 with no further read, while 0xFFFF0003 reads the
      // size from the next int.
      return (header & -65536) != -65536 ? (char)(header >> 16) : parcel.readInt();
   }

   /**
    * Returns null both when nothing is stored and when the stored text is not valid JSON; callers
    * treat both as having no subscriptions.
    */
   public static JSONObject loadSubscriptions(Context context) {
      try {
         String stored = context.getSharedPreferences("maepcall_call_alarm", Context.MODE_PRIVATE).getString("pref_podcast.subs", null);
         if (stored != null) {
            return new JSONObject(stored);
         }
      } catch (Exception e) {
      }

      return null;
   }

   /**
    * Binary-searches the keys for index + 1 among the first items.length entries. It returns the
    * matching position or, on a miss, the insertion point. Example: keys [2, 5, 9] with index 4
    * find 5 at position 1; with index 5 there is no 6, so low ends at 2 and the result is 2.
    */
   public static final int findIndexInSorted(SortedIntArray sorted, int index) {
      int[] keys = sorted.keys;
      int target = index + 1;
      int length = sorted.items.length;
      int result = 0;
      int low = 0;
      int high = length - 1;

      // binary search; a miss yields the insertion point
      while (true) {
         if (low <= high) {
            int mid = low + high >>> 1;
            int key = keys[mid];
            if (key < target) {
               low = mid + 1;
               continue;
            }

            if (key > target) {
               high = mid - 1;
               continue;
            }

            result = mid;
            break;
         }

         result = -low - 1;
         break;
      }

      // A miss stored -low - 1, and the complement turns it back into low.
      return result >= 0 ? result : ~result;
   }

   /**
    * Erasure makes the cast unchecked, so any Throwable, checked ones included, is thrown without
    * being declared. The return type lets callers write throw sneakyThrow(e) so the compiler sees
    * that path end; the method never returns normally.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
