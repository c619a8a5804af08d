/*
 * Lists saved reminders and lets each one be deleted. The "reminder" preference holds ids joined
 * by ", ", and each id is the prefix of three more keys holding a name, a day and a time. Deleting
 * rebuilds the id list without that id, removes the three keys, saves, takes the row off the
 * screen and shows a message.
 */
package com.alvevik.cloudstvrwanda.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.views.T;
import com.alvevik.cloudstvrwanda.views.TitleBar;

import java.util.ArrayList;
import java.util.Arrays;

public class Reminders extends Activity {
    LinearLayout content;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    TitleBar titleBar;
    /**
     * Working copy of the id list; each delete updates it, so a later delete starts from the
     * current list.
     */
    String remind;
    String[] reminders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminders);

        titleBar = (TitleBar) findViewById(R.id.titleBar);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        remind = preferences.getString("reminder", "");
        // An empty preference splits into one empty string, so the length check below keeps a
        // blank row from being made.
        reminders = remind.split(", ");
        content = (LinearLayout) findViewById(R.id.content);

        titleBar.left(R.drawable.back);
        titleBar.leftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.dragToClose(findViewById(R.id.root), findViewById(R.id.scrollView), true);

        if (remind.length() > 0) {
            for (int i = 0; i < reminders.length; i++) {
                final View v = getLayoutInflater().inflate(R.layout.item_reminder, content, false);
                final String rem = reminders[i];
                // Missing keys fall back to empty text, so such a row's time shows only " - ".
                final String name = preferences.getString(rem + "_reminder_name", "");

                ((TextView) v.findViewById(R.id.name)).setText(name);
                ((TextView) v.findViewById(R.id.time)).setText(preferences.getString(rem + "_reminder_day", "") + " - " + preferences.getString(rem + "_reminder_time", ""));

                v.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the id equal to rem goes: removing b from "a, b, c" gives "a, c", and
                        // removing 1 from "1, 11" leaves "11".
                        ArrayList<String> left = new ArrayList<>(Arrays.asList(remind.split(", ")));
                        // remove(Object) drops only the first equal element; when the list ends up
                        // empty it joins to an empty string, the same as a preference with no
                        // reminders.
                        left.remove(rem);
                        remind = TextUtils.join(", ", left);

                        editor.putString("reminder", remind);
                        editor.remove(rem + "_reminder_name");
                        editor.remove(rem + "_reminder_day");
                        editor.remove(rem + "_reminder_time");
                        editor.apply();

                        // v is this row's own inflated view, so only this row is removed.
                        content.removeView(v);

                        T.makeText(Reminders.this, "Removed the reminder for <u>" + name + "</u>", Toast.LENGTH_LONG);
                    }
                });

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                content.addView(v);
            }
        }
    }
}
