// Stand-in for the video player SDK's media source: only keeps the file address.
package com.longtailvideo.jwplayer.media.playlists;

public class MediaSource {
  private final String file;

  public MediaSource(String file) {
    this.file = file;
  }

  public String getFile() {
    return file;
  }
}
