/*
 * Checks that toggling topics in MyTopics is saved and makes Home reload: with one topic left Home
 * shows four rows headed by that topic, and with none left it shows all 24 rows.
 */
package com.alvevik.cloudstvrwanda.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.ScreenTest;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MyTopicsTest extends ScreenTest {
    @Test
    public void toggledTopicsRefetchHome() throws Exception {
        Home h = Robolectric.buildActivity(Home.class).setup().get();
        ViewGroup c = h.content;
        await(() -> c.getChildCount() > 0);
        // item1 is clicked twice, so it ends as it began and only item2 changes.
        edit(h, R.id.item2, R.id.item1, R.id.item1);
        assertEquals("[sports]", PreferenceManager.getDefaultSharedPreferences(h).getString("topics", null));
        await(() -> c.getChildCount() == 4);
        assertEquals("Sports", texts(c).get(0));
        assertTrue(texts(c).contains("Basketball League Season Tips Off"));
        // no topic left: Home falls back to every topic
        edit(h, R.id.item2);
        await(() -> c.getChildCount() == 24);
    }

    static void edit(Home h, int... cells) {
        MyTopics m = open(h, "My Topics", MyTopics.class);
        // The cells sit in the first child of MyTopics' content; each click toggles one topic.
        for (int id : cells) m.content.getChildAt(0).findViewById(id).performClick();
        m.findViewById(R.id.left).performClick();
        assertTrue(m.isFinishing());
        // Delivers MyTopics' result to Home by hand; the reload awaited next must happen even for
        // RESULT_CANCELED.
        shadowOf(h).receiveResult(m.getIntent(), Activity.RESULT_CANCELED, null);
    }
}
