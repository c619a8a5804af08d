/*
 * Listens to the sensor for orientation changes and turns each reading into a screen orientation
 * through com.longtailvideo.jwplayer.e.b. It calls the listener only when that value differs from
 * the last one. Listening starts in the constructor and lasts until d is disabled.
 */
package com.longtailvideo.jwplayer.b;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

public final class h {
  /**
   * Starts at -1, so the first reading notifies unless it also yields -1.
   */
  int lastOrientation = -1;
  Context context;
  i listener;
  public OrientationEventListener d;

  public h(Context context, i listener) {
    this.context = context;
    this.listener = listener;
    d =
        new OrientationEventListener(this.context, SensorManager.SENSOR_DELAY_NORMAL) {
          @Override public final void onOrientationChanged(int orientation) {
            // This cast requires the context to be an Activity.
            int screenOrientation = com.longtailvideo.jwplayer.e.b.a(com.longtailvideo.jwplayer.e.b.a((Activity) h.this.context));

            // notify only when the screen orientation actually changes
            if (screenOrientation != h.this.lastOrientation) {
              h.this.lastOrientation = screenOrientation;
              h.this.listener.a(h.this.lastOrientation);
            }
          }
        };
    d.enable();
  }
}
