/*
 * Lets the user choose how often notifications are checked, from 5 minutes up to 1 day. The
 * interval is kept in milliseconds under the "notificationInterval" preference, and a check icon
 * marks the chosen row. onCreate reads the stored value to place the check, and frequency() moves
 * the check, saves the new interval and schedules the alarm again.
 */
package com.alvevik.cloudstvrwanda.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.reminder.AlarmReceiver;
import com.alvevik.cloudstvrwanda.views.TitleBar;

public class Settings extends Activity {
	TitleBar titleBar;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
    /**
     * Id of the icon that currently shows the check; frequency() clears it before moving the
     * check.
     */
    int intervalActive = R.id.frequency15minutes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.dragToClose(findViewById(R.id.root), findViewById(R.id.scrollView), true);
		titleBar.title(getString(R.string.title_activity_settings));

		titleBar.left(R.drawable.back);
		titleBar.leftClick(new View.OnClickListener() { 
			@Override public void onClick(View v) { finish(); }
		});

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();

	    // Defaults to 900000 ms (15 minutes) when nothing is stored.
	    long prefInt = preferences.getLong("notificationInterval", 900000);

        // Any value not in this list, including 86400000 for one day, marks the one-day row.
        if(prefInt == 300000)           intervalActive = R.id.frequency5minutes;
        else if(prefInt == 900000)      intervalActive = R.id.frequency15minutes;
        else if(prefInt == 1800000)     intervalActive = R.id.frequency30minutes;
        else if(prefInt == 3600000)     intervalActive = R.id.frequency1hour;
        else if(prefInt == 21600000)    intervalActive = R.id.frequency6hours;
        else                            intervalActive = R.id.frequency1day;
		
		((ImageView) findViewById(intervalActive)).setImageResource(R.drawable.check);
	}
	
	/**
	 * Receives the clicked row, whose id ends in an underscore, and maps it to an interval and the
	 * matching icon id.
	 */
	public void frequency(View v) {
		long freq = 900000;
		((ImageView) findViewById(intervalActive)).setImageResource(R.drawable.empty);

		switch (v.getId()) {
		case R.id.frequency5minutes_: freq = 300000; intervalActive = R.id.frequency5minutes; break;
		case R.id.frequency15minutes_: freq = 900000; intervalActive = R.id.frequency15minutes; break;
		case R.id.frequency30minutes_: freq = 1800000; intervalActive = R.id.frequency30minutes; break;
		case R.id.frequency1hour_: freq = 3600000; intervalActive = R.id.frequency1hour; break;
		case R.id.frequency6hours_: freq = 21600000; intervalActive = R.id.frequency6hours; break;
		case R.id.frequency1day_: freq = 86400000; intervalActive = R.id.frequency1day; break;
		// An unknown view keeps the default of 900000 and leaves the previous check in place.
		default: break;
		}

		// apply() updates the preferences in memory at once, so the new value is stored before the
		// alarm is cancelled and set again.
		editor.putLong("notificationInterval", freq);
		editor.apply();
		
		((ImageView) findViewById(intervalActive)).setImageResource(R.drawable.check);

        AlarmReceiver alarm = new AlarmReceiver();
        alarm.cancelAlarm(this);
        alarm.setAlarm(this);
	}
}
