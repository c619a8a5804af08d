/*
 * Shows a paged list of videos from a JSON feed, and each row opens YouTubePlayer with the video's
 * id and title. options() builds the feed URL from the url string resource, a fixed path and the
 * current page value, and fetch() requests it. On success the handler caches the body under the
 * URL-encoded URL, moves page to the response's nextPageToken and appends rows through addToUI. At
 * start the cached copy of the first page is shown from a background task, and then a live fetch
 * replaces the list. Scrolling near the bottom loads the next page, and pull-to-refresh resets to
 * the first page. Both paths skip their request while the fetching flag is set.
 */
package com.alvevik.cloudstvrwanda.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.utils.Config;
import com.alvevik.cloudstvrwanda.views.TitleBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;

import net.danlew.android.joda.DateUtils;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class CloudsTonight extends Activity {

    TitleBar titleBar;
    LinearLayout content;
    ScrollView scrollView;
    /**
     * Set by fetch() and cleared by the success callback and every failure callback. The scroll
     * and refresh paths start no request while it is true.
     */
    boolean fetching;

    /**
     * Full URL of the current request. In URL-encoded form it is also the cache file name.
     */
    String options = "";
    /**
     * Token for the next request. It is "1" for the first page, a nextPageToken after a response,
     * and empty when the feed reported no further page.
     */
    String page = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        titleBar = (TitleBar) findViewById(R.id.titleBar);
        content = (LinearLayout) findViewById(R.id.content);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        titleBar.left(R.drawable.back);
        titleBar.leftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.right(R.drawable.web);
        titleBar.rightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.openUrl(CloudsTonight.this, "https://www.youtube.com/channel/CHANNEL_ID");
            }
        });

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Fires within 100 pixels of the bottom. With content 3000 high and the view 1200
                // high, it fires once scrollY passes 1700.
                if (scrollView.getScrollY() > content.getHeight() - scrollView.getHeight() - 100 && !fetching) {
                    // An empty page means the last response had no nextPageToken, so scrolling
                    // loads nothing more until a refresh.
                    if (page.length() > 0) {
                        options();
                        fetch();
                    }
                }
            }
        });

        titleBar.dragToClose(findViewById(R.id.root), findViewById(R.id.swipeRefresh), true);

        // The URL is built for page "1" before getCache, so the cache file read is the first
        // page's file.
        options();
        // The saved list is shown first, before the network answers.
        getCache();
        titleBar.refresh((SwipeRefreshLayout) findViewById(R.id.swipeRefresh), new Runnable() {
            @Override
            public void run() {

                if (!fetching) {
                    // Resetting to "1" makes the success handler clear the list before it adds the
                    // fresh rows.
                    page = "1";
                    options();
                    fetch();
                }

            }
        });
        fetch();

    }

    public void getCache() {

        // The cache is read and parsed on the serial executor off the UI thread. A missing file or
        // bad JSON leaves the list unchanged.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    JSONObject json = new JSONObject(Config.readFile(CloudsTonight.this, URLEncoder.encode(options, "UTF-8")));
                    addToUI(json);
                } catch (Exception e) {
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Adds one row per item whose snippet.resourceId.kind ends in "video" and skips other kinds.
     * Any missing field or parse error ends the loop at that item, and the rows already added
     * stay.
     */
    public void addToUI(final JSONObject json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray items = json.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        JSONObject snippet = item.getJSONObject("snippet");
                        JSONObject id = snippet.getJSONObject("resourceId");
                        JSONObject thumbnails = snippet.getJSONObject("thumbnails");

                        String kind = id.getString("kind");

                        if (kind.endsWith("video")) {

                            final String videoId = id.getString("videoId");
                            String publishedAt = snippet.getString("publishedAt");
                            final String title = snippet.getString("title");
                            String description = snippet.getString("description");
                            String thumbnail = thumbnails.getJSONObject("default").getString("url");

                            View v = getLayoutInflater().inflate(R.layout.youtube_video_item, content, false);

                            Picasso.with(CloudsTonight.this).load(thumbnail).placeholder(R.drawable.placeholder_100).error(R.drawable.placeholder_broken_100).into(((ImageView) v.findViewById(R.id.thumbnail)));
                            ((TextView) v.findViewById(R.id.title)).setText(title);
                            ((TextView) v.findViewById(R.id.description)).setText(description);
                            // publishedAt is parsed as an ISO-8601 timestamp and shown with date,
                            // year and time.
                            DateTime now = DateTime.parse(publishedAt);
                            ((TextView) v.findViewById(R.id.time)).setText(DateUtils.formatDateTime(CloudsTonight.this, now, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME));

                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(CloudsTonight.this, YouTubePlayer.class).putExtra("id", videoId).putExtra("title", title));
                                }
                            });

                            content.addView(v);

                        }

                    }

                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * A single handler object serves every request, so its callbacks read whatever options and
     * page hold when the response arrives.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    AsyncHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
            super.onSuccess(statusCode, headers, json);
            titleBar.progress(false);
            fetching = false;

            try {

                if (json != null) {
                    // Each page is cached under its own encoded URL, but only the first page's
                    // file is read back, by getCache at start.
                    Config.writeFile(CloudsTonight.this, URLEncoder.encode(options, "UTF-8"), json.toString());

                    // Only a first-page response clears the list; later pages are appended.
                    if (page.equals("1")) {
                        content.removeAllViewsInLayout();
                        content.removeAllViews();
                    }

                    // Without nextPageToken, page becomes empty and scroll loading stops until a
                    // refresh sets it back to "1".
                    if (json.has("nextPageToken"))
                        page = json.getString("nextPageToken");
                    else
                        page = "";

                    addToUI(json);
                }

            } catch (Exception e) {

            }

        }

        // Each failure variant only clears progress and the flag. page stays unchanged, so the
        // next scroll near the bottom requests the same URL again.
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            titleBar.progress(false);
            fetching = false;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            titleBar.progress(false);
            fetching = false;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            titleBar.progress(false);
            fetching = false;
        }
    };

    /**
     * Sends a GET for the URL that options() built last, so callers must call options() first to
     * match the current page.
     */
    public void fetch() {
        titleBar.progress(true);
        fetching = true;
        client.get(this.options, null, responseHandler);
    }

    public void options() {
        // Page "1" gives the url resource followed by ctv/json/clouds-tonight/1.json, and a token
        // such as ABC gives .../ABC.json.
        this.options = getString(R.string.url) + "ctv/json/clouds-tonight/" + page + ".json";
    }
}
