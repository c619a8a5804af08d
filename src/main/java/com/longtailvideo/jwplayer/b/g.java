/*
 * Timers are keyed by type, so starting one again replaces the earlier timer. Stopping a timer
 * records the elapsed real time and passes it to a(d). Types flagged true are kept out of the
 * session queue, which only grows while the session has no web view.
 */
package com.longtailvideo.jwplayer.b;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

// Creates named timers, keeps track of them and queues finished ones in the session
public final class g {
  public f a;
  private Map<String, Boolean> flagged;
  private Map<String, d> timers;

  public g(f session) {
    a = session;
    flagged = new HashMap<>();
    timers = new HashMap<>();
    // Both phase timers are flagged from the start, so their partial timings are never queued.
    flagged.put("pre-ima-ttff", true);
    flagged.put("post-ima-ttff", true);
  }

  public final void a(String type) {
    d timer = new d(type);
    timers.put(type, timer);
  }

  public final void b(String type) {
    long now = SystemClock.elapsedRealtime();
    d event = timers.get(type);
    // Stopping a type that was never started is a silent no-op.
    if (event != null) {
      event.a(now);
      a(event);
    }
  }

  public final void a(d ev) {
    String event = ev.a();
    switch (event) {
      case "sst":
        flagged.put(event, true);
        break;
      default:
        break;
    }
    if (flagged.get(event) == null || !flagged.get(event)) {
      f session = a;
      // Locking on the session guards its list and web view against other threads that use the
      // same object.
      synchronized (session) {
        // queue the event while no web view is attached
        if (session.a == null) {
          session.b.add(ev);
        }
      }
    }
  }

  public final d c(String type) {
    return timers.get(type);
  }
}
