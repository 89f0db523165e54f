/*
 * Writes the -D values into the provider's preferences, binds widget 1 to PrayerWidgetProvider and
 * sends one broadcast. It then drains the main looper and reads back the views, the notification
 * and the activity a tap starts. The prints come after the idle, so what they show is the
 * receiver's finished work and not a half-drawn state.
 */
package evroria.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: Robolectric hosts the widget, and this class does the home screen's and
 * the system's part. It stores the schedule given as -D values, places one widget, sends the
 * broadcast that -Daction names, prints what the widget and the notification show, and taps the
 * widget. Run it with {@code mvn -q test -Dtest=HomeScreen ...} as the README shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

    /**
     * Suffixes shared by the generated ids widget_prayer_box_*, widget_label_* and widget_time_*;
     * the order sets the row order of the printout.
     */
    private static final String[] PRAYERS = {"subuh", "zohor", "asar", "maghrib", "isyak"};

    @Test
    public void run() {
        Application context = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor prefs =
            context.getSharedPreferences(PrayerWidgetProvider.PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Only keys given on the command line are stored, so any time left out is whatever the
        // provider falls back to when a key is absent.
        for (String key : new String[] {"zoneName", "subuh", "zohor", "asar", "maghrib", "isyak"}) {
            if (System.getProperty(key) != null) prefs.putString(key, System.getProperty(key));
        }
        if (System.getProperty("lockscreenNotifEnabled") != null) {
            // Boolean.getBoolean reads the named system property and is true only for "true" in
            // any case, so -DlockscreenNotifEnabled=yes stores false.
            prefs.putBoolean("lockscreenNotifEnabled", Boolean.getBoolean("lockscreenNotifEnabled"));
        }
        // commit writes synchronously, so the preferences are on disk before the broadcast below
        // makes the provider read them.
        prefs.commit();

        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        int widgetId = 1;
        // Binding makes the shadow AppWidgetManager treat id 1 as a placed PrayerWidgetProvider
        // widget, so an update drawn for that id can be fetched with getViewFor.
        shadowOf(widgets).bindAppWidgetId(widgetId, new ComponentName(context, PrayerWidgetProvider.class));

        // With no -Daction the run behaves like a routine widget update.
        String action = System.getProperty("action", AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        context.sendBroadcast(new Intent(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
        // Runs everything queued on the main looper, including the receiver's onReceive, so the
        // widget and the notification exist by the next line.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Broadcast: " + action);

        // Null means the provider never pushed views for widget 1 during this broadcast.
        View widget = shadowOf(widgets).getViewFor(widgetId);
        if (widget == null) {
            System.out.println("Widget: not drawn");
        } else {
            System.out.println("Widget:");
            System.out.println("  zone:        " + text(widget, R.id.widget_zone_name));
            System.out.println("  date:        " + text(widget, R.id.widget_date_text));
            System.out.println("  next prayer: " + text(widget, R.id.widget_next_prayer_name)
                + " " + text(widget, R.id.widget_next_prayer_time));
            // A visible chronometer means a live countdown with its prefix; otherwise the provider
            // put its words in the plain countdown text view.
            boolean counting = widget.findViewById(R.id.widget_chronometer).getVisibility() == View.VISIBLE;
            System.out.println("  countdown:   " + (counting
                ? text(widget, R.id.widget_countdown_prefix) + " " + text(widget, R.id.widget_chronometer)
                : text(widget, R.id.widget_countdown_text)));
            for (String prayer : PRAYERS) {
                View box = widget.findViewById(id("widget_prayer_box_" + prayer));
                // The highlight is found by comparing the box background's source drawable
                // resource with widget_pill_active, the same check the unit tests use.
                boolean active = shadowOf(box.getBackground()).getCreatedFromResId() == R.drawable.widget_pill_active;
                // %-8s and %-6s pad the label and time into columns, for example "Zohor    13:15
                // <- highlighted".
                System.out.println(String.format("  %-8s %-6s%s", text(widget, id("widget_label_" + prayer)),
                    text(widget, id("widget_time_" + prayer)), active ? "  <- highlighted" : ""));
            }
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(PrayerWidgetProvider.NOTIF_ID);
        if (notification == null) {
            System.out.println("Notification: none posted");
        } else {
            System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
            // Each newline in the big text is followed by two spaces, so its lines stay indented
            // under the title.
            System.out.println("  " + notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)
                .toString().replace("\n", "\n  "));
        }

        if (widget != null) {
            // The tap is replayed only on a drawn widget, and whatever click intent the provider
            // set on widget_root is fired through Robolectric.
            widget.findViewById(R.id.widget_root).performClick();
            // getNextStartedActivity returns null when the click started no activity, which prints
            // "nothing".
            Intent started = shadowOf(context).getNextStartedActivity();
            System.out.println("Tap on the widget starts: "
                + (started == null ? "nothing" : started.getComponent().getClassName()));
        }
    }

    private static int id(String name) {
        try {
            // Looks up the generated R.id constant by name at run time, so "widget_time_" + "asar"
            // gives the same int as R.id.widget_time_asar.
            return R.id.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            // An unknown name ends the run with the missing field name in the exception message.
            throw new IllegalArgumentException(name, e);
        }
    }

    private static String text(View root, int id) {
        // Throws ClassCastException or NullPointerException if the id is not a TextView inside
        // root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
