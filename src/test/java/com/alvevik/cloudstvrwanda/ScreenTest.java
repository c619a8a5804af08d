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

    /** The row titles (@id/title) of the rows in content. */
    public static List<String> titles(ViewGroup content) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            out.add(((TextView) content.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    /** The intent of the activity a started last, checked to open c. */
    public static Intent started(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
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
        return Robolectric.buildActivity(c, started(a, c)).setup().get();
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
