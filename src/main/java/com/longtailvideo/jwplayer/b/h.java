package com.longtailvideo.jwplayer.b;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

public final class h {
  /**
   * Starts at -1 so the first sensor reading always notifies the listener.
   */
  int c = -1;
  Context a;
  i b_3;
  public OrientationEventListener d;

  public h(Context context, i listener) {
    this.a = context;
    this.b_3 = listener;
    d =
        new OrientationEventListener(this.a, SensorManager.SENSOR_DELAY_NORMAL) {
          @Override public final void onOrientationChanged(int orientation) {
            // The context must be an Activity or this cast throws on the first callback.
            int screenOrientation = com.longtailvideo.jwplayer.e.b.a(com.longtailvideo.jwplayer.e.b.a((Activity) h.this.a));

            // notify only when the screen orientation actually changes
            if (screenOrientation != h.this.c) {
              // Sensor callbacks arrive often; only a changed screen orientation is passed on.
              h.this.c = screenOrientation;
              h.this.b_3.a(h.this.c);
            }
          }
        };
    d.enable();
  }
}
