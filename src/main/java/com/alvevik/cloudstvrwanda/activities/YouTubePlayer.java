/*
 * Plays one YouTube video inside a WebView. onCreate inflates the layout, makes the title bar's
 * back icon finish the activity, shows the title extra and lets the bar drag-close the root view
 * around the WebView. Only after that does it configure the WebView and load the embed address.
 */
package com.alvevik.cloudstvrwanda.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.views.TitleBar;

/**
 * Plays the video of extra "id" from YouTube's embed address, under a title bar with extra
 * "title".
 */
public class YouTubePlayer extends Activity {
    TitleBar titleBar;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);

        titleBar = (TitleBar) findViewById(R.id.titleBar);
        webView = (WebView) findViewById(R.id.webView);

        titleBar.left(R.drawable.back);
        titleBar.leftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.title(getIntent().getStringExtra("title"));
        titleBar.dragToClose(findViewById(R.id.root), webView, true);

        // The embed page needs JavaScript, and both settings come before loadUrl so the first load
        // already uses them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // A missing id extra is concatenated as the text null.
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("id"));
    }
}
