/*
 * Checks Home's feed and its cache-first start. The first test checks section headings and rows,
 * then starts a second Home whose request is held back. That Home must first show a post's row
 * with the cached comment count, then, once the request is released, with the server's newer
 * count, and must end with an ids list in its options. The second test opens the menu panel and
 * the TV Guide, and checks that back collapses the panel before a second back finishes Home.
 */
package com.alvevik.cloudstvrwanda.activities;

import static com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.ScreenTest;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends ScreenTest {
    static final String VB = "Volleyball Team Reaches the Final";

    @Test
    public void feedThenCachedFeedFirst() throws Exception {
        Home h = Robolectric.buildActivity(Home.class).setup().get();
        ViewGroup c = h.content;
        await(() -> c.getChildCount() > 0);
        List<String> s = new ArrayList<>(), t = texts(c);
        // Direct TextView children of content are the section headings, expected in this order.
        for (int i = 0; i < c.getChildCount(); i++)
            if (c.getChildAt(i) instanceof TextView) s.add(((TextView) c.getChildAt(i)).getText().toString());
        assertEquals(asList("News", "Sports", "Business", "Entertainment", "Children's Corner"), s);
        assertEquals(asList("News", "Umuganda Day Brings Neighbours Together"), t.subList(0, 2));
        assertTrue(t.containsAll(asList("New Bus Routes Link Kigali Suburbs", "Trade & Investment Forum Opens in Kigali")));
        // Entertainment holds three posts: the third shows in the shared row.
        assertTrue(t.containsAll(asList("Film Festival Announces Its Line-up", "Jazz Evening Draws a Big Crowd")));
        assertFalse(t.contains("Rains Expected Across Rwanda This Week"));
        List<String> ct = texts(c.getChildAt(c.getChildCount() - 1));
        // Five tiles with two texts each give ten, so index 8 is the fifth show's title.
        assertEquals(10, ct.size());
        assertEquals("Clouds Tonight: Kigali Jazz Special", ct.get(0));
        assertEquals("Clouds Tonight: Poets of the Hills", ct.get(8));
        int n = Integer.parseInt(comments(c));
        // another reader comments on the post: the server's answer now differs from the cache
        new URL("https://portal.example/?json=respond.submit_comment&post_id=12&name=Eve&content=Hi").openStream().close();
        // The second start's request waits until the cached feed has shown.
        CountDownLatch go = new CountDownLatch(1);
        ExecutorService held = Executors.newSingleThreadExecutor();
        // The pool's only thread is blocked on go, so the client's request waits in its queue
        // until countDown.
        held.submit(() -> { go.await(); return null; });
        ActivityController<Home> a = Robolectric.buildActivity(Home.class);
        // Set before create so the first request already uses the held pool.
        a.get().client.setThreadPool(held);
        a.create();
        ViewGroup c2 = a.get().content;
        List<String> seen = new ArrayList<>();
        // Records the comments text each time a row titled VB is added, whether from the cache or
        // from a fresh answer.
        c2.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View p, View v) {
                if (v.findViewById(R.id.title) instanceof TextView && VB.equals(((TextView) v.findViewById(R.id.title)).getText().toString()))
                    seen.add(((TextView) v.findViewById(R.id.comments)).getText().toString());
            }
            public void onChildViewRemoved(View p, View v) {}
        });
        a.start().resume().visible();
        // The first VB row comes from the cache while the request is still held, so it shows n.
        await(() -> seen.size() == 1);
        go.countDown();
        await(() -> seen.size() == 2);
        // The fresh answer re-adds the row with the server's count, one more than the cached n.
        assertEquals(asList("" + n, "" + (n + 1)), seen);
        // The ids of the shown posts, section by section, in the order the feed listed them.
        assertTrue(a.get().options.endsWith("&ids=8,7,6,5,4,3,12,11,10,9,16,15,14,13,20,19,18,24,23,22,21,17"));
    }

    /**
     * Text of the comments view in the first row titled VB, or null when no row has that title.
     */
    static String comments(ViewGroup c) {
        for (int i = 0; i < c.getChildCount(); i++)
            if (VB.equals(((TextView) c.getChildAt(i).findViewById(R.id.title)).getText().toString()))
                return ((TextView) c.getChildAt(i).findViewById(R.id.comments)).getText().toString();
        return null;
    }

    @Test
    public void menuPanelAndBack() throws Exception {
        Home h = Robolectric.buildActivity(Home.class).setup().get();
        // The left button opens the menu panel; settle drives its slide until EXPANDED.
        h.titleBar.findViewById(R.id.left).performClick();
        settle(h, EXPANDED);
        ArrayList<View> l = new ArrayList<>();
        h.panel.findViewsWithText(l, "TV Guide", View.FIND_VIEWS_WITH_TEXT);
        l.get(0).performClick();
        started(h, TvGuide.class);
        // Back with the panel open collapses it instead of finishing Home.
        h.onBackPressed();
        settle(h, COLLAPSED);
        assertFalse(h.isFinishing());
        h.onBackPressed();
        assertTrue(h.isFinishing());
    }

    /**
     * Each step advances the paused main looper 20 ms and calls computeScroll by hand to move the
     * slide on; after 100 steps, two seconds of clock, the assert fails.
     */
    static void settle(Home h, PanelState p) throws Exception {
        for (int i = 0; i < 100 && h.panel.getPanelState() != p; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            h.panel.computeScroll();
        }
        assertEquals(p, h.panel.getPanelState());
    }
}
