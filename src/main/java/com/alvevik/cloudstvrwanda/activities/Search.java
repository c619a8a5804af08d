/*
 * Runs a text search against the JSON service and lists the matching posts as rows, with paged
 * loading. The title bar's search button, the pull-to-refresh gesture and scrolling near the
 * bottom each rebuild the query string through options() and start a JSON task on the serial
 * executor, with this activity as its callback. onPreExecute and onPostExecute share the fetching
 * flag, and the response's page count bounds scroll paging. Each successful response clears the
 * list and inflates one row per item, with thumbnail, title, category and date line, comment
 * count, and share, bookmark and open actions.
 */
package com.alvevik.cloudstvrwanda.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.data.HTML;
import com.alvevik.cloudstvrwanda.data.JSON;
import com.alvevik.cloudstvrwanda.data.JSONInterface;
import com.alvevik.cloudstvrwanda.utils.Config;
import com.alvevik.cloudstvrwanda.utils.ShowSingle;
import com.alvevik.cloudstvrwanda.views.TitleBar;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.danlew.android.joda.DateUtils;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class Search extends Activity implements JSONInterface {
    LinearLayout content;
    TitleBar titleBar;
    EditText search;
    ScrollView scrollView;
    /**
     * True from onPreExecute until onPostExecute, so scroll and refresh do not start a second
     * request while one is running.
     */
    boolean fetching;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String bookmarks = "";
    /**
     * page is the next page to request and pages is the total from the last response; while pages
     * is 0, before any response, scroll paging never fires.
     */
    int page = 1, pages = 0;
    /**
     * string holds the URL-encoded query and options the full query string built from it.
     */
    String options = "", string = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        bookmarks = preferences.getString("bookmarks", "");

        titleBar = (TitleBar) findViewById(R.id.titleBar);
        content = (LinearLayout) findViewById(R.id.content);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        titleBar.left(R.drawable.back);
        titleBar.leftClick(new View.OnClickListener() { @Override public void onClick(View view) { finish(); } });

        search = titleBar.search();
        titleBar.rightClick(new View.OnClickListener() {
            @Override public void onClick(View view) {
                try {
                    // Encoding makes the text safe in the query, for example "red car" becomes
                    // "red+car"; empty input encodes to an empty string, so no request is made.
                    string = URLEncoder.encode(search.getText().toString(), "UTF-8");
                    if(string.length() > 0) {
                        // A new search always restarts at the first page.
                        page = 1;
                        options();
                        new JSON(Search.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, options);
                    }
                } catch (UnsupportedEncodingException e) { }
            }
        });

        titleBar.dragToClose(findViewById(R.id.root), findViewById(R.id.swipeRefresh), true);

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Fires when the scroll position is within 100 pixels of the bottom, for example
                // content 2000 and viewport 800 give a threshold of 1100.
                if(scrollView.getScrollY() > (content.getHeight() - scrollView.getHeight() - 100)) {
                    // The search button does not check fetching, but these scroll requests and
                    // refresh requests do.
                    if(!fetching && page < pages) {
                        page++;
                        options();
                        new JSON(Search.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, options);
                    }
                }
            }
        });

        titleBar.refresh((SwipeRefreshLayout) findViewById(R.id.swipeRefresh), new Runnable() {
            @Override
            public void run() {
                if(!fetching) {
                    page = 1;
                    options();
                    new JSON(Search.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, options);
                }

            }
        });
    }

    @Override
    public void onPreExecute() {
        titleBar.progress(true);
        fetching = true;
    }

    @Override
    public void onPostExecute(final String status, int count, int count_total, int pages, JSONArray items) {
        // Stored before the try block so paging limits update even if building the rows fails.
        this.pages = pages;
        try {
            titleBar.progress(false);
            // Cleared before the status check, so a failed response still allows new requests.
            fetching = false;

            if(status != null && status.equals("ok")) {
                // Existing rows are dropped before this response's items are added.
                content.removeAllViews();
                content.removeAllViewsInLayout();

                for(int i = 0; i < items.length(); i++) {
                    final JSONObject item = items.getJSONObject(i);
                    JSONObject thumbnail_images = Config.newObj(item,"thumbnail_images");
                    JSONArray categories = item.getJSONArray("categories");
                    JSONArray tags_ = item.getJSONArray("tags");
                    item.getJSONObject("custom_fields");

                    View view = getLayoutInflater().inflate(R.layout.news_row_second, content, false);

                    // Rows without a thumbnail URL keep the layout's own image instead of loading
                    // through Picasso.
                    String thumb = Config.getThumb(thumbnail_images, "thumbnail");
                    if(!thumb.isEmpty())
                        Picasso.with(this).load(thumb).placeholder(R.drawable.placeholder_100).error(R.drawable.placeholder_broken_100).into((ImageView) view.findViewById(R.id.image));

                    ((TextView) view.findViewById(R.id.title)).setText(new HTML().html(item.getString("title_plain")));

                    // Turns a date of the form "YYYY-MM-DD hh:mm:ss" into
                    // "YYYY-MM-DDThh:mm:ss.000Z", so it is parsed as UTC.
                    DateTime dt = DateTime.parse(item.getString("date").replace(" ", "T") + ".000Z");

                    String cats = "";
                    // Joins category titles with commas, for example "News" and "Sport" give
                    // "News, Sport"; no categories give an empty string.
                    for(int y = 0; y < categories.length(); y++) {
                        JSONObject category = categories.getJSONObject(y);
                        if(y == 0) cats = category.getString("title");
                        else cats += ", " + category.getString("title");
                    }
                    String tags = "";
                    for(int y = 0; y < tags_.length(); y++) {
                        JSONObject tag_ = tags_.getJSONObject(y);
                        if(y == 0) tags = tag_.getString("title");
                        else tags += ", " + tag_.getString("title");
                    }

                    // The category text and a formatted date with year and time are passed
                    // together to Config.span for the category view.
                    Config.span((TextView) view.findViewById(R.id.category), cats, DateUtils.formatDateTime(this, dt, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME));

                    ((TextView) view.findViewById(R.id.comments)).setText(new HTML().html(item.getString("comment_count")));

                    // Each listener captures its own item, so share, bookmark and open act on that
                    // row's post.
                    view.findViewById(R.id.share_photo).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { Config.share(Search.this, item); } });
                    view.findViewById(R.id.bookmark_photo).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { Config.bookmark(Search.this, item); } });
                    view.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                        // Opens the post by passing its whole JSON text, so no further lookup is
                        // needed.
                        try { new ShowSingle(Search.this, item.toString(), "json");
                        } catch (Exception e) {}
                    }});

                    content.addView(view);
                }
            }
        } catch (Exception e) { }
    }

    public void options() {
        // For query "cats" on page 2 this gives "?s=cats&json=1&count=10&page=2", ten results per
        // page.
        options = "?s=" + string + "&json=1&count=10&page=" + page;
    }
}
