/*
 * Runs a repeating background check. setAlarm and cancelAlarm both go through alarm(), so the
 * cancel matches what was scheduled. Each onReceive first announces due TV guide reminders. It
 * then either lets a visible Home refetch through AlarmInterface, or fetches the home feed itself,
 * posts a notification for each post id not yet in the saved ids and stores the server's ids. All
 * notifications go through show.
 */
package com.alvevik.cloudstvrwanda.reminder;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.alvevik.cloudstvrwanda.App;
import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.activities.LiveTV;
import com.alvevik.cloudstvrwanda.activities.Single;
import com.alvevik.cloudstvrwanda.data.HTML;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every "notificationInterval" ms: lets a visible Home refetch, or else announces the feed's
 * posts that the saved "ids" lack; and announces the TV guide reminders starting before the next
 * alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * The default 900000 ms is fifteen minutes; the first firing comes one interval after the
     * call, and ELAPSED_REALTIME does not wake a sleeping device.
     */
    public void setAlarm(Context context) {
        long interval = PreferenceManager.getDefaultSharedPreferences(context).getLong("notificationInterval", 900000);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + interval, interval, alarm(context));
    }

    /**
     * Works only because alarm() rebuilds an equal PendingIntent, with the same request code 0 and
     * the same target.
     */
    public void cancelAlarm(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm(context));
    }

    PendingIntent alarm(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Reminders are checked on every firing, before the early return, so they still appear
        // while Home is visible.
        reminders(context, preferences);

        // A null App.HOME, or one not implementing AlarmInterface, fails the instanceof and falls
        // through to the fetch.
        if (preferences.getString("home_status", "").equals("visible") && App.HOME instanceof AlarmInterface) {
            ((AlarmInterface) App.HOME).onAlarm();
            return;
        }

        // The same address Home.options() builds: saved topics, else every topic's slug.
        String tpcs = "";
        // Slug example: "Children's Corner" becomes "[childrens-corner]".
        for (String t : context.getResources().getStringArray(R.array.topics)) {
            tpcs += "[" + t.toLowerCase(Locale.ENGLISH).replace(" ", "-").replace("'", "") + "]";
        }
        String topics = preferences.getString("topics", "");
        String url = context.getString(R.string.url) + "ctv/home.php?topics=" + (topics.length() > 0 ? topics : tpcs)
                + "&ids=" + preferences.getString("ids", "");

        // Only onSuccess is overridden, so a failed request posts nothing and leaves the saved ids
        // unchanged.
        new AsyncHttpClient().get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject s) {
                try {
                    // Ids already announced, or already seen by Home, between commas.
                    String seen = "," + preferences.getString("ids", "") + ",";
                    // Each key holding an array is a section; other values, such as the ids read
                    // below, give null and are skipped, as is clouds-tonight.
                    for (Iterator<String> keys = s.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        JSONArray posts = s.optJSONArray(key);
                        if (posts == null || key.equals("clouds-tonight")) {
                            continue;
                        }
                        for (int i = 0; i < posts.length(); i++) {
                            JSONObject post = posts.getJSONObject(i);
                            String id = post.getString("id");
                            // The commas make the match exact, so id 1 does not match inside ,12,;
                            // appending the id keeps a post listed in two sections from notifying
                            // twice.
                            if (!seen.contains("," + id + ",")) {
                                seen += id + ",";
                                Intent open = new Intent(context, Single.class)
                                        .putExtra("type", "not").putExtra("item", post.toString());
                                // The id's hashCode is both the notification id and the request
                                // code, so FLAG_UPDATE_CURRENT replaces the item extra of an
                                // earlier intent for that id.
                                show(context, id.hashCode(), new HTML().html(post.getString("title_plain")),
                                        context.getString(R.string.app_name),
                                        PendingIntent.getActivity(context, id.hashCode(), open, PendingIntent.FLAG_UPDATE_CURRENT));
                            }
                        }
                    }
                    // Saved only after every section is handled; a malformed post or a missing ids
                    // key throws into the empty catch, leaving the saved ids as they were, while
                    // any notifications already posted stay.
                    preferences.edit().putString("ids", s.getString("ids")).apply();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * A weekly reminder whose next "HH:mm" start on its day, counted from today's midnight, lies
     * in [now, now + interval) becomes a notification that opens LiveTV.
     */
    void reminders(Context context, SharedPreferences preferences) {
        long interval = preferences.getLong("notificationInterval", 900000);
        Calendar now = Calendar.getInstance();
        // Milliseconds since midnight: 20:45:30 gives ((20*60+45)*60+30)*1000 = 74730000.
        long time = ((now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60 + now.get(Calendar.SECOND)) * 1000L;
        SimpleDateFormat dayName = new SimpleDateFormat("EEEE", Locale.ENGLISH);

        // An empty list splits into one empty name, whose day lookup normally finds nothing, so it
        // is skipped.
        for (String rem : preferences.getString("reminder", "").split(", ")) {
            // Days from today to the reminder's day; none of the week's names leaves it out.
            String day = preferences.getString(rem + "_reminder_day", "");
            Calendar next = (Calendar) now.clone();
            int ahead = 0;
            // Counting starts at today, so a reminder for today's weekday gets ahead 0; on a
            // Friday, SUNDAY gets ahead 2.
            while (ahead < 7 && !day.equals(dayName.format(next.getTime()).toUpperCase(Locale.ENGLISH))) {
                next.add(Calendar.DATE, 1);
                ahead++;
            }
            if (ahead == 7) {
                continue;
            }
            String start = preferences.getString(rem + "_reminder_time", "");
            try {
                String[] hm = start.trim().split(":");
                // Example: ahead 1 and "08:30" give 86400000 + 510 * 60000 = 117000000. A time
                // without a colon or with non-digits throws and skips only this reminder.
                long starts = ahead * 86400000L + (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1])) * 60000L;
                // Starts already past today are dropped, not moved a week on; because the window
                // is as wide as the interval, a firing late in the evening still reaches just past
                // midnight into tomorrow.
                if (starts >= time && starts < time + interval) {
                    show(context, rem.hashCode(), preferences.getString(rem + "_reminder_name", ""), start,
                            PendingIntent.getActivity(context, rem.hashCode(), new Intent(context, LiveTV.class),
                                    PendingIntent.FLAG_UPDATE_CURRENT));
                }
            } catch (Exception e) {
            }
        }
    }

    void show(Context context, int id, CharSequence title, String text, PendingIntent tap) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android 8; recreating an existing one keeps the user's settings for
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("alerts",
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(id, new NotificationCompat.Builder(context, "alerts")
                .setSmallIcon(R.drawable.tv)
                .setContentTitle(title)
                .setContentText(text)
                .setSound(Uri.parse(App.ringtone()))
                .setAutoCancel(true)
                .setContentIntent(tap)
                .build());
    }
}
