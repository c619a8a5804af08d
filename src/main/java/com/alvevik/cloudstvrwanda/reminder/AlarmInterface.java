/*
 * Callback the alarm receiver calls on a visible Home instead of fetching the feed itself.
 */
package com.alvevik.cloudstvrwanda.reminder;

public interface AlarmInterface {
    void onAlarm();
}
