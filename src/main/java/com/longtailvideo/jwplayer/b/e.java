/*
 * Event type plus string attributes; putting a key that already exists overwrites its earlier
 * value, and a() returns the type.
 */
package com.longtailvideo.jwplayer.b;

import java.util.HashMap;
import java.util.Map;

// Named event holding key/value pairs
public class e {
  protected String b;
  protected Map<String, String> c;

  public e(String type) {
    b = type;
    c = new HashMap<>();
  }

  public final void a(String key, String val) {
    c.put(key, val);
  }

  public final String a() {
    return b;
  }
}
