/*
 * Shows a week of TV programme from one JSON file. fetch() requests it, the handler stores the
 * array in program, and week() builds a strip of seven day cells starting today. Building the
 * strip and tapping a cell both call showDay, which maps a three-letter English day name to an
 * index, Monday first, into program and lists that day's shows. A show's reminder button adds
 * "time_DAY" to a comma-separated "reminder" preference and saves the name, day and time under
 * keys built from it. The fetching flag keeps pull-to-refresh from starting a request while one is
 * running.
 */
package com.alvevik.cloudstvrwanda.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.views.T;
import com.alvevik.cloudstvrwanda.views.TitleBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

public class TvGuide extends Activity {

    TitleBar titleBar;

    LinearLayout time_line, content;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    JSONArray program;

    /**
     * True from fetch() until any callback runs; the refresh runnable does nothing while it is
     * set.
     */
    boolean fetching = false;
    /**
     * week() opens today's listing only while this is false.
     */
    boolean daysAdded = false;

    /**
     * The programme file address, set by options() before the first fetch().
     */
    String options = "";
    /**
     * Cached copy of the "reminder" preference, with entries separated by ", ". It is read again
     * after each new reminder is saved.
     */
    String reminders = "";

    AsyncHttpClient client = new AsyncHttpClient();
    /**
     * A null array leaves program and the day strip as they were.
     */
    AsyncHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            super.onSuccess(statusCode, headers, response);
            titleBar.progress(false);
            fetching = false;
            if (response != null) {
                program = response;
                week();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            titleBar.progress(false);
            fetching = false;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            titleBar.progress(false);
            fetching = false;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            titleBar.progress(false);
            fetching = false;
        }
    };

    public void fetch() {
        titleBar.progress(true);
        fetching = true;
        client.get(options, null, responseHandler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_guide);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        reminders  = preferences.getString("reminder", "");

        titleBar = (TitleBar) findViewById(R.id.titleBar);
        time_line = (LinearLayout) findViewById(R.id.time_line);
        content = (LinearLayout) findViewById(R.id.content);

        titleBar.left(R.drawable.back);
        titleBar.leftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.dragToClose(findViewById(R.id.root), findViewById(R.id.wrapper), true);

        options();

        titleBar.refresh((SwipeRefreshLayout) findViewById(R.id.swipeRefresh), new Runnable() {
            @Override
            public void run() {
                if (!fetching) {
                    fetch();
                }
            }
        });

        fetch();
    }

    public void options() {
        options = getString(R.string.url) + "ctv/json/tv_program.json";
    }

    public void week() {
        LocalDate date = LocalDate.now();
        // The pattern gives "day abbreviation-day of month-full month name" in English, which is
        // upper-cased and split on "-" into three parts.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("E-d-MMMM").withLocale(Locale.ENGLISH);

        // The highlight behind the strip; tapping a cell animates it to that cell's top.
        final View v = findViewById(R.id.time_line_back);
        // A refresh rebuilds the strip, so the week is shown once.
        time_line.removeAllViews();

        // Seven cells, from today (i = 0, labelled Today) to six days ahead. A one-digit day of
        // month is padded, so "5" shows as "05".
        for (int i = 0; i < 7; i++) {
            final String[] parts = date.plusDays(i).toString(fmt).toUpperCase(Locale.ENGLISH).split("-");
            final View d = getLayoutInflater().inflate(R.layout.item_timeline, time_line, false);
            ((TextView) d.findViewById(R.id.day)).setText((i == 0) ? getString(R.string.today) : parts[0].substring(0, 3));
            ((TextView) d.findViewById(R.id.date)).setText((parts[1].length() == 1) ? "0" + parts[1] : parts[1]);
            ((TextView) d.findViewById(R.id.month)).setText(parts[2].substring(0, 3));

            if (program != null) {
                // Each build opens today's programme, so a refresh returns the listing to today.
                if (i == 0 && !daysAdded) {
                    showDay(parts[0].substring(0, 3).toLowerCase(Locale.ENGLISH));
                }
            }

            d.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    v.animate().translationY(d.getTop());
                    if (program != null) {
                        showDay(parts[0].substring(0, 3).toLowerCase(Locale.ENGLISH));
                    }
                }
            });
            time_line.addView(d);
        }
    }

    /**
     * program must hold seven day arrays, Monday at index 0 and Sunday at 6. A name that matches
     * none of the seven keeps index 0 and "MONDAY".
     */
    public void showDay(String day) {
        int day_index = 0;
        String dd = "MONDAY";
        if (day.equals("mon")) {
            day_index = 0;
            dd = "MONDAY";
        }
        if (day.equals("tue")) {
            day_index = 1;
            dd = "TUESDAY";
        }
        if (day.equals("wed")) {
            day_index = 2;
            dd = "WEDNESDAY";
        }
        if (day.equals("thu")) {
            day_index = 3;
            dd = "THURSDAY";
        }
        if (day.equals("fri")) {
            day_index = 4;
            dd = "FRIDAY";
        }
        if (day.equals("sat")) {
            day_index = 5;
            dd = "SATURDAY";
        }
        if (day.equals("sun")) {
            day_index = 6;
            dd = "SUNDAY";
        }
        // Clears the previous day's rows before new ones are added.
        content.removeAllViews();
        content.removeAllViewsInLayout();
        // A missing "starts" or "name" ends the listing at that show, and the earlier rows stay.
        try {
            JSONArray day_program = program.getJSONArray(day_index);
            for (int i = 0; i < day_program.length(); i++) {
                View d = getLayoutInflater().inflate(R.layout.item_program, content, false);
                final String s = day_program.getJSONObject(i).getString("starts");
                final String n = day_program.getJSONObject(i).getString("name");
                final String ddd = dd;
                d.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                ((TextView) d.findViewById(R.id.hour)).setText(s);
                ((TextView) d.findViewById(R.id.name)).setText(n);
                d.findViewById(R.id.reminder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The key joins start time and upper-case day, so a show starting at
                        // "20:00" on Friday gives "20:00_FRIDAY".
                        String reminder = s + "_" + ddd;
                        // Split on ", " and matched exactly, so a key already in the cached list
                        // only shows a notice.
                        if (!Arrays.asList(reminders.split(", ")).contains(reminder)) {
                            // The first reminder is stored with no leading separator, so the list
                            // splits cleanly later.
                            if (reminders.length() == 0) {
                                editor.putString("reminder", reminder);
                            } else {
                                editor.putString("reminder", reminders + ", " + reminder);
                            }
                            editor.putString(reminder + "_reminder_name", n);
                            editor.putString(reminder + "_reminder_day", ddd);
                            editor.putString(reminder + "_reminder_time", s);
                            editor.apply();
                            T.makeText(TvGuide.this, "Reminder for " +
                                    "<u>" + n + "</u>" +
                                    " set to " +
                                    "<u>" + ddd + ", " + s + "</u>", 1);
                            reminders = preferences.getString("reminder", "");
                        } else {
                            T.makeText(TvGuide.this, "Reminder for <u>" + n + "</u> is already set", 1);
                        }
                    }
                });
                content.addView(d);
            }
        } catch (Exception e) {

        }

    }
}
