package com.longtailvideo.jwplayer.b;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

// Creates named timers, keeps track of them and queues finished ones in the session
public final class g {
  public f a;
  private Map<String, Boolean> c;
  private Map<String, d> b;

  public g(f session) {
    a = session;
    c = new HashMap<>();
    b = new HashMap<>();
    // Both ttff timers are flagged, so their own finished events are never queued; only the summed
    // ss event is.
    c.put("pre-ima-ttff", true);
    c.put("post-ima-ttff", true);
  }

  /**
   * Starting a type that already exists replaces its timer, restarting the measurement.
   */
  public final void a(String type) {
    d timer = new d(type);
    b.put(type, timer);
  }

  public final void b(String type) {
    long now = SystemClock.elapsedRealtime();
    d event = b.get(type);
    // Stopping a type that was never started does nothing.
    if (event != null) {
      event.a(now);
      a(event);
    }
  }

  public final void a(d ev) {
    String event = ev.a();
    switch (event) {
      case "sst":
        c.put(event, true);
        break;
      default:
        break;
    }
    // Types with no flag, or a false one, are queued.
    if (c.get(event) == null || !c.get(event)) {
      f session = a;
      synchronized (session) {
        // queue the event while no web view is attached
        if (session.a == null) {
          session.b.add(ev);
        }
      }
    }
  }

  public final d c(String type) {
    return b.get(type);
  }
}
