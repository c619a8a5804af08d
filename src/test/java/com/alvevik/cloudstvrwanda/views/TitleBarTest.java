/*
 * Drags the Bookmarks screen's title bar with synthetic touches: a short drag moves the bar and
 * the scroll view down together, and they spring back within 300 ms, while a long drag closes the
 * screen. It then checks that a toast message with HTML markup is shown as styled text with its
 * entity decoded.
 */
package com.alvevik.cloudstvrwanda.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.ScreenTest;
import com.alvevik.cloudstvrwanda.activities.Bookmarks;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TitleBarTest extends ScreenTest {
    @Test
    public void dragToCloseAndToast() throws Exception {
        Bookmarks b = Robolectric.buildActivity(Bookmarks.class).setup().get();
        TitleBar t = b.findViewById(R.id.titleBar);
        // Runs the pending layout so the root and the bar have sizes before the drag.
        shadowOf(Looper.getMainLooper()).idle();
        // root 470 px high, bar 56: the bar closes the screen when let go below 235 - 28
        drag(t, 28, 100);
        // From 28 to 100 is 72 px, applied as the top margin of both the bar and the content below
        // it.
        assertEquals(72, ((LayoutParams) b.findViewById(R.id.scrollView).getLayoutParams()).topMargin);
        assertEquals(72, ((LayoutParams) t.getLayoutParams()).topMargin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, ((LayoutParams) t.getLayoutParams()).topMargin);
        assertEquals(0, ((LayoutParams) b.findViewById(R.id.scrollView).getLayoutParams()).topMargin);
        assertFalse(b.isFinishing());
        // 240 lies past the 207 px line, so releasing there finishes the activity.
        drag(t, 28, 240);
        assertTrue(b.isFinishing());
        T.makeText(b, "a <u>x</u> &amp; b", Toast.LENGTH_LONG);
        Toast s = ShadowToast.getLatestToast();
        // The message must be a Spanned so that the underline survives as a span.
        Spanned m = (Spanned) ((TextView) s.getView().findViewById(R.id.message)).getText();
        assertEquals("a x & b", m.toString());
        // "a " is two characters, so the underline over x starts at 2.
        assertEquals(2, m.getSpanStart(m.getSpans(0, m.length(), UnderlineSpan.class)[0]));
        assertEquals(Toast.LENGTH_LONG, s.getDuration());
    }

    static void drag(TitleBar t, int from, int to) {
        // Each event is at x 160 and the given y, with down and event times of 0; down, move and
        // up together make one drag.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, from}, {MotionEvent.ACTION_MOVE, to}, {MotionEvent.ACTION_UP, to}})
            t.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 160, e[1], 0));
    }
}
