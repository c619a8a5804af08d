// Stand-in for the video player SDK's ad positions.
package com.longtailvideo.jwplayer.media.ads;

public enum AdPosition {
  PRE, MID, POST
}
