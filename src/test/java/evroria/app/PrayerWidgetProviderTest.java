/*
 * Checks PrayerWidgetProvider under Robolectric by storing prayer times, making the local clock
 * read a chosen time, sending widget broadcasts and then inspecting the drawn widget and the
 * posted notification. setLocalTime moves the JVM's default time zone, so the provider and
 * secondsUntil see the same shifted local time, and restoreZone puts the zone back after each
 * test. Times that no test stores are expected to come from the provider's own defaults. Countdown
 * values are compared against the real clock with a three-second tolerance.
 */
package evroria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PrayerWidgetProviderTest {

    /**
     * The index order here matches BOXES, LABELS and TIMES, and assertHighlighted's active
     * argument indexes all four, so 1 means zohor.
     */
    private static final String[] KEYS = {"subuh", "zohor", "asar", "maghrib", "isyak"};
    private static final int[] BOXES = {R.id.widget_prayer_box_subuh, R.id.widget_prayer_box_zohor,
        R.id.widget_prayer_box_asar, R.id.widget_prayer_box_maghrib, R.id.widget_prayer_box_isyak};
    private static final int[] LABELS = {R.id.widget_label_subuh, R.id.widget_label_zohor,
        R.id.widget_label_asar, R.id.widget_label_maghrib, R.id.widget_label_isyak};
    private static final int[] TIMES = {R.id.widget_time_subuh, R.id.widget_time_zohor,
        R.id.widget_time_asar, R.id.widget_time_maghrib, R.id.widget_time_isyak};

    private final Application context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(context);
    /**
     * JUnit builds a new instance per test, so this captures the zone before that test's
     * setLocalTime changes it.
     */
    private final TimeZone savedZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Without this, a shifted default zone would leak into later tests and any other code in
        // the same JVM.
        TimeZone.setDefault(savedZone);
    }

    /** Makes the local time hour:minute by choosing a UTC offset, with five seconds or more left in the minute. */
    private static void setLocalTime(int hour, int minute) throws InterruptedException {
        while (System.currentTimeMillis() % 60000 > 55000) Thread.sleep(100);
        // Current minute of the UTC day, 0 to 1439, since epoch milliseconds carry no zone.
        long utcMinutes = System.currentTimeMillis() / 60000 % 1440;
        // The needed offset is wrapped into -720..719 minutes: target 10:00 (600) at UTC 02:30
        // (150) gives floorMod(1170, 1440) - 720 = 450, which is GMT+07:30. Target 22:00 (1320) at
        // UTC 01:00 (60) gives floorMod(1980, 1440) - 720 = -180, which is GMT-03:00, still 22:00
        // on the previous local day.
        int offset = (int) Math.floorMod(hour * 60 + minute - utcMinutes + 720, 1440) - 720;
        int abs = Math.abs(offset);
        // Custom GMT±hh:mm ids are parsed by TimeZone.getTimeZone, and Locale.US keeps the digits
        // ASCII.
        TimeZone.setDefault(TimeZone.getTimeZone(
            String.format(Locale.US, "GMT%s%02d:%02d", offset < 0 ? "-" : "+", abs / 60, abs % 60)));
    }

    private void store(String key, String value) {
        // commit rather than apply makes the value visible before the next broadcast is handled.
        context.getSharedPreferences(PrayerWidgetProvider.PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(key, value).commit();
    }

    private int placeWidget(int id) {
        shadowOf(widgets).bindAppWidgetId(id, new ComponentName(context, PrayerWidgetProvider.class));
        return id;
    }

    private void broadcast(String action, int... ids) {
        // Called with no ids, the extra is an empty array, as the system-broadcast test does for
        // actions that carry no widget ids.
        Intent intent = new Intent(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
        // Draining the main looper makes the receiver run before the caller inspects views or
        // notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Places widget 1, sets the local time and sends APPWIDGET_UPDATE; returns the widget's view. */
    private View updateAt(int hour, int minute) throws InterruptedException {
        setLocalTime(hour, minute);
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, placeWidget(1));
        return widget(1);
    }

    private View widget(int id) {
        // Returns the view last pushed to the shadow manager for this id, or null if none was.
        return shadowOf(widgets).getViewFor(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(PrayerWidgetProvider.NOTIF_ID);
    }

    /** Seconds shown by a "[H:]MM:SS" countdown. */
    private static long shownSeconds(View root) {
        long seconds = 0;
        for (String part : text(root, R.id.widget_chronometer).split(":")) {
            // Each field shifts the total up by 60: "1:15:00" gives 1, then 75, then 4500 seconds.
            seconds = seconds * 60 + Long.parseLong(part);
        }
        return seconds;
    }

    private static long secondsUntil(int hour, int minute, int daysAhead) {
        // Calendar.getInstance uses the default zone that setLocalTime set, so the hour and minute
        // are read as the widget's local time.
        Calendar target = Calendar.getInstance();
        target.set(Calendar.HOUR_OF_DAY, hour);
        target.set(Calendar.MINUTE, minute);
        target.set(Calendar.SECOND, 0);
        target.set(Calendar.MILLISECOND, 0);
        // daysAhead 1 moves the target to tomorrow, for a prayer that has already passed today.
        target.add(Calendar.DAY_OF_YEAR, daysAhead);
        // Integer division truncates toward zero, which the callers' three-second tolerance
        // absorbs.
        return (target.getTimeInMillis() - System.currentTimeMillis()) / 1000;
    }

    private static void assertHighlighted(View root, int active) {
        for (int i = 0; i < KEYS.length; i++) {
            // The active label is expected in the dark green ARGB value and every other label in
            // the grey one, checked for all five prayers.
            int color = i == active ? 0xFF064E3B : 0xFF9CA3AF;
            int pill = i == active ? R.drawable.widget_pill_active : R.drawable.widget_pill_normal;
            assertEquals(KEYS[i], color, ((TextView) root.findViewById(LABELS[i])).getCurrentTextColor());
            // The pill is identified by the drawable resource its background was created from, not
            // by its color.
            assertEquals(KEYS[i], pill, shadowOf(root.findViewById(BOXES[i]).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void updateShowsZoneDateNextPrayerCountdownAndTimes() throws Exception {
        store("zoneName", "Johor (JHR02)");
        store("subuh", "05:40");
        View root = updateAt(10, 0);
        assertEquals("Johor (JHR02)", text(root, R.id.widget_zone_name));
        // The date is compared with the Malay long weekday and short month for today in the
        // shifted zone, so it follows the same clock as the widget.
        assertEquals(new SimpleDateFormat("EEEE, d MMM", new Locale("ms", "MY")).format(new Date()),
            text(root, R.id.widget_date_text));
        assertEquals("ZOHOR", text(root, R.id.widget_next_prayer_name));
        // 13:15 is the zohor time expected when none is stored, shown on the twelve-hour clock.
        assertEquals("1:15 PM", text(root, R.id.widget_next_prayer_time));
        assertEquals(View.VISIBLE, root.findViewById(R.id.widget_countdown_prefix).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.widget_chronometer).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.widget_countdown_text).getVisibility());
        // At 10:00 the countdown must be close to 3h15m, that is 11700 seconds.
        assertEquals(secondsUntil(13, 15, 0), shownSeconds(root), 3);
        // The stored 05:40 loses its leading zero, and the other four are the fallback times.
        String[] shown = {"5:40", "13:15", "16:32", "19:22", "20:34"};
        for (int i = 0; i < KEYS.length; i++) {
            assertEquals(KEYS[i], shown[i], text(root, TIMES[i]));
        }
        assertHighlighted(root, 1);
    }

    @Test
    public void afterIsyakCountsDownToTomorrowsSubuh() throws Exception {
        View root = updateAt(22, 0);
        // At 22:00 isyak (20:34) has passed, so the next prayer is tomorrow's subuh, marked ESOK.
        assertEquals("SUBUH (ESOK)", text(root, R.id.widget_next_prayer_name));
        assertEquals("5:58 AM", text(root, R.id.widget_next_prayer_time));
        assertEquals(secondsUntil(5, 58, 1), shownSeconds(root), 3);
        assertHighlighted(root, 0);
        // 22:00 to 05:58 the next day is 7h58m, written with the Malay j and m units.
        assertEquals("🕌 SUBUH (ESOK) 5:58 AM (Lagi 7j 58m)",
            notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void updatePostsLockscreenNotificationAndCancelsItWhenDisabled() throws Exception {
        store("zoneName", "Johor (JHR02)");
        // Posting a notification here relies on the notification being enabled when the preference
        // is absent, since this test stores none.
        updateAt(15, 0);

        Notification n = notification();
        assertNotNull(n);
        Bundle extras = n.extras;
        // 15:00 to asar at 16:32 gives the "Lagi 1j 32m" part.
        assertEquals("🕌 ASAR 4:32 PM (Lagi 1j 32m)", extras.getString(Notification.EXTRA_TITLE));
        assertEquals("📍 Johor (JHR02)", extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().contains(
            "Subuh 5:58  •  Zohor 13:15  •  Asar 16:32  •  Maghrib 19:22  •  Isyak 20:34"));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The system chronometer counts down to n.when, which is expected to be asar's time.
        assertTrue(extras.getBoolean(Notification.EXTRA_CHRONOMETER_COUNT_DOWN));
        assertEquals(secondsUntil(16, 32, 0), (n.when - System.currentTimeMillis()) / 1000, 3);

        // Turning the flag off and updating again must remove the notification that the first
        // update posted.
        context.getSharedPreferences(PrayerWidgetProvider.PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean("lockscreenNotifEnabled", false).commit();
        updateAt(15, 0);
        assertNull(notification());
    }

    @Test
    public void systemBroadcastsAndUpdateAllWidgetsRedrawEveryWidgetAndTheNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PrayerWidgetProvider.updateAllWidgets(context);
        // A notification is expected even with no widget bound, before any id is placed.
        assertNotNull("no widget placed", notification());

        int[] ids = {placeWidget(1), placeWidget(2)};
        String[] actions = {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED,
            Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED, "updateAllWidgets"};
        for (String action : actions) {
            // A different zone name per action proves that each pass redrew from freshly read
            // preferences rather than leaving the previous pass's views.
            store("zoneName", action);
            // Cancelling first means the notification checked below must have been posted by this
            // pass.
            manager.cancelAll();
            if (action.equals("updateAllWidgets")) {
                PrayerWidgetProvider.updateAllWidgets(context);
            } else {
                broadcast(action);
            }
            for (int id : ids) {
                // Both bound widgets must show the new name, so each action has to redraw every id
                // and not only the ones in an extra.
                assertEquals(action, action, text(widget(id), R.id.widget_zone_name));
            }
            assertEquals(action, "📍 " + action, notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
    }

    @Test
    public void malformedTimeFallsBackToDefaultAndIsShownAsStored() throws Exception {
        // "abc" is not a time, so the countdown must fall back to the default 13:15 while the
        // label shows the text as stored.
        store("zohor", "abc");
        View root = updateAt(10, 0);
        assertEquals("ZOHOR", text(root, R.id.widget_next_prayer_name));
        assertEquals("abc", text(root, R.id.widget_next_prayer_time));
        assertEquals("abc", text(root, R.id.widget_time_zohor));
        assertEquals(secondsUntil(13, 15, 0), shownSeconds(root), 3);
        // The countdown still counts to 13:15: from 10:00 that is 3j 15m.
        assertEquals("🕌 ZOHOR abc (Lagi 3j 15m)", notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void notificationWordsTheCountdownAndWidgetUsesTwelveHourClock() throws Exception {
        updateAt(13, 0);
        // Under one hour the hour part is dropped, and below the minutes part is dropped when it
        // is zero.
        assertEquals("🕌 ZOHOR 1:15 PM (Lagi 15m)", notification().extras.getString(Notification.EXTRA_TITLE));
        updateAt(12, 15);
        assertEquals("🕌 ZOHOR 1:15 PM (Lagi 1j)", notification().extras.getString(Notification.EXTRA_TITLE));

        // "0:30" and "12:05" probe the twelve-hour edges: hour 0 must show as 12 AM and hour 12 as
        // 12 PM.
        store("subuh", "0:30");
        store("zohor", "12:05");
        assertEquals("12:30 AM", text(updateAt(0, 10), R.id.widget_next_prayer_time));
        // At 11:00 subuh 0:30 has passed, so zohor at 12:05 is next.
        assertEquals("12:05 PM", text(updateAt(11, 0), R.id.widget_next_prayer_time));
    }

    @Test
    public void tappingTheWidgetOpensMainActivity() throws Exception {
        // The click fires the pending intent set on widget_root, which Robolectric records as a
        // started activity.
        updateAt(10, 0).findViewById(R.id.widget_root).performClick();

        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // Masking allows extra flags but requires both NEW_TASK and CLEAR_TOP to be set.
        assertEquals(flags, started.getFlags() & flags);

        // Starting the activity from the captured intent checks that it launches and inflates its
        // layout.
        Activity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first view of the content layout is expected to be a TextView showing the app_name
        // string.
        assertEquals(activity.getString(R.string.app_name), ((TextView) content.getChildAt(0)).getText().toString());
    }
}
