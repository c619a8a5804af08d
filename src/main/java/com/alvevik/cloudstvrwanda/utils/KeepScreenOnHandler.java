/*
 * Ties the window's keep-screen-on flag to playback. The constructor subscribes this object to
 * play, pause, complete and error on the player, and every callback funnels into keepScreenOn:
 * true for play, false for the other three.
 */
package com.alvevik.cloudstvrwanda.utils;

import android.view.Window;
import android.view.WindowManager;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Keeps the window's screen on while the player plays, and lets it go on pause, completion or error.
 */
public class KeepScreenOnHandler implements VideoPlayerEvents.OnPlayListener, VideoPlayerEvents.OnPauseListener,
        VideoPlayerEvents.OnCompleteListener, VideoPlayerEvents.OnErrorListener {
    private Window mWindow;

    public KeepScreenOnHandler(JWPlayerView playerView, Window window) {
        mWindow = window;
        playerView.addOnPlayListener(this);
        playerView.addOnPauseListener(this);
        playerView.addOnCompleteListener(this);
        playerView.addOnErrorListener(this);
    }

    /**
     * FLAG_KEEP_SCREEN_ON applies only while this window is visible, and once it is cleared the
     * normal screen timeout returns. Fullscreen changes are not subscribed, so they leave the flag
     * as it was.
     */
    private void keepScreenOn(boolean on) {
        if (on) {
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPlay() {
        keepScreenOn(true);
    }

    @Override
    public void onPause() {
        keepScreenOn(false);
    }

    @Override
    public void onComplete() {
        keepScreenOn(false);
    }

    @Override
    public void onError(String message) {
        keepScreenOn(false);
    }
}
