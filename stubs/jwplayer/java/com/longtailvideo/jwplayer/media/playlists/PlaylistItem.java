// Stand-in for the video player SDK's playlist item: only keeps what its builder is given.
package com.longtailvideo.jwplayer.media.playlists;

import java.util.List;

public class PlaylistItem {
  private final List<MediaSource> sources;
  private final String title;
  private final String description;

  private PlaylistItem(Builder b) {
    sources = b.sources;
    title = b.title;
    description = b.description;
  }

  public List<MediaSource> getSources() {
    return sources;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public static class Builder {
    private List<MediaSource> sources;
    private String title;
    private String description;

    public Builder sources(List<MediaSource> sources) {
      this.sources = sources;
      return this;
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    public PlaylistItem build() {
      return new PlaylistItem(this);
    }
  }
}
