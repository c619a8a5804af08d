// Stand-in for the video player SDK's ad controller: only the members AdTagSequence implements.
package com.longtailvideo.jwplayer.d;

import com.longtailvideo.jwplayer.media.ads.AdvertisingBase;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.List;

public interface AdController {
  void reset();

  void setStartTimes(List<Float> startTimes);

  boolean isEnabled();

  boolean isLastAd();

  boolean isAdPaused();

  boolean isAdBuffering();

  boolean isAdSkipped();

  void onAdComplete();

  void skipRemaining();

  void setAdvertising(AdvertisingBase advertisingConfig, List<PlaylistItem> playlist);
}
