/*
 * Handles every broadcast this module schedules or attaches to its notification buttons, and
 * branches on the intent action. RING either posts a wake-call notification or an incoming-call
 * notification. It records ringing state in the shared preferences file and has AlarmScheduler
 * deliver WAKE_MISSED or MISSED 60 seconds later. Snooze, miss and decline broadcasts come back
 * here from those notifications and alarms and are handed to AlarmScheduler. NUDGE and REMIND post
 * quieter notifications guarded by preference checks, and PODCAST_CHECK moves its work to a
 * background thread. Each kind keeps a fixed notification id (4242 call, 4243 reminder, 4244
 * nudge, 4245 wake), so a new post replaces the previous one of the same kind.
 */
package expo.modules.callalarm

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import java.util.Calendar
import unnamed.AlarmScheduler
import unnamed.BigTextStyle
import unnamed.CallStyles
import unnamed.ChannelFactory
import unnamed.EmptyLists
import unnamed.NotificationBuilder
import unnamed.NotificationChannels
import unnamed.Person
import unnamed.PodcastCheckRunnable
import unnamed.RandomSource

/**
 * 알람 발사 + 사용자 액션을 받아 처리한다.
 *
 *  - RING          : 전화 알림(헤드업·풀스크린·벨소리·진동) 또는 기상콜 알림을 띄우고 60초 후 부재중 알람 예약
 *  - MISSED        : 60초가 지나도 안 받음 → 울림 중단
 *  - DECLINE       : 전화 알림에서 바로 거절 → 울림 중단
 *  - REMIND        : 곧 전화 온다는 사전 알림. enabled && nextAt == callAt 일 때만
 *  - NUDGE         : 다음 nudge 재예약 후 랜덤 문구 알림
 *  - PODCAST_CHECK : 백그라운드 스레드에서 podcast 확인
 *  - WAKE_SNOOZE / WAKE_MISSED : 기상콜 처리
 */
class CallAlarmReceiver : BroadcastReceiver() {

    /**
     * The legacy Notification fields and priority constants set below are deprecated, but they are
     * what devices before Android O read.
     */
    @Suppress("DEPRECATION")
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "expo.modules.callalarm.RING" -> {
                // A missing kind falls back to "test", which takes the ordinary call path below,
                // and a missing attempt counts as the first.
                val kind = intent.getStringExtra("kind") ?: "test"
                val attempt = intent.getIntExtra("attempt", 1)
                // Both wake kinds take this branch, and it always returns before the ordinary call
                // code runs.
                if (kind == "wake" || kind == "wake_snooze") {
                    val prefs = context.getSharedPreferences("maepcall_call_alarm", Context.MODE_PRIVATE)
                    if (kind == "wake") {
                        // A fresh wake call, unlike a snooze re-fire, calls resetWakeSchedule and
                        // zeroes wakeSnoozes before the enabled check, so both happen even when
                        // the call is then skipped.
                        AlarmScheduler.resetWakeSchedule(context)
                        prefs.edit().putInt("wakeSnoozes", 0).apply()
                    }
                    // 본 기상콜은 wakeEnabled 일 때만 울린다 (스누즈 재발화는 항상 울림).
                    if (kind == "wake" && !prefs.getBoolean("wakeEnabled", false)) return
                    // WAKE_MISSED reads wakeRinging later to decide whether the call is still
                    // unanswered.
                    prefs.edit().putBoolean("wakeRinging", true)
                        .putLong("wakeRingStartedAt", System.currentTimeMillis()).apply()

                    // 선택한 raw 클립을 소리로 쓰고, 리소스가 없으면 기본 알람음.
                    val clip = prefs.getString("wakeClip", "wake_en_drill") ?: "wake_en_drill"
                    // getIdentifier returns 0 when no raw resource has that name, which gives a
                    // null URI and falls back to the default alarm sound.
                    val resId = context.resources.getIdentifier(clip, "raw", context.packageName)
                    val clipUri = if (resId == 0) null
                        else Uri.parse("android.resource://" + context.packageName + "/" + resId)
                    val sound = clipUri ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                    val mgr = AlarmScheduler.notificationManager(context)
                    // On Android O and later a channel's sound cannot be changed after creation,
                    // so the clip name is part of the channel id and choosing another clip makes a
                    // new channel. For example, "wake_en_drill" gives "wake_v2_wake_en_drill".
                    val channelId = "wake_v2_$clip"
                    val attrs = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()
                    // The channel is built only when missing, so its display name keeps the
                    // wakeTitle current at creation and is not renamed later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mgr.getNotificationChannel(channelId) == null) {
                        NotificationChannels.prepare()
                        val ch = ChannelFactory.createWake(
                            channelId, "기상콜 (" + prefs.getString("wakeTitle", "기상콜") + ")"
                        )
                        ChannelFactory.applyWakeFlags(ch)
                        ch.setSound(sound, attrs)
                        ChannelFactory.applyRingAudio(ch)
                        // The pattern starts at once, vibrates 1200 ms, pauses 600 ms, vibrates
                        // 1200 ms and pauses 600 ms.
                        ch.vibrationPattern = longArrayOf(0, 1200, 600, 1200, 600)
                        NotificationChannels.finish(ch)
                        NotificationChannels.applyWakeExtras(ch)
                        mgr.createNotificationChannel(ch)
                    }
                    // Request codes 33 and 34 differ from every other PendingIntent here, so
                    // FLAG_UPDATE_CURRENT never replaces their intents with another
                    // notification's.
                    val openPi = PendingIntent.getActivity(
                        context, 33, AlarmScheduler.contentIntent(context, "wake"),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    // The snooze action broadcasts WAKE_SNOOZE back to this receiver and sits in
                    // the slot of CallStyles.forCall where the incoming call passes its decline
                    // intent.
                    val snoozePi = PendingIntent.getBroadcast(
                        context, 34,
                        Intent(context, CallAlarmReceiver::class.java).setAction("expo.modules.callalarm.WAKE_SNOOZE"),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    val wakeTitle = prefs.getString("wakeTitle", "기상콜") ?: "기상콜"
                    val wakePerson = Person()
                    wakePerson.name = "$wakeTitle · 기상콜"
                    wakePerson.isBot = true
                    val wakeBuilder = NotificationBuilder(context, channelId)
                    val wakeBase = wakeBuilder.notification
                    wakeBase.icon = android.R.drawable.ic_lock_idle_alarm
                    wakeBuilder.contentTitle = NotificationBuilder.limitCharSequenceLength("$wakeTitle · 기상콜")
                    wakeBuilder.contentText =
                        NotificationBuilder.limitCharSequenceLength(prefs.getString("wakeLine", "") ?: "")
                    wakeBuilder.category = Notification.CATEGORY_CALL
                    wakeBuilder.priority = Notification.PRIORITY_MAX
                    wakeBuilder.visibility = Notification.VISIBILITY_PUBLIC
                    wakeBuilder.setFlag(Notification.FLAG_ONGOING_EVENT, true)
                    wakeBuilder.setFlag(Notification.FLAG_AUTO_CANCEL, false)
                    wakeBuilder.contentIntent = openPi
                    // Tap and full-screen launch share one intent, so a locked device opens the
                    // wake screen directly.
                    wakeBuilder.fullScreenIntent = openPi
                    wakeBuilder.setFlag(Notification.FLAG_HIGH_PRIORITY, true)
                    wakeBuilder.setStyle(CallStyles.forCall(wakePerson, snoozePi, openPi))
                    // The notification dismisses itself after 60 seconds, the same delay as
                    // wakeMissAt below.
                    wakeBuilder.timeoutAfter = 60_000L
                    // Devices before O use these fields, while on O and later the channel's sound
                    // and vibration set above apply.
                    wakeBase.sound = sound
                    wakeBase.audioStreamType = AudioManager.STREAM_ALARM
                    wakeBase.audioAttributes = AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setLegacyStreamType(AudioManager.STREAM_ALARM).build()
                    wakeBase.vibrate = longArrayOf(0, 1200, 600, 1200, 600)
                    val wakeNotif = wakeBuilder.build()
                    wakeNotif.flags = wakeNotif.flags or Notification.FLAG_INSISTENT // 사용자가 누를 때까지 반복
                    try {
                        // Without notification permission nothing is shown, but the miss alarm
                        // below is still scheduled.
                        mgr.notify(4245, wakeNotif)
                    } catch (_: SecurityException) { /* 알림 권한 없음 */ }

                    // 60초 뒤 기상콜 무응답 처리 예약
                    val wakeMissAt = System.currentTimeMillis() + 60_000L
                    val wakeAlarms = AlarmScheduler.alarmManager(context)
                    // Exact delivery needs permission. Without it, setAndAllowWhileIdle lets the
                    // system deliver WAKE_MISSED later than 60 seconds.
                    if (AlarmScheduler.canScheduleExactAlarms(context)) {
                        wakeAlarms.setExactAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP, wakeMissAt, AlarmScheduler.wakeMissedPendingIntent(context))
                        return
                    }
                    wakeAlarms.setAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP, wakeMissAt, AlarmScheduler.wakeMissedPendingIntent(context))
                    return
                }
                // 남아 있는 사전 알림을 지운다.
                AlarmScheduler.notificationManager(context).cancel(4243)
                // Daily calls queue their next occurrence before ringing, so the chain continues
                // even when posting this notification fails.
                if (kind == "daily") {
                    AlarmScheduler.scheduleNextDaily(context)
                }
                // NUDGE reads the ringing flag to stay silent during a call, and attempt is stored
                // next to the ring start time.
                context.getSharedPreferences("maepcall_call_alarm", Context.MODE_PRIVATE).edit()
                    .putBoolean("ringing", true)
                    .putInt("attempt", attempt)
                    .putLong("ringStartedAt", System.currentTimeMillis())
                    .apply()

                // 전화 알림 (풀스크린 + 헤드업 + 벨소리 + 진동 루프)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val mgr = AlarmScheduler.notificationManager(context)
                    // The channel is created only once, so later changes to the settings below do
                    // not reach devices that already have it.
                    if (ChannelFactory.findIncoming(mgr) == null) {
                        NotificationChannels.prepare()
                        val ch = ChannelFactory.createIncoming()
                        ChannelFactory.applyIncomingFlags(ch)
                        ch.setSound(
                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
                            AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
                        )
                        ChannelFactory.applyRingAudio(ch)
                        // The pattern is 1000 ms of vibration and 800 ms of pause, repeated twice
                        // after an immediate start.
                        ch.vibrationPattern = longArrayOf(0, 1000, 800, 1000, 800)
                        NotificationChannels.finish(ch)
                        mgr.createNotificationChannel(ch)
                    }
                }

                // Tapping the body or the full-screen launch opens "incoming" and the answer
                // button opens "answer". Decline is a broadcast, so it can stop ringing without
                // opening the app.
                val fullPi = PendingIntent.getActivity(
                    context, 20, AlarmScheduler.contentIntent(context, "incoming"),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                val ansPi = PendingIntent.getActivity(
                    context, 21, AlarmScheduler.contentIntent(context, "answer"),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                val decPi = PendingIntent.getBroadcast(
                    context, 22,
                    Intent(context, CallAlarmReceiver::class.java).setAction("expo.modules.callalarm.DECLINE"),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

                val person = Person()
                person.name = "매운맛쌤 (AI 튜터)"
                person.isBot = true
                val builder = NotificationBuilder(context, "incoming_call_v1")
                val base = builder.notification
                base.icon = android.R.drawable.sym_call_incoming
                builder.contentTitle = NotificationBuilder.limitCharSequenceLength("매운맛쌤 (AI 튜터)")
                // The text depends on attempt. For example, attempt 3 shows "3번째 전화입니다", and 1 or
                // less shows the default line.
                builder.contentText = NotificationBuilder.limitCharSequenceLength(
                    if (attempt > 1) "${attempt}번째 전화입니다" else "영어 통화 시간이에요"
                )
                builder.category = Notification.CATEGORY_CALL
                builder.priority = Notification.PRIORITY_MAX
                builder.visibility = Notification.VISIBILITY_PUBLIC
                builder.setFlag(Notification.FLAG_ONGOING_EVENT, true)
                builder.setFlag(Notification.FLAG_AUTO_CANCEL, false)
                builder.contentIntent = fullPi
                builder.fullScreenIntent = fullPi
                builder.setFlag(Notification.FLAG_HIGH_PRIORITY, true)
                builder.setStyle(CallStyles.forCall(person, decPi, ansPi))
                // This 60-second timeout matches missAt, so the notification disappears around the
                // time MISSED arrives.
                builder.timeoutAfter = 60_000L
                // As in the wake branch, these legacy fields matter only before O.
                base.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                base.audioStreamType = AudioManager.STREAM_RING
                base.audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setLegacyStreamType(AudioManager.STREAM_RING).build()
                base.vibrate = longArrayOf(0, 1000, 800, 1000, 800)
                val notif = builder.build()
                notif.flags = notif.flags or Notification.FLAG_INSISTENT // 사용자가 누를 때까지 반복
                try {
                    AlarmScheduler.notificationManager(context).notify(4242, notif)
                } catch (_: SecurityException) { /* 알림 권한 없음 */ }

                // lastRingAt is written even when notify threw SecurityException and nothing was
                // shown.
                context.getSharedPreferences("maepcall_call_alarm", Context.MODE_PRIVATE)
                    .edit().putLong("lastRingAt", System.currentTimeMillis()).apply()

                // 60초 뒤 부재중 처리 예약
                val missAt = System.currentTimeMillis() + 60_000L
                val alarms = AlarmScheduler.alarmManager(context)
                // Same exact-or-inexact choice as the wake branch, so MISSED may arrive late
                // without the exact-alarm permission.
                if (AlarmScheduler.canScheduleExactAlarms(context)) {
                    alarms.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP, missAt, AlarmScheduler.missedPendingIntent(context))
                    return
                }
                alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, missAt, AlarmScheduler.missedPendingIntent(context))
            }
            "expo.modules.callalarm.WAKE_SNOOZE" -> AlarmScheduler.ringWake(context)
            "expo.modules.callalarm.WAKE_MISSED" -> {
                // 아직 울리는 중일 때만.
                if (context.getSharedPreferences("maepcall_call_alarm", Context.MODE_PRIVATE)
                        .getBoolean("wakeRinging", false))
                    // Snooze and a still-unanswered wake miss both end in AlarmScheduler.ringWake.
                    AlarmScheduler.ringWake(context)
            }
            "expo.modules.callalarm.DECLINE", "expo.modules.callalarm.MISSED" -> AlarmScheduler.stopRinging(context)
            // nudge — 다음 nudge 를 재예약하고 랜덤 문구 알림.
            "expo.modules.callalarm.NUDGE" -> {
                val prefs = context.getSharedPreferences("maepcall_call_alarm", Context.MODE_PRIVATE)
                // This runs before any early return, so the nudge chain keeps going even when this
                // nudge is skipped or has no quotes.
                AlarmScheduler.scheduleNudge(context, false)                  // 다음 nudge 재예약
                // A missing or zero nudgePerDay turns nudges off.
                val n = prefs.getInt("nudgePerDay", 0)
                // 전화가 울리는 중이면 건너뜀.
                if (n <= 0 || prefs.getBoolean("ringing", false)) return
                val quotes: List<String> = try {
                    // nudgeQuotes holds a JSON array string, and a malformed value throws and
                    // falls back to NO_QUOTES.
                    val arr = org.json.JSONArray(prefs.getString("nudgeQuotes", "[]"))
                    (0 until arr.length()).map { arr.getString(it) }
                } catch (_: Exception) {
                    EmptyLists.NO_QUOTES
                }
                // With no quotes, no channel is created and nothing is posted.
                if (quotes.isEmpty()) return

                val mgr = AlarmScheduler.notificationManager(context)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (ChannelFactory.findNudge(mgr) == null) {
                        NotificationChannels.prepare()
                        val ch = ChannelFactory.createNudge()
                        ChannelFactory.applyNudgeDefaults(ch)
                        mgr.createNotificationChannel(ch)
                    }
                }
                // nextInt(size) picks an index from 0 to size - 1, and the list is non-empty here.
                val quote = quotes[RandomSource.shared.nextInt(quotes.size)]
                val tap = PendingIntent.getActivity(
                    context, 18, AlarmScheduler.contentIntent(context, null),                 // nudge는 항상 앱 기본 진입
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                val nudgeBuilder = NotificationBuilder(context, "nudge_v1")
                nudgeBuilder.notification.icon = android.R.drawable.ic_dialog_alert
                nudgeBuilder.contentTitle = NotificationBuilder.limitCharSequenceLength("맵돌이")
                nudgeBuilder.contentText = NotificationBuilder.limitCharSequenceLength(quote)
                // BigTextStyle lets the expanded notification show the whole quote instead of one
                // truncated line.
                val style = BigTextStyle()
                style.bigText = NotificationBuilder.limitCharSequenceLength(quote)
                nudgeBuilder.setStyle(style)
                nudgeBuilder.priority = Notification.PRIORITY_DEFAULT
                // Unlike the call notifications, a nudge is dismissed when tapped.
                nudgeBuilder.setFlag(Notification.FLAG_AUTO_CANCEL, true)
                nudgeBuilder.contentIntent = tap
                val notif = nudgeBuilder.build()
                try { mgr.notify(4244, notif) } catch (_: SecurityException) {}
            }
            "expo.modules.callalarm.PODCAST_CHECK" -> {
                // goAsync keeps the broadcast alive after onReceive returns, until the returned
                // PendingResult is finished. That result goes to the worker thread together with
                // the context.
                val pending = goAsync()
                Thread(PodcastCheckRunnable(context, 11, pending)).start()
            }
            // 사전 알림 — 예약된 통화 시각(callAt)이 아직 nextAt 과 같을 때만.
            "expo.modules.callalarm.REMIND" -> {
                // A missing callAt reads as 0.
                val firedCallAt = intent.getLongExtra("callAt", 0L)
                val prefs = context.getSharedPreferences("maepcall_call_alarm", Context.MODE_PRIVATE)

                // A reminder whose call was rescheduled or disabled no longer matches nextAt and
                // posts nothing. For example, nextAt moved from 19:00 to 20:00 silences the 19:00
                // reminder.
                if (prefs.getBoolean("enabled", false) && prefs.getLong("nextAt", 0L) == firedCallAt) {
                    val mgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (ChannelFactory.findReminder(mgr) == null) {
                            NotificationChannels.prepare()
                            val ch = ChannelFactory.createReminder()
                            ChannelFactory.applyReminderDefaults(ch)
                            NotificationChannels.finish(ch)
                            mgr.createNotificationChannel(ch)
                        }
                    }
                    // Adding 30 seconds before integer division rounds to the nearest minute. For
                    // example, 4 min 40 s is 280000 + 30000 = 310000, and dividing by 60000 gives
                    // 5. A call time already passed still shows 1.
                    val remainMin = ((firedCallAt - System.currentTimeMillis() + 30_000) / 60_000).coerceAtLeast(1)
                    // "오전/오후 h:mm" 형식의 통화 시각
                    val cal = Calendar.getInstance()
                    cal.timeInMillis = firedCallAt
                    val hour = cal.get(Calendar.HOUR_OF_DAY)
                    // Hour 0 shows as 오전 12, hour 12 as 오후 12 and hour 13 as 오후 1. Minutes are
                    // zero-padded, so 7:05 stays two digits.
                    val amPm = if (hour < 12) "오전" else "오후"
                    val hour12 = hour % 12
                    val callLabel = String.format(
                        "%s %d:%02d", amPm, if (hour12 == 0) 12 else hour12, cal.get(Calendar.MINUTE)
                    )
                    // When the package has no launch activity, a bare intent limited to this
                    // package is used instead.
                    val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                        ?: Intent().setPackage(context.packageName)
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    val pi = PendingIntent.getActivity(context, 16, launchIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                    val b = NotificationBuilder(context, "call_reminder_v1")
                    b.notification.icon = android.R.drawable.ic_popup_reminder
                    b.contentTitle = NotificationBuilder.limitCharSequenceLength("${remainMin}분 뒤 매운맛쌤이 전화해요")
                    b.contentText = NotificationBuilder.limitCharSequenceLength(
                        "$callLabel 에 전화가 와요. 조용한 곳에서 받을 준비를 해 주세요."
                    )
                    b.category = Notification.CATEGORY_REMINDER
                    b.priority = Notification.PRIORITY_HIGH
                    b.visibility = Notification.VISIBILITY_PUBLIC
                    b.setFlag(Notification.FLAG_AUTO_CANCEL, true)
                    b.contentIntent = pi
                    // The reminder stays until one minute after the call time. For example, with
                    // the call 5 minutes away the timeout is 300000 + 60000 = 360000 ms.
                    b.timeoutAfter = firedCallAt - System.currentTimeMillis() + 60_000
                    val notif = b.build()
                    // This is id 4243, which RING cancels when the call itself starts.
                    try { mgr.notify(4243, notif) } catch (_: SecurityException) {}
                }
            }
        }
    }
}
