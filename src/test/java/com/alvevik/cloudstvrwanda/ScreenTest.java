package com.alvevik.cloudstvrwanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;

/** Runs screens under Robolectric against the portal stand-in in stubs/portal. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    @Before
    public void portal() throws Exception {
        PortalServer.start();
    }

    /** Runs the paused main looper until the condition holds; answers come from real threads. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** Clicks the entry of a's screen showing text s (e.g. a menu entry) and starts the c it opens. */
    public static <T extends Activity> T open(Activity a, String s, Class<T> c) {
        ArrayList<View> l = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(l, s, View.FIND_VIEWS_WITH_TEXT);
        for (View v : l) {
            if (v.hasOnClickListeners() && ((TextView) v).getText().toString().equals(s)) {
                v.performClick();
                break;
            }
        }
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The texts of the visible TextViews under v, in tree order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
