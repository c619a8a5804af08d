/*
 * Keeps a running text log of player events. The constructor stores the TextView and subscribes
 * this object to play, pause, complete, error and fullscreen on the player. Every callback goes
 * through print, which appends one line such as "fullscreen: true".
 */
package com.alvevik.cloudstvrwanda.utils;

import android.widget.TextView;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Registers for the player's events and appends each one, with its value, as a line to a TextView.
 */
public class JWEventHandler implements VideoPlayerEvents.OnPlayListener, VideoPlayerEvents.OnPauseListener,
        VideoPlayerEvents.OnCompleteListener, VideoPlayerEvents.OnErrorListener,
        VideoPlayerEvents.OnFullscreenListener {
    private TextView mOutput;

    /**
     * Subscribing in the constructor means events arrive from the moment it returns; the listeners
     * stay attached to the player.
     */
    public JWEventHandler(JWPlayerView playerView, TextView output) {
        mOutput = output;
        playerView.addOnPlayListener(this);
        playerView.addOnPauseListener(this);
        playerView.addOnCompleteListener(this);
        playerView.addOnErrorListener(this);
        playerView.addOnFullscreenListener(this);
    }

    private void print(String line) {
        // Lines only accumulate; nothing here clears the view.
        mOutput.append(line + "\n");
    }

    @Override
    public void onPlay() {
        print("play");
    }

    @Override
    public void onPause() {
        print("pause");
    }

    @Override
    public void onComplete() {
        print("complete");
    }

    @Override
    public void onError(String message) {
        print("error: " + message);
    }

    @Override
    public void onFullscreen(boolean fullscreen) {
        print("fullscreen: " + fullscreen);
    }
}
