/*
 * Checks search from Home's right button: an empty query starts nothing, a query lists its
 * matches, and scrolling to the bottom of a first page of ten loads the next page.
 */
package com.alvevik.cloudstvrwanda.activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.ScreenTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchTest extends ScreenTest {

    @Test
    public void searchAndPages() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.right).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(Search.class.getName(), i.getComponent().getClassName());
        Search s = Robolectric.buildActivity(Search.class, i).setup().get();
        ViewGroup c = s.content;
        View go = s.findViewById(R.id.right);
        go.performClick();
        // With empty text, clicking go must not start a search, so the progress view stays hidden.
        assertEquals(View.GONE, s.findViewById(R.id.progress).getVisibility());
        s.search.setText("Nyungwe");
        go.performClick();
        await(() -> titles(c).equals(asList("Volunteers Plant Trees at Nyungwe Forest Edge")));
        s.search.setText("Rwanda");
        go.performClick();
        // The first page must hold ten results before the scroll.
        await(() -> titles(c).size() == 10);
        s.scrollView.scrollTo(0, c.getHeight());
        // Robolectric draws no frames, so the tree's scroll listeners are called by hand.
        callInstanceMethod(s.scrollView.getViewTreeObserver(), "dispatchOnScrollChanged");
        // After the scroll only the three second-page titles are expected, not the first ten with
        // them.
        await(() -> titles(c).equals(asList("New Bus Routes Link Kigali Suburbs",
                "Rains Expected Across Rwanda This Week", "Kigali Opens a New Public Library")));
    }
}
