/*
 * Runs bookmarking end to end. Three bookmarks are made, one through Config.bookmark and two
 * through the bookmark buttons of feed rows, and the preference string and a saved file are
 * checked. Opening Bookmarks from Home's menu first needs a sign-in. After one, Bookmarks lists
 * the entries, a tap opens Single with the saved JSON and type json, and Delete removes the row,
 * its entry and its file, with a toast.
 */
package com.alvevik.cloudstvrwanda.activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.ScreenTest;
import com.alvevik.cloudstvrwanda.utils.Config;
import java.util.ArrayList;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BookmarksTest extends ScreenTest {
    static final String U = "Umuganda Day Brings Neighbours Together", M = "National Museum Extends Its Opening Hours",
            A = "Rains Expected Across Rwanda";

    @Test
    public void bookmarkSignInListOpenDelete() throws Exception {
        Home h = Robolectric.buildActivity(Home.class).setup().get();
        ViewGroup c = h.content;
        await(() -> c.getChildCount() > 0);
        Config.bookmark(h, new JSONObject().put("id", 2).put("title_plain", A));
        // Child 0 is the News heading, so children 1 and 2 are the first two posts, ids 8 and 7.
        c.getChildAt(1).findViewById(R.id.bookmark_photo).performClick();
        assertEquals("Bookmarked " + U, toast());
        c.getChildAt(2).findViewById(R.id.bookmark_photo).performClick();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(h);
        // Entries follow call order: the direct id 2 first, then 8 and 7.
        assertEquals("aaaaaaaaaa2aaaaa" + A + "aaaaaaaaaa8aaaaa" + U + "aaaaaaaaaa7aaaaa" + M, p.getString("bookmarks", ""));
        assertEquals(U, new JSONObject(Config.readFile(h, "bookmark_8")).getString("title_plain"));
        ArrayList<View> l = new ArrayList<>();
        h.panel.findViewsWithText(l, "Bookmarks", View.FIND_VIEWS_WITH_TEXT);
        l.get(0).performClick();
        // Signed out, Bookmarks opens Authenticate; a cancelled result without a login starts
        // nothing further.
        shadowOf(h).receiveResult(started(h, Authenticate.class), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(h).getNextStartedActivity());
        l.get(0).performClick();
        Intent i = started(h, Authenticate.class);
        Authenticate a = Robolectric.buildActivity(Authenticate.class, i).setup().get();
        ((Authenticate.JI) shadowOf(a.webView).getJavascriptInterface("JI")).login("Ann", "", "ann@example.org", "");
        a.finish();
        shadowOf(h).receiveResult(i, Activity.RESULT_CANCELED, null);
        Bookmarks b = Robolectric.buildActivity(Bookmarks.class, started(h, Bookmarks.class)).setup().get();
        // Now signed in, the menu entry starts Bookmarks directly.
        l.get(0).performClick();
        started(h, Bookmarks.class);
        // Rows list the last bookmark first, each followed by its Delete button.
        assertEquals(asList(M, "Delete", U, "Delete", A, "Delete"), texts(b.content));
        b.content.getChildAt(0).performClick();
        Intent s = started(b, Single.class);
        assertEquals(7, new JSONObject(s.getStringExtra("item")).getInt("id"));
        assertEquals("json", s.getStringExtra("type"));
        b.content.getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals(asList(U, "Delete", A, "Delete"), texts(b.content));
        assertEquals("Removed the bookmark for " + M, toast());
        // Only id 7's entry leaves the string, and its file is gone, so readFile gives "".
        assertEquals("aaaaaaaaaa2aaaaa" + A + "aaaaaaaaaa8aaaaa" + U, p.getString("bookmarks", ""));
        assertEquals("", Config.readFile(h, "bookmark_7"));
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }
}
