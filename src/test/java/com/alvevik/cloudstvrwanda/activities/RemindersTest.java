/*
 * Sets two reminders from the TV guide and checks the Reminders list and its delete button. Each
 * reminder shows as its name, "DAY - time" and Delete, and is kept in prefs as a "time_DAY" key in
 * the comma-separated "reminder" list plus fields named after that key. Deleting must drop the key
 * and its fields and toast the name, and must not touch a longer key that contains the deleted
 * one.
 */
package com.alvevik.cloudstvrwanda.activities;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Robolectric.buildActivity;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.ScreenTest;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RemindersTest extends ScreenTest {
    @Test
    public void listsAndDeletes() throws Exception {
        Home home = buildActivity(Home.class).setup().get();
        TvGuide g = open(home, "TV Guide", TvGuide.class);
        await(() -> g.content.getChildCount() == 4);
        // Rows 0 and 2 are Morning News at 06:00 and Evening Show at 18:00.
        g.content.getChildAt(0).findViewById(R.id.reminder).performClick();
        g.content.getChildAt(2).findViewById(R.id.reminder).performClick();
        // d is today's English day name and u its upper case, as stored in keys; Locale.ENGLISH
        // keeps both independent of the device locale.
        String d = LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH), u = d.toUpperCase(Locale.ENGLISH);

        Reminders r = open(home, "Reminders", Reminders.class);
        assertEquals(asList(d + " Morning News", u + " - 06:00", "Delete", d + " Evening Show", u + " - 18:00", "Delete"),
                texts(r.content));
        r.content.getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals(asList(d + " Evening Show", u + " - 18:00", "Delete"), texts(r.content));
        assertEquals("Removed the reminder for " + d + " Morning News",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        SharedPreferences p = getDefaultSharedPreferences(r);
        assertEquals("18:00_" + u, p.getString("reminder", ""));
        // The deleted key's fields go as well, not only its entry in the list.
        assertFalse(p.contains("06:00_" + u + "_reminder_name"));

        // A key inside another: deleting 1:00 leaves 11:00 whole.
        p.edit().putString("reminder", "1:00_" + u + ", 11:00_" + u).commit();
        // A fresh Reminders reads the edited prefs; its first row is 1:00, the first key in the
        // list.
        buildActivity(Reminders.class).setup().get().content.getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals("11:00_" + u, p.getString("reminder", ""));
    }
}
