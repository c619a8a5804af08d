/*
 * Covers the Clouds Tonight list and Home's row of the same shows. The first test opens the list
 * from Home's menu, waits for the first page of five, scrolls to the bottom to load the other
 * three, plays the seventh show and opens the channel from the title bar's right button. It then
 * reopens the screen with requests sent to an unreachable proxy and expects the saved first page.
 * The second test plays the second show from Home's last row.
 */
package com.alvevik.cloudstvrwanda.activities;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.ScreenTest;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class CloudsTonightTest extends ScreenTest {
    static final List<String> ALL = Stream.of("Kigali Jazz Special", "Young Entrepreneurs", "Comedy Night",
            "Fashion Week Backstage", "Poets of the Hills", "Chefs at Home", "Drummers of the South",
            "The Year in Music").map(t -> "Clouds Tonight: " + t).collect(toList());
    static final Function<ViewGroup, List<String>> ROWS =
            v -> texts(v).stream().filter(t -> t.startsWith("Clouds")).collect(toList());

    /**
     * Builds the started intent into a YouTubePlayer and checks its title and the embed address
     * for id.
     */
    static void plays(Intent i, String title, String id) {
        YouTubePlayer p = buildActivity(YouTubePlayer.class, i).setup().get();
        assertEquals(title, ((TextView) p.findViewById(R.id.title)).getText().toString());
        assertEquals("https://www.youtube.com/embed/" + id, shadowOf(p.webView).getLastLoadedUrl());
    }

    @Test
    public void pagesPlaysOpensChannelAndShowsSavedListOffline() throws Exception {
        CloudsTonight ct = open(buildActivity(Home.class).setup().get(), "Clouds Tonight", CloudsTonight.class);
        // Waiting for fetching to end as well keeps the scroll below from arriving while the first
        // request is still in progress.
        await(() -> ROWS.apply(ct.content).equals(ALL.subList(0, 5)) && !ct.fetching);
        // A user's scroll to the bottom: the next frame tells the scroll listeners (Robolectric draws no frames).
        ct.scrollView.scrollTo(0, ct.content.getHeight());
        callInstanceMethod(ct.scrollView.getViewTreeObserver(), "dispatchOnScrollChanged");
        await(() -> ROWS.apply(ct.content).equals(ALL));
        ct.content.getChildAt(6).performClick();
        plays(shadowOf(ct).getNextStartedActivity(), ALL.get(6), "ctvTonight7");
        ct.titleBar.findViewById(R.id.right).performClick();
        Intent web = shadowOf(ct).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.youtube.com/channel/CHANNEL_ID", web.getDataString());

        // Opened again with no network (the proxy's name resolves nowhere, the request fails): the saved list shows.
        ActivityController<CloudsTonight> again = buildActivity(CloudsTonight.class, ct.getIntent());
        // Set before setup, because setup runs onCreate, which starts the request; no retries and
        // a zero retry delay let the failure come at once.
        again.get().client.setProxy("offline.invalid", 80);
        again.get().client.setMaxRetriesAndTimeout(0, 0);
        CloudsTonight off = again.setup().get();
        // Offline, the rows equal the first five, the same as the first online page.
        await(() -> ROWS.apply(off.content).equals(ALL.subList(0, 5)) && !off.fetching);
    }

    @Test
    public void homeRowPlaysVideo() throws Exception {
        Home home = buildActivity(Home.class).setup().get();
        await(() -> home.content.getChildCount() > 0);
        // The last section is the Clouds Tonight row; its inner content holds the show tiles, and
        // child 1 is the second show.
        ViewGroup row = home.content.getChildAt(home.content.getChildCount() - 1).findViewById(R.id.content);
        row.getChildAt(1).performClick();
        plays(shadowOf(home).getNextStartedActivity(), ALL.get(1), "ctvTonight2");
    }
}
