/*
 * Drives the live-TV screen end to end under Robolectric: Home's middle tile launches LiveTV,
 * whose player must carry the stream's source, title and description, keep the screen on only
 * while playing, and go fullscreen in landscape. Rotation is simulated by swapping resource
 * qualifiers and pushing a configuration change through the same controller, so the activity and
 * the views read here stay the same objects. The on-screen output log must then list every play,
 * pause and fullscreen event in order.
 */
package com.alvevik.cloudstvrwanda.activities;

import static android.view.KeyEvent.*;
import static android.view.View.*;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.ScreenTest;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LiveTVTest extends ScreenTest {

    @Test
    public void playsAndGoesFullscreen() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.middle).performClick();
        // LiveTV is built from the intent Home actually started, so the tile's intent alone has to
        // be enough to set up the player.
        ActivityController<LiveTV> c = Robolectric.buildActivity(LiveTV.class,
                shadowOf(home).getNextStartedActivity()).setup();
        LiveTV tv = c.get();
        JWPlayerView p = tv.findViewById(R.id.playerView);
        PlaylistItem item = p.getPlaylistItem();
        assertEquals("http://livestream.example/channel/index.m3u8", item.getSources().get(0).getFile());
        assertEquals(tv.getString(R.string.app_name), item.getTitle());
        assertEquals(tv.getString(R.string.alvevik_rw), item.getDescription());
        // The first click plays and sets the keep-on flag; the second pauses and clears it.
        p.performClick();
        assertTrue(keptOn(tv));
        p.performClick();
        assertFalse(keptOn(tv));
        turn(c, "+land");
        assertEquals(GONE, tv.titleBar.getVisibility());
        assertEquals("0 0 0 0", margins(p));
        turn(c, "+port");
        assertEquals(VISIBLE, tv.titleBar.getVisibility());
        int d = tv.pxFromDp(16);
        assertEquals(d + " " + d + " " + d + " " + d, margins(p));
        // In landscape and fullscreen, back must only leave fullscreen and keep the activity; the
        // next back finishes it.
        turn(c, "+land");
        back(tv);
        assertFalse(tv.isFinishing() || p.getFullscreen());
        assertEquals(VISIBLE, tv.titleBar.getVisibility());
        back(tv);
        assertTrue(tv.isFinishing());
        // Six lines, one per event above: the two clicks, then the three rotations and the first
        // back, each toggling fullscreen.
        assertEquals("play\npause\nfullscreen: true\nfullscreen: false\nfullscreen: true\nfullscreen: false\n",
                ((TextView) tv.findViewById(R.id.outputTextView)).getText().toString());
    }

    static boolean keptOn(LiveTV tv) {
        // Masks the window flags, so other flags set on the window do not change the result.
        return (tv.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0;
    }

    static void turn(ActivityController<LiveTV> c, String q) {
        // The qualifiers must be set before configurationChange, which builds the new
        // configuration from them.
        RuntimeEnvironment.setQualifiers(q);
        c.configurationChange();
    }

    static void back(LiveTV tv) {
        // A full key press: down, then up.
        tv.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_BACK));
        tv.dispatchKeyEvent(new KeyEvent(ACTION_UP, KEYCODE_BACK));
    }

    static String margins(JWPlayerView p) {
        MarginLayoutParams m = (MarginLayoutParams) p.getLayoutParams();
        // Joined as "left top right bottom" so all four margins compare in one assertion.
        return m.leftMargin + " " + m.topMargin + " " + m.rightMargin + " " + m.bottomMargin;
    }
}
