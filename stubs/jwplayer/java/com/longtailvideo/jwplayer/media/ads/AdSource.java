// Stand-in for the video player SDK's ad client names.
package com.longtailvideo.jwplayer.media.ads;

public enum AdSource {
  VAST, IMA
}
