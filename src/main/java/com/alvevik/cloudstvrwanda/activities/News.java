/*
 * Lists the posts of one category, taken from the "tag" extra, fetched page by page as JSON and
 * shown in a scrolling column. The options field holds the relative path of the current page;
 * options() must be run again after page changes and before each JSON task, and that task reports
 * back through onPreExecute and onPostExecute. A stored file named after the encoded path is shown
 * first by getCache, then a network fetch runs. Pull-to-refresh starts over from page 1, and
 * scrolling near the bottom loads the next page while pages remain. The fetching flag stops
 * refresh and paging from starting a second request while one is running.
 */
package com.alvevik.cloudstvrwanda.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewTreeObserver;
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

import java.net.URLEncoder;
import java.util.Locale;

import net.danlew.android.joda.DateUtils;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class News extends Activity implements JSONInterface {
    TitleBar titleBar;
    LinearLayout content;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String bookmarks = "";
    /**
     * Taken from the scroll view's size on each layout pass, and used to size the first row's
     * image; both stay 0 until the first layout.
     */
    int windowWidth = 0;
    int windowHeight = 0;
    /**
     * page is the page that options() builds a path for; pages is the total from the last response
     * and stays 0 until one arrives, so no paging happens before that.
     */
    int page = 1;
    int pages = 0;
    String options = "";
    String category = "";
    ScrollView scrollView;
    /**
     * Target of the scroll effect: it starts as the layout's own image and becomes the first row's
     * image once page 1 is shown.
     */
    View theTopImage = null;
    /**
     * True from onPreExecute until onPostExecute of a JSON task.
     */
    boolean fetching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        bookmarks = preferences.getString("bookmarks", "");

        // The extra gives both the title, with hyphens turned into spaces and upper-cased
        // ("local-news" becomes "LOCAL NEWS"), and the category part of each path.
        category = getIntent().getStringExtra("tag");

        titleBar = (TitleBar) findViewById(R.id.titleBar);
        String theTitle = category.replace("-", " ").toUpperCase(Locale.ENGLISH);

        titleBar.title(theTitle);
        content = (LinearLayout) findViewById(R.id.content);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        theTopImage = findViewById(R.id.image);

        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                windowWidth = scrollView.getWidth();
                windowHeight = scrollView.getHeight();
            }
        });

        titleBar.left(R.drawable.back);
        titleBar.leftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.rightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(News.this, Search.class));
            }
        });

        titleBar.dragToClose(findViewById(R.id.root), findViewById(R.id.swipeRefresh), true);

        // Builds the page-1 path before getCache and the first fetch read it.
        options();

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                try {
                    // Moves the top image down at half the scroll speed; errors are ignored so the
                    // paging check below still runs.
                    theTopImage.setTranslationY(scrollView.getScrollY() * 0.5f);
                } catch (Exception ignored) {
                }

                // Fires within 100px of the bottom: with content 3000px high and a 1000px scroll
                // view, it fires once scrollY passes 1900. page is raised before options() so the
                // new path names the next page, and page < pages stops at the last page.
                if (scrollView.getScrollY() > content.getHeight() - scrollView.getHeight() - 100 && !fetching) {
                    if (page < pages) {
                        page++;
                        options();
                        new JSON(News.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, options);
                    }
                }
            }
        });

        // The cache read and the fetch below share the serial executor, so the cache read finishes
        // before the network request starts.
        getCache();

        titleBar.refresh((SwipeRefreshLayout) findViewById(R.id.swipeRefresh), new Runnable() {
            @Override
            public void run() {
                // Ignored while a fetch is running; otherwise it goes back to page 1, so addToUI
                // clears the list before adding results.
                if (!fetching) {
                    page = 1;
                    options();
                    new JSON(News.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, options);
                }
            }
        });

        new JSON(News.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, options);
    }

    public void getCache() {
        new AsyncTask<Void, Void, Void> () {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The file name is the URL-encoded path, such as ctv%2Fjson%2Fsports%2F1.json;
                    // a read or parse error leaves the list unchanged.
                    String text = Config.readFile(News.this, URLEncoder.encode(options, "UTF-8"));

                    JSONObject root = new JSONObject(text);
                    JSONArray items = root.getJSONArray("posts");

                    // addToUI moves its work onto the UI thread, so calling it from doInBackground
                    // is allowed.
                    addToUI(items);
                }
                catch (Exception ignored) {

                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void addToUI(final JSONArray items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Page 1 replaces whatever is shown, whether cached or from earlier results;
                    // later pages add to the end.
                    if (page == 1) {
                        content.removeAllViews();
                        content.removeAllViewsInLayout();
                    }

                    for (int i = 0; i < items.length(); i++) {
                        final JSONObject item = items.getJSONObject(i);

                        // getJSONArray and getJSONObject throw if a post lacks categories, tags or
                        // custom_fields; the outer catch then ends the loop, and the rest of that
                        // batch is not shown.
                        JSONObject thumbnail_images = Config.newObj(item, "thumbnail_images");
                        JSONArray categories = item.getJSONArray("categories");
                        JSONArray tags_ = item.getJSONArray("tags");
                        JSONObject custom_fields = item.getJSONObject("custom_fields");

                        View view;
                        String thumb;
                        int placeholder;
                        int placeholder_broken;

                        // Only the first post of page 1 gets the large row, with its image sized
                        // to the whole scroll view.
                        if (i == 0 && page == 1) {
                            view = getLayoutInflater().inflate(R.layout.news_row_first, content, false);
                            thumb = Config.getThumb(thumbnail_images, "post-thumbnail");
                            int wid = windowWidth;
                            int hei = windowHeight;

                            // Reassigned so the scroll listener moves this row's image.
                            theTopImage = view.findViewById(R.id.image);

                            placeholder = R.drawable.placeholder_900;
                            placeholder_broken = R.drawable.placeholder_broken_900;
                            theTopImage.getLayoutParams().width = wid;
                            theTopImage.getLayoutParams().height = hei;
                        } else {
                            view = getLayoutInflater().inflate(R.layout.news_row_second, content, false);
                            thumb = Config.getThumb(thumbnail_images, "thumbnail");
                            placeholder = R.drawable.placeholder_100;
                            placeholder_broken = R.drawable.placeholder_broken_100;
                        }

                        // An empty thumb skips loading and leaves the image the layout gives.
                        if (!thumb.isEmpty()) {
                            Picasso.with(News.this)
                                    .load(thumb)
                                    .placeholder(placeholder)
                                    .error(placeholder_broken)
                                    .into((ImageView) view.findViewById(R.id.image));
                        }

                        ((TextView) view.findViewById(R.id.title)).setText(new HTML().html(item.getString("title_plain")));

                        // The "date time" value, with a space between its parts, becomes
                        // "dateTtime.000Z" and is parsed as UTC.
                        DateTime dateTime = DateTime.parse(item.getString("date").replace(" ", "T") + ".000Z");
                        String cats = "";

                        // Titles are joined as "A, B, C", and an empty array gives an empty
                        // string; the tags are built the same way.
                        for (int y = 0; y < categories.length(); y++) {
                            JSONObject category = categories.getJSONObject(y);

                            if (y == 0) {
                                cats = category.getString("title");
                            } else {
                                cats += ", " + category.getString("title");
                            }
                        }

                        String tags = "";

                        for (int y = 0; y < tags_.length(); y++) {
                            JSONObject tag_ = tags_.getJSONObject(y);

                            if (y == 0) {
                                tags = tag_.getString("title");
                            } else {
                                tags += ", " + tag_.getString("title");
                            }
                        }

                        // Config.span puts the category list and the formatted date, year and time
                        // into one TextView.
                        Config.span(((TextView) view.findViewById(R.id.category)), cats, DateUtils.formatDateTime(News.this, dateTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME));
                        ((TextView) view.findViewById(R.id.comments)).setText(new HTML().html(item.getString("comment_count")));

                        view.findViewById(R.id.share_photo).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Config.share(News.this, item);
                            }
                        });

                        view.findViewById(R.id.bookmark_photo).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Config.bookmark(News.this, item);
                            }
                        });

                        // Tapping the row opens the post through ShowSingle with the post's JSON
                        // text; failures are ignored.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    new ShowSingle(News.this, item.toString(), "json");
                                } catch(Exception ignored) {

                                }
                            }
                        });

                        content.addView(view);
                    }
                }
                catch (Exception ignored) {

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
    public void onPostExecute(String status, int count, int count_total, int pgs, JSONArray items) {
        // Stored before the status check, so a failed response still sets the page count.
        pages = pgs;

        try {
            titleBar.progress(false);
            fetching = false;

            // Items are added only when status is "ok"; fetching and the progress display are
            // cleared in either case.
            if (status != null && status.equals("ok")) {
                addToUI(items);
            }
        } catch (Exception ignored) {

        }
    }

    public void options() {
        // Category sports with page 3 gives ctv/json/sports/3.json, used both as the request path
        // and, encoded, as the cache file name.
        options = "ctv/json/" + category + "/" + page + ".json";
    }
}
