/*
 * Turns orientation, caption and connection-type changes into small JSON orders and passes each
 * one to a.a as a script that calls playerInstance.trigger('mobile-sdk-lt', ...). Out-of-range
 * values throw before anything is built. Nothing is sent while a is null.
 */
package com.longtailvideo.jwplayer.b;

import com.longtailvideo.jwplayer.core.e_2;

import org.json.JSONException;
import org.json.JSONObject;

public final class j extends i {
  public e_2 a;

  public j() {
  }

  @Override public final void a(int newOrientation) {
    // Only 0 and 1 are accepted as orientations.
    if (newOrientation < 0 || newOrientation > 1) {
      throw new IllegalArgumentException("Invalid Orientation supplied: " + newOrientation);
    }
    JSONObject order = new JSONObject();
    try {
      order.put("o", newOrientation);
      a(order);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public final void a(boolean enabled) {
    JSONObject order = new JSONObject();
    try {
      // The boolean is encoded as 1 or 0; for example, enabled gives {"cs":1}.
      order.put("cs", enabled ? 1 : 0);
      a(order);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public final void b(int type) {
    // Connection types 0 to 3 are accepted.
    if (type < 0 || type > 3) {
      throw new IllegalArgumentException("Invalid Connection Type supplied: " + type);
    }
    JSONObject order = new JSONObject();
    try {
      order.put("cx", type);
      a(order);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void a(JSONObject order) {
    if (a != null) {
      // For orientation 1 the script is playerInstance.trigger('mobile-sdk-lt', {"o":1});
      a.a("playerInstance.trigger('mobile-sdk-lt', " + order.toString() + ");");
    }
  }
}
