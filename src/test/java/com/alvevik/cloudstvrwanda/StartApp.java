package com.alvevik.cloudstvrwanda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: launches the manifest's launcher activity against the portal stand-in, lets
 * the feed arrive and prints the visible texts of the screen. Run by name only (see README).
 */
public class StartApp extends ScreenTest {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        await(() -> ((ViewGroup) home.findViewById(R.id.content)).getChildCount() > 0);
        for (String text : texts(home.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
