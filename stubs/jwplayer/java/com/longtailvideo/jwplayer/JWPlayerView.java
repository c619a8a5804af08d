// Stand-in for the video player SDK's view: renders nothing, keeps only the state the project calls.
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

public class JWPlayerView extends View {

  // Timer callbacks for the pre-ad measurement
  public interface a_2 {
    void b();

    void c();
  }

  private final List<VideoPlayerEvents.OnFullscreenListener> fullscreenListeners = new ArrayList<>();
  private final List<VideoPlayerEvents.OnPlayListener> playListeners = new ArrayList<>();
  private final List<VideoPlayerEvents.OnPauseListener> pauseListeners = new ArrayList<>();
  private final List<VideoPlayerEvents.OnCompleteListener> completeListeners = new ArrayList<>();
  private final List<VideoPlayerEvents.OnErrorListener> errorListeners = new ArrayList<>();
  private PlaylistItem item;
  private boolean fullscreen;
  private boolean playing;

  public JWPlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // A tap toggles between play and pause.
    setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        if (playing) {
          pause();
        } else {
          play();
        }
      }
    });
  }

  /**
   * Only stores the item in this stub; the SDK's load also loads it into the player for playback.
   */
  public void load(PlaylistItem item) {
    this.item = item;
  }

  public PlaylistItem getPlaylistItem() {
    return item;
  }

  public void play() {
    playing = true;
    for (VideoPlayerEvents.OnPlayListener l : playListeners) {
      l.onPlay();
    }
  }

  public void pause() {
    playing = false;
    for (VideoPlayerEvents.OnPauseListener l : pauseListeners) {
      l.onPause();
    }
  }

  // rotate is taken and ignored: nothing is drawn.
  public void setFullscreen(boolean fullscreen, boolean rotate) {
    if (this.fullscreen != fullscreen) {
      this.fullscreen = fullscreen;
      for (VideoPlayerEvents.OnFullscreenListener l : fullscreenListeners) {
        l.onFullscreen(fullscreen);
      }
    }
  }

  public boolean getFullscreen() {
    return fullscreen;
  }

  public void onResume() {
  }

  public void onPause() {
    if (playing) {
      pause();
    }
  }

  public void onDestroy() {
  }

  public void addOnFullscreenListener(VideoPlayerEvents.OnFullscreenListener l) {
    fullscreenListeners.add(l);
  }

  public void addOnPlayListener(VideoPlayerEvents.OnPlayListener l) {
    playListeners.add(l);
  }

  public void addOnPauseListener(VideoPlayerEvents.OnPauseListener l) {
    pauseListeners.add(l);
  }

  /**
   * Complete and error listeners are stored but never called in this stub, since nothing plays; in
   * the SDK they fire when an item finishes or fails.
   */
  public void addOnCompleteListener(VideoPlayerEvents.OnCompleteListener l) {
    completeListeners.add(l);
  }

  public void addOnErrorListener(VideoPlayerEvents.OnErrorListener l) {
    errorListeners.add(l);
  }
}
