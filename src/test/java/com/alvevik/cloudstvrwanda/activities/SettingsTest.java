/*
 * Picks the six-hour notification interval in Settings and checks that it is stored in
 * milliseconds, that the check mark moves off the fifteen-minute default, that it is armed as a
 * single repeating alarm, and that it is still marked when Settings opens again.
 */
package com.alvevik.cloudstvrwanda.activities;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.widget.ImageView;

import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.ScreenTest;

import java.util.List;
import java.util.function.BiFunction;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class SettingsTest extends ScreenTest {
    /**
     * Reads which drawable resource the ImageView's image was created from, telling the check mark
     * from the empty one.
     */
    static final BiFunction<Settings, Integer, Integer> MARK =
            (s, id) -> shadowOf(((ImageView) s.findViewById(id)).getDrawable()).getCreatedFromResId();

    @Test
    public void sixHoursStoredMarkedAndArmedOnce() throws Exception {
        Home home = buildActivity(Home.class).setup().get();
        Settings s = open(home, "Settings", Settings.class);
        assertEquals(R.drawable.check, (int) MARK.apply(s, R.id.frequency15minutes));
        // The click goes to the view with the trailing underscore; the mark checked below is on
        // frequency6hours.
        s.findViewById(R.id.frequency6hours_).performClick();
        // 6 × 3 600 × 1 000 = 21 600 000 ms.
        assertEquals(21600000, getDefaultSharedPreferences(s).getLong("notificationInterval", 0));
        assertEquals(R.drawable.empty, (int) MARK.apply(s, R.id.frequency15minutes));
        assertEquals(R.drawable.check, (int) MARK.apply(s, R.id.frequency6hours));
        List<ScheduledAlarm> alarms = shadowOf(s.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // Exactly one alarm: the new interval replaces the earlier alarm rather than adding one.
        assertEquals(1, alarms.size());
        assertEquals(21600000, alarms.get(0).interval);
        assertEquals(R.drawable.check, (int) MARK.apply(open(home, "Settings", Settings.class), R.id.frequency6hours));
    }
}
