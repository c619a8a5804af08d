/*
 * Tests the seven-day TV guide: each day button lists that day's four shows with a Remind me
 * button, a pull-to-refresh rebuilds the day buttons without doubling them, and a reminder is
 * saved once with a toast, while a second tap only says it is already set. Under a French locale
 * the tapped day's shows still carry English day names.
 */
package com.alvevik.cloudstvrwanda.activities;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.widget.TextView;

import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.ScreenTest;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class TvGuideTest extends ScreenTest {
    /**
     * English name of the day i days after today.
     */
    static String day(int i) {
        return LocalDate.now().plusDays(i).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void daysRefreshAndReminder() throws Exception {
        TvGuide g = open(buildActivity(Home.class).setup().get(), "TV Guide", TvGuide.class);
        await(() -> texts(g.content).contains(day(0) + " Morning News"));
        for (int i = 0; i < 7; i++) {
            // Button i is today plus i days.
            g.time_line.getChildAt(i).performClick();
            String d = day(i), r = "Remind me";
            assertEquals(asList("06:00", d + " Morning News", r, "12:00", d + " Midday Magazine", r,
                    "18:00", d + " Evening Show", r, "23:59", d + " Late Night News", r), texts(g.content));
        }

        // The user's pull: the layout calls its listener; the bar's spinner runs a second, then the fetch.
        View first = g.time_line.getChildAt(0);
        ((OnRefreshListener) getField(g.titleBar.mSwipe, "mListener")).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Done once the first button has been replaced, or once buttons were added instead, which
        // the next line rejects.
        await(() -> g.time_line.getChildAt(0) != first || g.time_line.getChildCount() > 7);
        assertEquals(7, g.time_line.getChildCount());

        // Keys are "time_DAY", with DAY in upper-case English.
        String d = day(0), u = d.toUpperCase(Locale.ENGLISH), key = "12:00_" + u;
        // After the refresh the list shows today again, so row 1 is today's Midday Magazine at
        // 12:00.
        g.content.getChildAt(1).findViewById(R.id.reminder).performClick();
        assertEquals("Reminder for " + d + " Midday Magazine set to " + u + ", 12:00", toast());
        g.content.getChildAt(1).findViewById(R.id.reminder).performClick();
        assertEquals("Reminder for " + d + " Midday Magazine is already set", toast());
        SharedPreferences p = getDefaultSharedPreferences(g);
        // The list holds the key once despite two taps, with its name, day and time fields beside
        // it.
        assertEquals(asList(key, d + " Midday Magazine", u, "12:00"), asList(p.getString("reminder", ""),
                p.getString(key + "_reminder_name", ""), p.getString(key + "_reminder_day", ""),
                p.getString(key + "_reminder_time", "")));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void frenchPhoneShowsTheTappedDay() throws Exception {
        TvGuide g = buildActivity(TvGuide.class).setup().get();
        await(() -> g.content.getChildCount() > 0);
        // DayOfWeek runs from Monday 1 to Sunday 7, so 7 minus today's value is Sunday's offset:
        // on a Wednesday 7 − 3 = 4 and button 4 is Sunday; on a Sunday it is button 0.
        g.time_line.getChildAt(7 - LocalDate.now().getDayOfWeek().getValue()).performClick();
        // The day name in the list stays English under fr-rFR.
        assertEquals("Sunday Morning News", texts(g.content).get(1));
    }
}
