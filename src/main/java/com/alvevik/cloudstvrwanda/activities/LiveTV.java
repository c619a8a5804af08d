/*
 * Plays the stream at url in a JWPlayerView and keeps the screen layout in step with fullscreen
 * mode. onCreate wires the back button and the event display, then builds a one-item playlist and
 * loads it into the player. Rotation, the back key and the player's own fullscreen callback all
 * end up in onFullscreen, which hides the title bar and removes the player margins while
 * fullscreen. The lifecycle overrides pass resume, pause and destroy on to the player view so
 * playback follows the activity.
 */
package com.alvevik.cloudstvrwanda.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.utils.JWEventHandler;
import com.alvevik.cloudstvrwanda.utils.KeepScreenOnHandler;
import com.alvevik.cloudstvrwanda.views.TitleBar;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.playlists.MediaSource;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

public class LiveTV extends Activity implements VideoPlayerEvents.OnFullscreenListener {
    private JWPlayerView mPlayerView;
    private JWEventHandler mEventHandler;
    /**
     * Only source handed to MediaSource in onCreate; changing it changes what is played.
     */
    String url = "http://livestream.example/channel/index.m3u8";
    private CoordinatorLayout mCoordinatorLayout;
    TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_tv);

        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.left(R.drawable.back);
        titleBar.leftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Get and set our views
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.activity_jwplayerview);
        mPlayerView = (JWPlayerView) findViewById(R.id.playerView);

        // Setup listener for handling fullscreen mode
        mPlayerView.addOnFullscreenListener(this);

        new KeepScreenOnHandler(mPlayerView, getWindow());

        // Setup JWPlayerView EventListeners and display events in the TextView
        mEventHandler = new JWEventHandler(mPlayerView, (TextView) findViewById(R.id.outputTextView));

        // The playlist item has one source list with a single entry, a title and description from
        // string resources, and is built before load hands it to the player.
        List<MediaSource> mediaList = new ArrayList<MediaSource>();
        MediaSource mediaSource = new MediaSource(url);
        mediaList.add(mediaSource);
        PlaylistItem.Builder build = new PlaylistItem.Builder();
        build.sources(mediaList);

        build.title(getString(R.string.app_name));
        build.description(getString(R.string.alvevik_rw));

        PlaylistItem item = build.build();
        mPlayerView.load(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape turns fullscreen on and any other orientation turns it off; the player's
        // listener then drives onFullscreen.
        mPlayerView.setFullscreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE, true);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume(){
        // Each lifecycle override forwards to the player before calling the superclass.
        mPlayerView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause(){
        mPlayerView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        mPlayerView.onDestroy();
        super.onDestroy();
    }

    // The back key leaves fullscreen instead of closing the activity
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false after leaving fullscreen skips super.onKeyDown, so the default back
        // handling is not started for this press; any other key, or back outside fullscreen, goes
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && mPlayerView.getFullscreen()) {
            mPlayerView.setFullscreen(false, true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Automatically hide title bar when the video is in fullscreen mode
    @Override
    public void onFullscreen(boolean fullscreen) {
        // Fullscreen removes the title bar from the layout (GONE) and sets margins to 0dp; leaving
        // fullscreen shows it again with 16dp margins.
        if (fullscreen) {
            titleBar.setVisibility(View.GONE);
            margins(0);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            margins(16);
        }

        // System-window insets are applied to the layout only outside fullscreen.
        mCoordinatorLayout.setFitsSystemWindows(fullscreen ? false : true);
    }

    // Set margins for a view
    public void margins(float dp) {
        // The cast needs the player's parent to be a CoordinatorLayout; the same pixel value goes
        // to all four sides, and the params are set again so the change takes effect.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) mPlayerView.getLayoutParams();
        lp.setMargins(pxFromDp(dp), pxFromDp(dp), pxFromDp(dp), pxFromDp(dp));
        mPlayerView.setLayoutParams(lp);
    }

    // Convert from DP to pixels
    public int pxFromDp(float dp) {
        // Multiplies by screen density and rounds: 16dp at density 2.0 gives 32px, at density 1.5
        // gives 24px, and 0 stays 0.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

}
