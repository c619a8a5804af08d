/*
 * Tests the story screen, reached from a Home row or by deep link. A row shares its title and link
 * and opens the story's web page; commenting stays locked until sign-in, and comments are awaited
 * once the page reports full progress. Bad links and emptied bookmarks toast an error and send the
 * user Home, a story answering 404 makes no further requests, and a signed-in user's comment comes
 * back intact.
 */
package com.alvevik.cloudstvrwanda.activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.ScreenTest;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SingleTest extends ScreenTest {
    /**
     * Title of the story with id 8, the one in Home's second row.
     */
    static final String T8 = "Umuganda Day Brings Neighbours Together";

    static String title(Single s) {
        return ((TextView) s.titleBar.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Fails first if the manifest does not route this URL to Single, so a broken intent filter
     * shows up before the activity is built.
     */
    static Single open(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        assertEquals(Single.class.getName(),
                getApplication().getPackageManager().resolveActivity(i, 0).activityInfo.name);
        return Robolectric.buildActivity(Single.class, i).setup().get();
    }

    @Test
    public void rowOpensStory() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        await(() -> home.content.getChildCount() > 0);
        View row = home.content.getChildAt(1);
        // Row 1 holds story 8; its share button sends "title link" as the text.
        row.findViewById(R.id.share_photo).performClick();
        Intent send = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(T8 + " https://portal.example/8", send.getStringExtra(Intent.EXTRA_TEXT));
        row.performClick();
        Single s = Robolectric.buildActivity(Single.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        assertEquals(T8, title(s));
        // The web view loads the mobile page for id 8, not the link the row shares.
        assertEquals("https://story.portal.example/mobile_story.php?id=8",
                shadowOf(s.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, s.login.getVisibility());
        assertFalse(s.panel.isTouchEnabled());
        // The page load is reported finished by hand; the comments are awaited after it.
        shadowOf(s.webView).getWebChromeClient().onProgressChanged(s.webView, 100);
        await(() -> texts(s.comment_container).containsAll(asList("Marie", "Paul")));
    }

    @Test
    public void deepLinks() throws Exception {
        Single s = open("https://portal.example/13/");
        // The title holds an ampersand, so it must arrive unescaped.
        String plain = "Trade & Investment Forum Opens in Kigali";
        await(() -> title(s).equals(plain));
        // share is called with null for its View argument.
        s.share(null);
        assertEquals(plain, shadowOf(s).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
        // The mobile page URL is not a deep link: no activity resolves it.
        assertNull(getApplication().getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://story.portal.example/mobile_story.php?id=905")), 0));
        // A non-numeric id is a bad link.
        sentHome(open("https://portal.example/abc"));
        // A bookmark whose file was emptied, as when the same story was bookmarked twice and one deleted.
        sentHome(Robolectric.buildActivity(Single.class, new Intent().putExtra("type", "json").putExtra("item", ""))
                .setup().get());
    }

    static void sentHome(Single bad) {
        assertEquals("An error occurred!", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.message)).getText().toString());
        assertEquals(Home.class.getName(),
                shadowOf(bad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bad.isFinishing());
    }

    @Test
    public void goneStoryStopsAskingForComments() throws Exception {
        Single s = open("https://portal.example/905");
        // The client's pool counts finished fetches, which is how the test shows that none is
        // retried.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) s.client.getThreadPool();
        shadowOf(s.webView).getWebChromeClient().onProgressChanged(s.webView, 100);
        // the post fetch and three comment fetches, all answered 404
        await(() -> pool.getCompletedTaskCount() >= 4);
        // About 300 ms of idling and sleeping gives any retry time to be queued and to finish.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        // Still exactly four: after the 404s no further request was made.
        assertEquals(4, pool.getCompletedTaskCount());
    }

    @Test
    public void signedInComment() throws Exception {
        // commit, not apply, so the prefs are written before Single reads them.
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit()
                .putString("user_name", "Ana").putString("user_email", "ana@example.com").commit();
        Single s = open("https://portal.example/22");
        assertEquals(View.GONE, s.login.getVisibility());
        assertTrue(s.panel.isTouchEnabled());
        // With nothing typed, the send button stays and the comment list is not expected to
        // change.
        s.sub.performClick();
        assertEquals(View.VISIBLE, s.sub.getVisibility());
        // #, &, + and spaces carry meaning in URLs and form bodies; the comment must still come
        // back unchanged.
        String typed = "Stalls #12-15 & 1+1 moved";
        s.the_comment.setText(typed);
        s.sub.performClick();
        await(() -> texts(s.comment_container).containsAll(asList("Ana", typed)));
    }
}
