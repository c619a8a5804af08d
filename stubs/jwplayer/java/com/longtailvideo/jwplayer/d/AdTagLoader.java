// Stand-in for the video player SDK's ad tag loader: only the calls AdTagSequence makes.
package com.longtailvideo.jwplayer.d;

public interface AdTagLoader {
  void setAdTag(String tag, String arg1, String arg2);

  void requestAds();

  void reset();
}
