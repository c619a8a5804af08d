/*
 * Calls AlarmReceiver directly with the intent of the scheduled alarm and checks three cases. With
 * Home visible, Home reloads. With Home gone, a post whose id is missing from the saved "ids" list
 * is announced once. A reminder starting before the next alarm is announced and opens LiveTV. The
 * default time zone is moved to set the wall clock and restored afterwards, because it is shared
 * by the whole JVM.
 */
package com.alvevik.cloudstvrwanda.reminder;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.ScreenTest;
import com.alvevik.cloudstvrwanda.activities.Home;
import com.alvevik.cloudstvrwanda.activities.LiveTV;
import com.alvevik.cloudstvrwanda.activities.Single;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AlarmReceiverTest extends ScreenTest {
    /**
     * JUnit makes a fresh instance for each test, so these are read anew each time.
     */
    Context app = RuntimeEnvironment.getApplication();
    SharedPreferences p = getDefaultSharedPreferences(app);

    /** The armed alarm goes off: its PendingIntent is delivered to the receiver. */
    void ring() {
        // Needs an alarm already scheduled, since get(0) throws on an empty list; each test builds
        // Home first.
        new AlarmReceiver().onReceive(app, shadowOf(shadowOf(app.getSystemService(AlarmManager.class))
                .getScheduledAlarms().get(0).operation).getSavedIntent());
    }

    List<Notification> shown() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void alarmWithHomeVisibleRefetches() throws Exception {
        Home home = buildActivity(Home.class).setup().get();
        ViewGroup content = home.findViewById(R.id.content);
        View progress = home.findViewById(R.id.progress);
        // Waiting for the progress view to hide as well means the first load has ended, so the
        // VISIBLE below can only come from the alarm.
        await(() -> content.getChildCount() > 0 && progress.getVisibility() == View.GONE);
        // Emptied so that the refill awaited below has to come from the alarm's reload.
        content.removeAllViews();
        ring();
        assertEquals(View.VISIBLE, progress.getVisibility());
        await(() -> content.getChildCount() > 0);
    }

    @Test
    public void alarmWithHomeGoneAnnouncesANewPostOnce() throws Exception {
        ActivityController<Home> c = buildActivity(Home.class).setup();
        ViewGroup content = c.get().findViewById(R.id.content);
        await(() -> content.getChildCount() > 0);
        c.pause().stop().destroy();
        // Destroying Home stores it as invisible, which is the case this test checks.
        assertEquals("invisible", p.getString("home_status", ""));
        // Drops id 8 so that post 8 looks new; \b stops a match inside a longer id such as 18.
        p.edit().putString("ids", p.getString("ids", "").replaceFirst("\\b8,", "")).commit();
        ring();
        await(() -> shown().size() > 0);
        assertEquals(1, shown().size());
        Notification n = shown().get(0);
        String title = "Umuganda Day Brings Neighbours Together";
        assertEquals(title, shadowOf(n).getContentTitle().toString());
        // The notification's saved intent must open post 8 in Single.
        Single s = buildActivity(Single.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        assertEquals("not", s.getIntent().getStringExtra("type"));
        assertEquals(title, ((TextView) s.findViewById(R.id.title)).getText().toString());

        // A stray id marks the saved ids, so the second answer's rewrite of them can be awaited.
        p.edit().putString("ids", p.getString("ids", "") + ",0").commit();
        app.getSystemService(NotificationManager.class).cancelAll();
        ring();
        // The wait also ends as soon as a notification appears, so a wrong announcement fails at
        // once instead of timing out.
        await(() -> !p.getString("ids", "").endsWith(",0") || shown().size() > 0);
        // Post 8 is back in the ids, so it is not announced a second time.
        assertEquals(0, shown().size());
    }

    /** Moves the default zone so that it is now hh:mm (the seconds as they are). */
    static void clock(int hh, int mm) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // floorMod keeps the offset within 0 to 1439 minutes, so it is always written with a plus
        // sign.
        int off = Math.floorMod((hh - utc.get(Calendar.HOUR_OF_DAY)) * 60 + mm - utc.get(Calendar.MINUTE), 1440);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", off / 60, off % 60)));
    }

    /** Saves a reminder the way TvGuide does, starting the given minutes from now; its "HH:mm". */
    String remind(String name, int minutes) {
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, minutes);
        // The day comes from the shifted time, so a reminder past midnight carries tomorrow's day.
        String time = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(soon.getTime()),
                day = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(soon.getTime()).toUpperCase(Locale.ENGLISH),
                key = time + "_" + day, all = p.getString("reminder", "");
        // Entries are joined with ", "; the first one goes in alone.
        p.edit().putString("reminder", all.isEmpty() ? key : all + ", " + key).putString(key + "_reminder_name", name)
                .putString(key + "_reminder_day", day).putString(key + "_reminder_time", time).commit();
        return time;
    }

    @Test
    public void reminderStartingBeforeTheNextAlarmIsAnnounced() throws Exception {
        buildActivity(Home.class).setup();
        TimeZone zone = TimeZone.getDefault();
        try {
            clock(12, 0);
            // Two minutes on lies well before the next alarm.
            String time = remind("Evening Show", 2);
            ring();
            Notification n = shown().get(0);
            assertEquals("Evening Show", shadowOf(n).getContentTitle().toString());
            assertEquals(time, shadowOf(n).getContentText().toString());
            // Tapping a reminder's notification opens LiveTV.
            assertEquals(LiveTV.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

            // 23:55: the next alarm, 15 minutes on, is tomorrow; so is a reminder 10 minutes on.
            p.edit().remove("reminder").commit();
            app.getSystemService(NotificationManager.class).cancelAll();
            clock(23, 55);
            time = remind("Late Film", 10);
            // Twenty minutes on is 00:15, after the next alarm, so it must not be announced yet.
            remind("Night Talk", 20);
            ring();
            assertEquals(1, shown().size());
            assertEquals("Late Film", shadowOf(shown().get(0)).getContentTitle().toString());
            assertEquals(time, shadowOf(shown().get(0)).getContentText().toString());
        } finally {
            // TimeZone.setDefault is JVM-wide; leaving it moved would shift the clock of every
            // later test.
            TimeZone.setDefault(zone);
        }
    }
}
