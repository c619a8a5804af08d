/*
 * Sets up Joda-Time's Android support when the process starts, before any activity is created, and
 * offers the default notification sound URI as a string.
 */
package com.alvevik.cloudstvrwanda;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import net.danlew.android.joda.JodaTimeAndroid;

public class App extends Application {

    public static Context HOME;

    public static String ringtone() {
        return Settings.System.DEFAULT_NOTIFICATION_URI.toString();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        JodaTimeAndroid.init(this);

    }

}
