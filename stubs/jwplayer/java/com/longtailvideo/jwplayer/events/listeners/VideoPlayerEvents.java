// Stand-in for the video player SDK's listener interfaces: only those the project registers.
package com.longtailvideo.jwplayer.events.listeners;

public interface VideoPlayerEvents {
  interface OnFullscreenListener {
    void onFullscreen(boolean fullscreen);
  }

  interface OnPlayListener {
    void onPlay();
  }

  interface OnPauseListener {
    void onPause();
  }

  interface OnCompleteListener {
    void onComplete();
  }

  interface OnErrorListener {
    void onError(String message);
  }
}
