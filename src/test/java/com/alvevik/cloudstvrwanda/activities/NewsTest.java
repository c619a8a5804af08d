/*
 * Opens a topic's News page from Home's first row, then checks paging, the search button and the
 * cache. Five titles come first, and a scroll to the bottom, with the scroll event dispatched by
 * hand, appends three more. A second visit, with AsyncTask work held back, shows the cached first
 * page while the network request is still pending, so the progress view stays visible.
 */
package com.alvevik.cloudstvrwanda.activities;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.ScreenTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class NewsTest extends ScreenTest {

    @Test
    public void topicPagesAndCache() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        await(() -> home.content.getChildCount() > 0);
        // The first row's title is the link that starts News for its topic.
        home.content.getChildAt(0).findViewById(R.id.title).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        News news = Robolectric.buildActivity(News.class, intent).setup().get();
        ViewGroup c = news.content;
        List<String> p1 = asList("Umuganda Day Brings Neighbours Together",
                "National Museum Extends Its Opening Hours", "Volunteers Plant Trees at Nyungwe Forest Edge",
                "Farmers in Musanze Celebrate a Record Harvest", "Regional Health Summit Opens");
        // The whole ordered list must match, so a missing, reordered or duplicated title fails.
        await(() -> titles(c).equals(p1));
        news.titleBar.findViewById(R.id.right).performClick();
        started(news, Search.class);
        // A user's scroll: the view moves to the bottom, and the next frame tells the tree's
        // scroll listeners (Robolectric draws no frames, so the test dispatches it).
        news.scrollView.scrollTo(0, c.getHeight());
        callInstanceMethod(news.scrollView.getViewTreeObserver(), "dispatchOnScrollChanged");
        List<String> all = new ArrayList<>(p1);
        all.addAll(asList("New Bus Routes Link Kigali Suburbs", "Rains Expected Across Rwanda This Week",
                "Kigali Opens a New Public Library"));
        // The second page is appended: the first five titles must still lead.
        await(() -> titles(c).equals(all));

        // Second visit: only the first queued task (the cache read) runs; the request waits.
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTask work is queued into this list instead of being run, so the test decides which
        // task runs.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        News again = Robolectric.buildActivity(News.class, intent).setup().get();
        tasks.get(0).run();
        // Runs the main-looper work the finished task posted, so its result reaches the activity.
        shadowOf(getMainLooper()).idle();
        assertEquals(p1, titles(again.content));
        // The request that was never run keeps the progress view shown.
        assertEquals(View.VISIBLE, again.findViewById(R.id.progress).getVisibility());
    }
}
