// Stand-in for the video player SDK's ad player class: only its timer callbacks.
package com.longtailvideo.jwplayer.core.b;

public final class b {

  // Timer callbacks for the post-ad measurement
  public interface a_2 {
    void d();

    void e();
  }
}
