package com.longtailvideo.jwplayer.b;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.e_2;

public final class b implements JWPlayerView.a_2, com.longtailvideo.jwplayer.core.b.b.a_2, e_2.a_2 {

  // Flag used to ensure TTFF is only computed once
  private boolean ttffRecorded;

  // Timer store used for the measurements
  public g a;

  public b(g tracker) {
    a = tracker;
  }

  /**
   * Reset and start the pre-ad timer.
   */
  @Override public final void b() {
    // Clearing the flag lets a new measurement cycle record TTFF again.
    ttffRecorded = false;
    a.a("pre-ima-ttff");
  }

  /**
   * Stop the pre-ad timer.
   */
  @Override public final void c() {
    // Once TTFF has been recorded, timers stop until b is called again.
    if (!ttffRecorded) {
      a.b("pre-ima-ttff");
    }
  }

  /**
   * Start the post-ad timer.
   */
  @Override public final void d() {
    if (!ttffRecorded) {
      a.a("post-ima-ttff");
    }
  }

  /**
   * Stop the post-ad timer and record TTFF as the sum of both timers.
   */
  @Override public final void e() {
    if (!ttffRecorded) {
      a.b("post-ima-ttff");
      // Both timers must have been started, since c returns null for a type never started.
      // Example: pre 120 ms and post 80 ms give an ss event of 200.
      final d pre = a.c("pre-ima-ttff");
      final d post = a.c("post-ima-ttff");
      d ttff = new d("ss");
      ttff.b(pre.duration + post.duration);
      a.a(ttff);

      ttffRecorded = true;
    }
  }

  /**
   * Start the "se" timer.
   */
  @Override public final void a() {
    a.a("se");
  }

  /**
   * Stop the "se" timer.
   */
  @Override public final void f() {
    a.b("se");
  }
}
