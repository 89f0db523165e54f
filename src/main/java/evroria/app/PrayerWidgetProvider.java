/*
 * Renders a home-screen widget and an ongoing lock-screen notification that both show today's five
 * prayer times, read from shared preferences, and count down to the next prayer. onUpdate and
 * onReceive (boot, package replacement, time or timezone change) both lead to updateAppWidget for
 * each widget id, then to one call of updateLockscreenNotification. Both paths read the same
 * preference keys with the same fallback times. Each picks the next prayer by comparing minutes
 * since midnight with each time in order, and builds a wall-clock target that drives a countdown
 * chronometer. Times are "H:MM" strings, and the parsing helpers fall back to defaults or to the
 * raw text when the input is malformed.
 */
package evroria.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Stateless provider; all state lives in the preferences file, and every helper is static so
 * callers without an instance can refresh the display.
 */
public class PrayerWidgetProvider extends AppWidgetProvider {

    /**
     * Preferences file read by both render paths; the keys it must hold are zoneName, subuh,
     * zohor, asar, maghrib, isyak and lockscreenNotifEnabled.
     */
    public static final String PREFS_NAME = "PrayerWidgetPrefs";
    /**
     * Channel used when building the notification and registered on API 26 and above; the id has
     * to match in both places.
     */
    public static final String NOTIF_CHANNEL_ID = "prayer_lockscreen_channel";
    /**
     * Fixed id, so each post replaces the previous notification and cancel removes it.
     */
    public static final int NOTIF_ID = 9001;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass runs first so standard widget broadcasts still reach onUpdate and the
        // other callbacks; the checks below only add extra refresh triggers.
        super.onReceive(context, intent);
        String action = intent != null ? intent.getAction() : null;
        // A null intent or action has already gone through the superclass, so there is nothing
        // more to do.
        if (action == null) return;
        // A reboot, reinstall, clock change or zone change makes the stored countdown base and
        // target time stale, so the widgets and the notification are rebuilt.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) ||
            Intent.ACTION_MY_PACKAGE_REPLACED.equals(action) ||
            Intent.ACTION_TIME_CHANGED.equals(action) ||
            Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            updateAllWidgets(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Only the ids the framework passes are redrawn, but the notification is shared and is
        // refreshed once after the loop.
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
        updateLockscreenNotification(context);
    }

    public static void updateAllWidgets(Context context) {
        // Asks the manager for every widget instance bound to this provider, so it also covers
        // instances the framework did not list in a callback.
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName name = new ComponentName(context, PrayerWidgetProvider.class);
        int[] ids = mgr.getAppWidgetIds(name);
        // A null result skips the widget loop, but the notification is still refreshed.
        if (ids != null) {
            for (int id : ids) {
                updateAppWidget(context, mgr, id);
            }
        }
        updateLockscreenNotification(context);
    }

    /**
     * Builds a complete RemoteViews for one widget, with zone, date, next-prayer pill, countdown,
     * all five times and the highlight, and pushes it through the manager.
     */
    private static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Each default applies only when its key is missing; the parse calls below repeat the same
        // hour and minute values so a malformed stored string falls back to the same time.
        String zoneName = prefs.getString("zoneName", "Kuala Lumpur (WLY01)");
        String subuh = prefs.getString("subuh", "05:58");
        String zohor = prefs.getString("zohor", "13:15");
        String asar = prefs.getString("asar", "16:32");
        String maghrib = prefs.getString("maghrib", "19:22");
        String isyak = prefs.getString("isyak", "20:34");

        // Current Date
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, d MMM", new Locale("ms", "MY"));
        // The Malay locale makes day and month names come out in Malay, in the form weekday, day
        // and abbreviated month.
        String dateStr = dateFormat.format(new Date());

        // Determine next prayer
        Calendar cal = Calendar.getInstance();
        // Minutes since local midnight, for example 14:05 gives 14*60+5 = 845.
        int currentMins = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);

        int subMins = parseTimeToMinutes(subuh, 5, 58);
        int zhrMins = parseTimeToMinutes(zohor, 13, 15);
        int asrMins = parseTimeToMinutes(asar, 16, 32);
        int mgbMins = parseTimeToMinutes(maghrib, 19, 22);
        int ishMins = parseTimeToMinutes(isyak, 20, 34);

        String nextPrayerTime;
        String nextPrayerName;
        int nextHour;
        int nextMin;
        boolean isTomorrow = false;
        // The highlighted pill is the upcoming prayer, not the one whose time has most recently
        // passed.
        String activePrayerKey = "subuh";

        // The first prayer strictly later than now wins, which assumes the five times are stored
        // in ascending order. Example: at 845 (14:05), 845 is not below 795 (Zohor) but is below
        // 992 (Asar), so ASAR is chosen. At exactly 13:15, Zohor is skipped because the comparison
        // is strict.
        if (currentMins < subMins) {
            nextPrayerName = "SUBUH";
            nextPrayerTime = formatTo12Hour(subuh);
            nextHour = parseHour(subuh, 5);
            nextMin = parseMin(subuh, 58);
            activePrayerKey = "subuh";
        } else if (currentMins < zhrMins) {
            nextPrayerName = "ZOHOR";
            nextPrayerTime = formatTo12Hour(zohor);
            nextHour = parseHour(zohor, 13);
            nextMin = parseMin(zohor, 15);
            activePrayerKey = "zohor";
        } else if (currentMins < asrMins) {
            nextPrayerName = "ASAR";
            nextPrayerTime = formatTo12Hour(asar);
            nextHour = parseHour(asar, 16);
            nextMin = parseMin(asar, 32);
            activePrayerKey = "asar";
        } else if (currentMins < mgbMins) {
            nextPrayerName = "MAGHRIB";
            nextPrayerTime = formatTo12Hour(maghrib);
            nextHour = parseHour(maghrib, 19);
            nextMin = parseMin(maghrib, 22);
            activePrayerKey = "maghrib";
        } else if (currentMins < ishMins) {
            nextPrayerName = "ISYAK";
            nextPrayerTime = formatTo12Hour(isyak);
            nextHour = parseHour(isyak, 20);
            nextMin = parseMin(isyak, 34);
            activePrayerKey = "isyak";
        } else {
            // Next prayer is Subuh tomorrow
            nextPrayerName = "SUBUH (ESOK)";
            // After Isyak the target is tomorrow's Subuh; isTomorrow moves the target date forward
            // by a day.
            nextPrayerTime = formatTo12Hour(subuh);
            nextHour = parseHour(subuh, 5);
            nextMin = parseMin(subuh, 58);
            isTomorrow = true;
            activePrayerKey = "subuh";
        }

        // Calculate countdown target timestamp
        Calendar targetCal = Calendar.getInstance();
        // The target starts as today's date with the hour and minute replaced and seconds zeroed,
        // so the countdown ends exactly on the prayer minute.
        targetCal.set(Calendar.HOUR_OF_DAY, nextHour);
        targetCal.set(Calendar.MINUTE, nextMin);
        targetCal.set(Calendar.SECOND, 0);
        targetCal.set(Calendar.MILLISECOND, 0);
        if (isTomorrow) {
            // Adding to DAY_OF_YEAR lets Calendar carry over month and year ends.
            targetCal.add(Calendar.DAY_OF_YEAR, 1);
        }
        long targetTimeMillis = targetCal.getTimeInMillis();
        long currentTimeMillis = System.currentTimeMillis();
        // The chronometer runs on the elapsedRealtime timebase, so the wall-clock gap is added to
        // the current elapsedRealtime to get the base. A 30-minute gap gives a base of now +
        // 1,800,000 ms. A minute boundary can pass between the earlier cal read and this clock
        // read, so the gap can be zero or negative, which is handled below.
        long timeDiffMillis = targetTimeMillis - currentTimeMillis;

        // Convert diff to Chronometer base (SystemClock.elapsedRealtime format)
        long base = SystemClock.elapsedRealtime() + timeDiffMillis;

        // Prepare RemoteViews layout
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_prayer_schedule);

        // Set Headers
        views.setTextViewText(R.id.widget_zone_name, zoneName);
        views.setTextViewText(R.id.widget_date_text, dateStr);

        // Set Next Prayer Pill
        views.setTextViewText(R.id.widget_next_prayer_name, nextPrayerName);
        views.setTextViewText(R.id.widget_next_prayer_time, nextPrayerTime);

        // Handle countdown Chronometer
        if (timeDiffMillis <= 0) {
            // A target that has already passed would make the chronometer count into negative
            // values, so a fixed label replaces it and its prefix.
            views.setViewVisibility(R.id.widget_chronometer, android.view.View.GONE);
            views.setViewVisibility(R.id.widget_countdown_prefix, android.view.View.GONE);
            views.setViewVisibility(R.id.widget_countdown_text, android.view.View.VISIBLE);
            views.setTextViewText(R.id.widget_countdown_text, "Masuk Waktu");
        } else {
            views.setViewVisibility(R.id.widget_chronometer, android.view.View.VISIBLE);
            views.setViewVisibility(R.id.widget_countdown_prefix, android.view.View.VISIBLE);
            views.setViewVisibility(R.id.widget_countdown_text, android.view.View.GONE);
            // Count-down mode is set before the chronometer starts, so it shows base minus now. A
            // null format means the default time display.
            views.setChronometerCountDown(R.id.widget_chronometer, true);
            views.setChronometer(R.id.widget_chronometer, base, null, true);
        }

        // Set textual time labels (Subuh, Zohor, etc.)
        views.setTextViewText(R.id.widget_time_subuh, formatTimeClean(subuh));
        // Drops the leading zero, so "05:58" shows as 5:58; malformed text is shown as stored.
        views.setTextViewText(R.id.widget_time_zohor, formatTimeClean(zohor));
        views.setTextViewText(R.id.widget_time_asar, formatTimeClean(asar));
        views.setTextViewText(R.id.widget_time_maghrib, formatTimeClean(maghrib));
        views.setTextViewText(R.id.widget_time_isyak, formatTimeClean(isyak));

        // Reset pills highlight style
        resetPrayerPills(views);

        // Highlight active/next prayer pill
        highlightActivePill(views, activePrayerKey);

        // Setup Click Intent to open app
        Intent launchIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context. FLAG_IMMUTABLE
        // keeps the intent from being changed by the host. Request code 0 matches the
        // notification's, so both resolve to the same PendingIntent, and UPDATE_CURRENT refreshes
        // its extras.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(
            context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // The handler is attached to the root view, so a tap anywhere on the widget opens the app.
        views.setOnClickPendingIntent(R.id.widget_root, pendingIntent);

        // Update widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * The whole body sits in a try whose catch ignores every exception, so a notification failure
     * never interrupts the widget refresh that calls this method. The notification is on unless
     * the preference is explicitly false.
     */
    public static void updateLockscreenNotification(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            boolean enabled = prefs.getBoolean("lockscreenNotifEnabled", true);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Without the system service, nothing is posted or cancelled.
            if (manager == null) return;

            if (!enabled) {
                // Turning the preference off removes an already-posted notification; it does not
                // only skip posting.
                manager.cancel(NOTIF_ID);
                return;
            }

            // Create Notification Channel for Android 8.0 (API 26) and up
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Registering the channel on every call is allowed. For an existing id, Android
                // updates only the name and description, and importance, sound and lockscreen
                // visibility keep the values from the first creation.
                NotificationChannel channel = new NotificationChannel(
                    NOTIF_CHANNEL_ID,
                    "Paparan Skrin Kunci & Notifikasi Waktu Evroria",
                    NotificationManager.IMPORTANCE_LOW // Low importance so it's silent and non-intrusive
                );
                channel.setDescription("Paparan waktu evroria berterusan pada Skrin Kunci (Lock Screen) dan bar status telefon");
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC); // Visible on lock screen
                channel.enableVibration(false);
                channel.setSound(null, null); // Silent
                manager.createNotificationChannel(channel);
            }

            // These keys and fallbacks must stay in step with updateAppWidget, or the widget and
            // the notification could name different next prayers.
            String zoneName = prefs.getString("zoneName", "Kuala Lumpur (WLY01)");
            String subuh = prefs.getString("subuh", "05:58");
            String zohor = prefs.getString("zohor", "13:15");
            String asar = prefs.getString("asar", "16:32");
            String maghrib = prefs.getString("maghrib", "19:22");
            String isyak = prefs.getString("isyak", "20:34");

            Calendar cal = Calendar.getInstance();
            int currentMins = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);

            int subMins = parseTimeToMinutes(subuh, 5, 58);
            int zhrMins = parseTimeToMinutes(zohor, 13, 15);
            int asrMins = parseTimeToMinutes(asar, 16, 32);
            int mgbMins = parseTimeToMinutes(maghrib, 19, 22);
            int ishMins = parseTimeToMinutes(isyak, 20, 34);

            String nextPrayerName;
            String nextPrayerTime;
            int nextHour, nextMin;
            int minsUntil;
            boolean isTomorrow = false;

            // Same selection chain as the widget, and it also records the minutes remaining for
            // the text label.
            if (currentMins < subMins) {
                nextPrayerName = "SUBUH";
                nextPrayerTime = formatTo12Hour(subuh);
                nextHour = parseHour(subuh, 5);
                nextMin = parseMin(subuh, 58);
                minsUntil = subMins - currentMins;
            } else if (currentMins < zhrMins) {
                nextPrayerName = "ZOHOR";
                nextPrayerTime = formatTo12Hour(zohor);
                nextHour = parseHour(zohor, 13);
                nextMin = parseMin(zohor, 15);
                minsUntil = zhrMins - currentMins;
            } else if (currentMins < asrMins) {
                nextPrayerName = "ASAR";
                nextPrayerTime = formatTo12Hour(asar);
                nextHour = parseHour(asar, 16);
                nextMin = parseMin(asar, 32);
                minsUntil = asrMins - currentMins;
            } else if (currentMins < mgbMins) {
                nextPrayerName = "MAGHRIB";
                nextPrayerTime = formatTo12Hour(maghrib);
                nextHour = parseHour(maghrib, 19);
                nextMin = parseMin(maghrib, 22);
                minsUntil = mgbMins - currentMins;
            } else if (currentMins < ishMins) {
                nextPrayerName = "ISYAK";
                nextPrayerTime = formatTo12Hour(isyak);
                nextHour = parseHour(isyak, 20);
                nextMin = parseMin(isyak, 34);
                minsUntil = ishMins - currentMins;
            } else {
                nextPrayerName = "SUBUH (ESOK)";
                nextPrayerTime = formatTo12Hour(subuh);
                nextHour = parseHour(subuh, 5);
                nextMin = parseMin(subuh, 58);
                isTomorrow = true;
                // The remaining minutes wrap past midnight. At 21:00 (1260) with Subuh at 358, the
                // result is 358 + (1440 - 1260) = 538, which is 8 hours 58 minutes.
                minsUntil = (subMins + (24 * 60 - currentMins));
            }

            // Target time of the next prayer, used for the native countdown timer
            Calendar targetCal = Calendar.getInstance();
            targetCal.set(Calendar.HOUR_OF_DAY, nextHour);
            targetCal.set(Calendar.MINUTE, nextMin);
            targetCal.set(Calendar.SECOND, 0);
            targetCal.set(Calendar.MILLISECOND, 0);
            if (isTomorrow) {
                targetCal.add(Calendar.DAY_OF_YEAR, 1);
            }

            String waktuLagiText;
            if (minsUntil <= 0) {
                waktuLagiText = "Sedang Masuk Waktu";
            } else if (minsUntil < 60) {
                waktuLagiText = "Lagi " + minsUntil + "m";
            } else {
                // Splits into hours and minutes: 45 gives "Lagi 45m", 120 gives "Lagi 2j", and 135
                // gives "Lagi 2j 15m". The text is fixed when built and changes only on the next
                // refresh.
                int h = minsUntil / 60;
                int m = minsUntil % 60;
                waktuLagiText = m > 0 ? "Lagi " + h + "j " + m + "m" : "Lagi " + h + "j";
            }

            // Prepare intent to open app
            Intent launchIntent = new Intent(context, MainActivity.class);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            // The title combines the prayer name, its 12-hour time and the static remaining-time
            // text.
            String titleText = "🕌 " + nextPrayerName + " " + nextPrayerTime + " (" + waktuLagiText + ")";
            String contentText = "📍 " + zoneName;

            // Formats summary schedule list
            String summaryTimes = "Subuh " + formatTimeClean(subuh) +
                "  •  Zohor " + formatTimeClean(zohor) +
                "  •  Asar " + formatTimeClean(asar) +
                "  •  Maghrib " + formatTimeClean(maghrib) +
                "  •  Isyak " + formatTimeClean(isyak);

            // setWhen with the target time plus a count-down chronometer gives a live timer that
            // keeps ticking between refreshes, unlike the fixed text in the title. Ongoing plus
            // low priority keeps the notification pinned and quiet.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIF_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(titleText)
                .setContentText(contentText)
                .setSubText(zoneName)
                .setStyle(new NotificationCompat.BigTextStyle()
                    .setBigContentTitle(titleText)
                    .bigText("⏱️ Baki masa: " + waktuLagiText + " sehingga waktu " + nextPrayerName +
                             "\n\n📅 Jadual Hari Ini:\n" + summaryTimes +
                             "\n\n📍 " + zoneName)
                    .setSummaryText("evroria.app"))
                .setOngoing(true) // Stick firmly down
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .setContentIntent(pendingIntent)
                .setShowWhen(true)
                .setWhen(targetCal.getTimeInMillis())
                .setUsesChronometer(true)
                .setChronometerCountDown(true);

            // Posting under the fixed id replaces the existing notification instead of adding
            // another.
            manager.notify(NOTIF_ID, builder.build());

        } catch (Exception e) {
            // Notification update is best-effort; failures are ignored
        }
    }

    /**
     * Puts all five pills back to the normal style before highlightActivePill overrides one of
     * them. Without this, the order of calls would leave no defined style on the other four.
     */
    private static void resetPrayerPills(RemoteViews views) {
        views.setInt(R.id.widget_prayer_box_subuh, "setBackgroundResource", R.drawable.widget_pill_normal);
        views.setTextColor(R.id.widget_label_subuh, 0xFF9CA3AF);
        views.setTextColor(R.id.widget_time_subuh, 0xFFFFFFFF);

        views.setInt(R.id.widget_prayer_box_zohor, "setBackgroundResource", R.drawable.widget_pill_normal);
        views.setTextColor(R.id.widget_label_zohor, 0xFF9CA3AF);
        views.setTextColor(R.id.widget_time_zohor, 0xFFFFFFFF);

        views.setInt(R.id.widget_prayer_box_asar, "setBackgroundResource", R.drawable.widget_pill_normal);
        views.setTextColor(R.id.widget_label_asar, 0xFF9CA3AF);
        views.setTextColor(R.id.widget_time_asar, 0xFFFFFFFF);

        views.setInt(R.id.widget_prayer_box_maghrib, "setBackgroundResource", R.drawable.widget_pill_normal);
        views.setTextColor(R.id.widget_label_maghrib, 0xFF9CA3AF);
        views.setTextColor(R.id.widget_time_maghrib, 0xFFFFFFFF);

        views.setInt(R.id.widget_prayer_box_isyak, "setBackgroundResource", R.drawable.widget_pill_normal);
        views.setTextColor(R.id.widget_label_isyak, 0xFF9CA3AF);
        views.setTextColor(R.id.widget_time_isyak, 0xFFFFFFFF);
    }

    /**
     * The ids start at Subuh, so the key "subuh" or any key that is not recognised highlights the
     * Subuh pill. The same text color is applied to both the label and the time.
     */
    private static void highlightActivePill(RemoteViews views, String key) {
        int layoutId = R.id.widget_prayer_box_subuh;
        int labelId = R.id.widget_label_subuh;
        int timeId = R.id.widget_time_subuh;

        if ("zohor".equals(key)) {
            layoutId = R.id.widget_prayer_box_zohor;
            labelId = R.id.widget_label_zohor;
            timeId = R.id.widget_time_zohor;
        } else if ("asar".equals(key)) {
            layoutId = R.id.widget_prayer_box_asar;
            labelId = R.id.widget_label_asar;
            timeId = R.id.widget_time_asar;
        } else if ("maghrib".equals(key)) {
            layoutId = R.id.widget_prayer_box_maghrib;
            labelId = R.id.widget_label_maghrib;
            timeId = R.id.widget_time_maghrib;
        } else if ("isyak".equals(key)) {
            layoutId = R.id.widget_prayer_box_isyak;
            labelId = R.id.widget_label_isyak;
            timeId = R.id.widget_time_isyak;
        }

        // RemoteViews cannot call setBackgroundResource directly, so setInt invokes it by method
        // name on the remote view.
        views.setInt(layoutId, "setBackgroundResource", R.drawable.widget_pill_active);
        views.setTextColor(labelId, 0xFF064E3B);
        views.setTextColor(timeId, 0xFF064E3B);
    }

    /**
     * Turns "H:MM" into minutes since midnight, for example "13:15" gives 795. A null string, a
     * missing colon (index error) or non-numeric parts fall back to defH*60+defM. Values are not
     * range-checked, so "25:99" gives 1599.
     */
    private static int parseTimeToMinutes(String t, int defH, int defM) {
        try {
            String[] p = t.trim().split(":");
            int h = Integer.parseInt(p[0]);
            int m = Integer.parseInt(p[1]);
            return h * 60 + m;
        } catch (Exception e) {
            return defH * 60 + defM;
        }
    }

    /**
     * Takes the text before the first colon; any parse failure returns def.
     */
    private static int parseHour(String t, int def) {
        try {
            return Integer.parseInt(t.trim().split(":")[0]);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Takes the text after the first colon; a string with no colon fails the index and returns
     * def.
     */
    private static int parseMin(String t, int def) {
        try {
            return Integer.parseInt(t.trim().split(":")[1]);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Normalises the display to "H:MM" without a leading zero, so "05:08" gives "5:08". On failure
     * the input comes back unchanged.
     */
    private static String formatTimeClean(String t) {
        try {
            String[] p = t.trim().split(":");
            return String.format(Locale.US, "%d:%02d", Integer.parseInt(p[0]), Integer.parseInt(p[1]));
        } catch (Exception e) {
            return t;
        }
    }

    /**
     * Converts 24-hour time to 12-hour: "13:15" gives "1:15 PM", "00:30" gives "12:30 AM" and
     * "12:00" gives "12:00 PM", because an hour of 0 after the modulo becomes 12. On failure the
     * input comes back unchanged.
     */
    private static String formatTo12Hour(String t) {
        try {
            String[] p = t.trim().split(":");
            int h = Integer.parseInt(p[0]);
            int m = Integer.parseInt(p[1]);
            String ampm = h >= 12 ? "PM" : "AM";
            h = h % 12;
            if (h == 0) h = 12;
            return String.format(Locale.US, "%d:%02d %s", h, m, ampm);
        } catch (Exception e) {
            return t;
        }
    }
}
