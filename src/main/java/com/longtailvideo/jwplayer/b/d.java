package com.longtailvideo.jwplayer.b;

import android.os.SystemClock;

// Timer event which records the time elapsed between start and stop
public final class d extends e {

  // Recorded duration
  long duration;

  // When the timer was stopped, as timestamp
  private long stopTime;

  // When the timer was started, as timestamp
  private long startTime;

  // Constructor, which starts the timer on create
  public d(String type) {
    this(type, SystemClock.elapsedRealtime());
  }

  private d(String type, long time) {
    super(type);
    startTime = time;
  }

  // Stop the timer and record the time ellapsed
  public final void a(long time) {
    stopTime = time;
    b(stopTime - startTime);
  }

  /**
   * Stores the duration and adds a key for known types, e.g. started at 1000 and stopped at 1350
   * gives 350, and type se gets sst = "350".
   */
  public final void b(long t) {
    duration = t;
    switch (b) {
      case "se":
        a("sst", Long.toString(duration));
        break;
      case "ss":
        a("sff", Long.toString(duration));
        break;
      default:
        break;
    }
  }
}
