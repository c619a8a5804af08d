/*
 * Builds the home screen: a grid of topic tiles in a sliding-up panel above a scrolling feed of
 * article sections grouped by topic. onCreate reads the stored user and topic preferences, builds
 * the tiles, builds the request URL with options(), shows the stored reply through getCache(),
 * then calls fetch(); each JSON reply is passed to Config.writeFile and rendered by addToUI, which
 * hands each topic's array to addTopic or addCloudsTonight. The fetching flag is shared by fetch
 * and the response handler, so refresh and alarm callbacks do not start a second request while one
 * is pending. Results from the sign-in and topic screens return through onActivityResult, which
 * redraws the user header and refetches when the stored topic list changed. Lifecycle callbacks
 * record under "home_status" whether the screen is in front.
 */
package com.alvevik.cloudstvrwanda.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvevik.cloudstvrwanda.App;
import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.data.HTML;
import com.alvevik.cloudstvrwanda.reminder.AlarmInterface;
import com.alvevik.cloudstvrwanda.reminder.AlarmReceiver;
import com.alvevik.cloudstvrwanda.utils.Config;
import com.alvevik.cloudstvrwanda.utils.ShowSingle;
import com.alvevik.cloudstvrwanda.views.TitleBar;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import net.danlew.android.joda.DateUtils;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class Home extends FragmentActivity implements AlarmInterface {
    LinearLayout content;
    LinearLayout topics;
    ScrollView scrollView;
    ScrollView menu;
    SlidingUpPanelLayout panel;
    TitleBar titleBar;
    String bookmarks = "";
    /**
     * Set by the layout listener in onCreate; windowHeight starts at 0, so the first layout with a
     * real height always updates it.
     */
    int windowWidth = 0;
    int windowHeight = 0;
    int page = 1;
    int pages = 0;
    /**
     * Request URL built by options() and read by fetch(); it stays empty until options() has run.
     */
    String options = "";
    /**
     * Bracketed slugs of every topic, appended in resource order while the tiles are built, e.g.
     * topics "Art Today" and "Clouds Tonight" give "[art-today][clouds-tonight]".
     */
    String tpcs = "";
    String user_name = "";
    String user_email = "";
    String user_picture = "";
    /**
     * Topic titles from resources; they set the tile pairs and also the order of the feed sections
     * in addToUI.
     */
    String[] topic;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * True from fetch() until the handler reports success or any failure.
     */
    boolean fetching;
    /**
     * Stored "topics" preference, defaulting to tpcs; onActivityResult compares it with the stored
     * value to decide whether to refetch.
     */
    String myTopics;
    AlarmReceiver alarm = new AlarmReceiver();
    View theTopImage;
    TextView user_nam;
    ImageView user_pic;
    TextView user_ema;
    /**
     * Request codes for startActivityForResult; onActivityResult acts on T and B, while A only
     * leads to the user-header refresh that runs for every result.
     */
    static final int A = 0;
    static final int T = 1;
    static final int B = 2;

    AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Runs on the thread that started the request; it ends the spinner and clears fetching before
     * doing anything else, so a bad reply cannot leave the flag set.
     */
    AsyncHttpResponseHandler responseHandler = new JsonHttpResponseHandler(
    ) {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject s) {
            super.onSuccess(statusCode, headers, s);
            titleBar.progress(false);
            fetching = false;
            if (s != null) {
                try {
                    // The reply is stored before rendering, so the next getCache() shows this same
                    // data.
                    Config.writeFile(Home.this, "home", s.toString());
                    addToUI(s);
                } catch (Exception e) {

                }

            }
        }

        // Each of the three failure overloads resets the spinner and the flag; if one did not,
        // fetching would stay true and the refresh and alarm paths would never fetch again.
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            titleBar.progress(false);
            fetching = false;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            titleBar.progress(false);
            fetching = false;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            titleBar.progress(false);
            fetching = false;
        }
    };
    /**
     * Needs options() to have run first; the query is already in the URL, so no request params are
     * passed.
     */
    public void fetch() {
        titleBar.progress(true);
        fetching = true;
        client.get(options, null, responseHandler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        App.HOME = Home.this;
        alarm.setAlarm(Home.this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        bookmarks = preferences.getString("bookmarks", "");
        user_name = preferences.getString("user_name", "");
        user_email = preferences.getString("user_email", "");
        user_picture = preferences.getString("user_picture", "");
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        content = (LinearLayout) findViewById(R.id.content);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        panel = (SlidingUpPanelLayout) findViewById(R.id.panel);
        topics = (LinearLayout) findViewById(R.id.topics);
        menu = (ScrollView) findViewById(R.id.menu);
        user_pic = (ImageView) findViewById(R.id.user_image);
        user_nam = (TextView) findViewById(R.id.user_name);
        user_ema = (TextView) findViewById(R.id.user_email);

        // Only fills the header when a name is stored; without one the layout's own text and image
        // stay.
        if (user_name.length() > 0) {
            user_nam.setText(user_name);
            user_ema.setText(user_email);
            Picasso.with(Home.this).load(user_picture).into(user_pic);
        }


        topic = getResources().getStringArray(R.array.topics);
        // Tiles go two per row: with 5 topics i takes 0, 2 and 4, and the last row fills only its
        // first half, so the second half gets no text, image, alpha change or click listener.
        for (int i = 0; i < topic.length; i += 2) {
            final View v = getLayoutInflater().inflate(R.layout.item_topic,
                    topics, false);
            final View v1 = v.findViewById(R.id.item1);
            final View v2 = v.findViewById(R.id.item2);
            TextView t1 = (TextView) v.findViewById(R.id.text1);
            TextView t2 = (TextView) v.findViewById(R.id.text2);
            ImageView i1 = (ImageView) v.findViewById(R.id.image1);
            ImageView i2 = (ImageView) v.findViewById(R.id.image2);
            for (int j = 0; j < 2; j++) {
                if ((i + j) < topic.length) {
                    final String t = topic[i + j];
                    // Slug rule shared with addToUI, which must produce the same keys the reply
                    // uses: lower-case with an English locale so the device language cannot change
                    // letters, spaces to hyphens, apostrophes dropped; "Art Today" becomes
                    // "art-today".
                    final String t_ = t.toLowerCase(Locale.ENGLISH)
                            .replace(" ", "-").replace("'", "");
                    tpcs += "[" + t_ + "]";
                    // Tile image URL is the base url, then "ctv/json/", the slug and "/thumb.jpg".
                    Picasso.with(Home.this).load(getResources().getString(R.string.url)
                            + "ctv/json/" + t_ + "/thumb.jpg")
                            .placeholder(R.drawable.placeholder_300)
                            .error(R.drawable.placeholder_broken_300)
                            .into(j == 0 ? i1 : i2);
                    (j == 0 ? t1 : t2).setText(t);
                    (j == 0 ? v1 : v2).setAlpha(1.0f);
                     (j == 0 ? v1 : v2)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The clouds-tonight tile opens its own activity instead of a
                                    // news list for its slug.
                                    if (t_.equals("clouds-tonight")) {
                                        cloudsTonight(v1);
                                    } else {
                                        news(t_);
                                    }

                                }
                            });
                }
            }
            topics.addView(v);

        }
        // Read only after the loop, since the tpcs default is complete only once every topic has
        // been appended.
        myTopics = preferences.getString("topics", tpcs);
        panel.setDragView(titleBar);

        // This listener stays registered and runs on every layout pass. It sets the offset only
        // when the height changed, since setting it asks for another layout. The parallax offset is
        // half the scroll view height: a height of 1200 px gives 600.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (windowHeight == scrollView.getHeight()) {
                            return;
                        }
                        windowWidth = scrollView.getWidth();
                        windowHeight = scrollView.getHeight();
                        panel.setParalaxOffset(windowHeight / 2);
                    }
                });

        // The left title-bar button toggles the panel: an expanded or anchored panel collapses,
        // any other state expands.
        titleBar.leftClick(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                        || panel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    panel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else {
                    panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            }

        });
        titleBar.rightClick(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(Home.this, Search.class));

            }
        });
        titleBar.middleClick(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                liveTv(view);
            }
        });

        // Builds the URL before getCache and fetch, which both depend on the state it sets up.
        options();

        // Moves the top image by half the scroll distance, so scrolling 100 px shifts it 50 px and
        // it appears to move at half speed.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        try {
                            theTopImage.setTranslationY(scrollView.getScrollY()
                                    * 0.5f);
                        } catch (Exception e) {

                        }
                    }
                });

        // Same effect for the menu: scrolling 100 px moves the user picture 70 px.
        menu.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        try {
                            user_pic.setTranslationY(menu.getScrollY() * 0.7f);
                        } catch (Exception e) {

                        }
                    }
                });

        // Shows the stored reply while the network request is pending; whichever result renders
        // later replaces the other, since addToUI clears the content first.
        getCache();

        // A swipe rebuilds the URL so it carries the ids saved from the latest reply, and fetches
        // only when no request is pending.
        titleBar.refresh((SwipeRefreshLayout) findViewById(R.id.swipeRefresh), new Runnable() {
            @Override
            public void run() {
                options();
                if(!fetching) {
                    fetch();
                }

            }
        });

        fetch();

    }

    public void authenticate(View v) {
        startActivityForResult(new Intent(Home.this, Authenticate.class), A);
    }

    ;

    /**
     * topics is myTopics unless it is empty, then every topic from tpcs; ids is the value addToUI
     * saved from the previous reply, so each request sends back what the last one returned.
     * Example: base url + "ctv/home.php?topics=[art-today]&ids=" + stored ids.
     */
    public void options() {
        String topicList = "";
        if (myTopics.length() > 0) {
            topicList = myTopics;
        } else {
            topicList = tpcs;
        }
        options = getString(R.string.url) + "ctv/home.php?"
                + "topics=" + topicList + "&ids="
                + preferences.getString("ids", "");
    }

    @Override
    public void onBackPressed() {
        // Back closes an open panel first; only a collapsed or hidden panel lets the activity
        // finish.
        if (panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                || panel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
            panel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }

    }

    public void liveTv(View v) {
        startActivity(new Intent(Home.this, LiveTV.class));
    }

    public void cloudsTonight(View v) {
        startActivity(new Intent(Home.this, CloudsTonight.class));
    }

    public void tvGuide(View v) {
        startActivity(new Intent(Home.this, TvGuide.class));
    }

    public void reminders(View v) {
        startActivity(new Intent(Home.this, Reminders.class));
    }

    public void myTopics(View v) {
        startActivityForResult(new Intent(Home.this, MyTopics.class), T);
    }

    public void news(String t) {
        Intent intent = new Intent(Home.this, News.class);
        intent.putExtra("tag", t);
        startActivity(intent);
    }

    /**
     * Parsing runs off the main thread on the serial executor; addToUI then posts the view work to
     * the UI thread. A missing or unparsable stored reply throws and leaves the screen as it is.
     */
    public void getCache() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    JSONObject s = new JSONObject(Config.readFile(Home.this, "home"));
                    addToUI(s);
                } catch (Exception e) {

                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void settings(View v) {
        startActivity(new Intent(Home.this, Settings.class));
    }

    public void info(View v) {

    }

    public void help(View v) {
        Config.openUrl(Home.this,
                "http://broadcaster.example/contact/");
    }

    /**
     * Clears the feed, saves "fetch-time" and "ids" for options(), then walks topics in resource
     * order, so sections follow the tile order and not the key order of the JSON. If either saved
     * key is missing, getString throws and the feed stays empty.
     */
    public void addToUI(final JSONObject s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    content.removeAllViews();
                    content.removeAllViewsInLayout();
                    editor.putString("fetch-time", s.getString("fetch-time"));
                    editor.putString("ids", s.getString("ids"));
                    editor.apply();
                    for (int i = 0; i < topic.length; i++) {
                        String t = topic[i];
                        String t_ = t.toLowerCase(Locale.ENGLISH)
                                .replace(" ", "-").replace("'", "");
                        // A topic without a key in the reply gets no section; the clouds-tonight
                        // key goes to its own horizontal strip.
                        if (s.has(t_) && !t_.equals("clouds-tonight")) {
                            addTopic(t, t_, s.getJSONArray(t_));
                        }
                        if(s.has(t_) && t_.equals("clouds-tonight")){
                            addCloudsTonight(s.getJSONArray("clouds-tonight"));
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Builds one horizontal strip with a card for each item whose resourceId kind ends in "video";
     * other kinds are skipped. A JSON error stops the loop, but the cards already made stay and
     * the strip is still added.
     */
    public void addCloudsTonight(JSONArray items) {
        final View hScrollView = getLayoutInflater().inflate(R.layout.home_clouds_tonight, content, false);

        LinearLayout hContent = (LinearLayout) hScrollView.findViewById(R.id.content);

        try{
            for(int i = 0; i < items.length(); i++){
                JSONObject item = items.getJSONObject(i);
                JSONObject snippet = item.getJSONObject("snippet");
                JSONObject resourceId = snippet.getJSONObject("resourceId");
                final JSONObject thumbnails = snippet.getJSONObject("thumbnails");

                final String kind = resourceId.getString("kind");
                if (kind.endsWith("video")) {

                    final String videoId = resourceId.getString("videoId");
                    final String publishedAt = snippet.getString("publishedAt");
                    final String title = snippet.getString("title");


                    // Uses the "medium" thumbnail URL from the item's thumbnails.
                    final String thumbnail = thumbnails.getJSONObject("medium").getString("url");
                    final View v = getLayoutInflater().inflate(R.layout.news_row_third, hContent, false);

                    Picasso.with(Home.this).load(thumbnail).placeholder(R.drawable.placeholder_100)
                            .error(R.drawable.placeholder_broken_100).into((ImageView) v.findViewById(R.id.image));
                    ((TextView)v.findViewById(R.id.title)).setText(title);

                    // The card layout is shared with news rows, so comment, share and bookmark
                    // controls are hidden for video cards.
                    v.findViewById(R.id.comment_icon).setVisibility(View.GONE);
                    v.findViewById(R.id.comments).setVisibility(View.GONE);
                    v.findViewById(R.id.share_photo).setVisibility(View.GONE);
                    v.findViewById(R.id.bookmark_photo).setVisibility(View.GONE);

                    // publishedAt is parsed as an ISO-8601 text and shown with time, date and
                    // year.
                    DateTime now = DateTime.parse(publishedAt);
                    ((TextView)v.findViewById(R.id.category)).setText(DateUtils.formatDateTime(this, now, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));

                    // Tapping a card opens the player with the item's videoId and title.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Home.this, YouTubePlayer.class)
                                    .putExtra("id", videoId)
                                    .putExtra("title", title));
                        }
                    });

                    hContent.addView(v);

                }


            }

        } catch(Exception e){}

        content.addView(hScrollView);

    }

    /**
     * Bookmarks need a stored user name; without one the sign-in screen opens with code B, and
     * onActivityResult opens bookmarks once a name has been saved.
     */
    public void bookmarks(View v) {
        user_name = preferences.getString("user_name", "");
        if (user_name.length() == 0) {
            startActivityForResult(new Intent(Home.this, Authenticate.class), B);
        } else {
            startActivity(new Intent(Home.this, Bookmarks.class));
        }
    }

    ;

    /**
     * Runs for every request code and whatever the result code, so the header always reflects the
     * stored user after any of these screens returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        user_name = preferences.getString("user_name", "");
        user_email = preferences.getString("user_email", "");
        user_picture = preferences.getString("user_picture", "");
        user_nam.setText(user_name);
        user_ema.setText(user_email);
        try {
            // If loading throws, the empty drawable is shown in its place.
            Picasso.with(Home.this).load(user_picture).into(user_pic);
        } catch (Exception e) {
            user_pic.setImageResource(R.drawable.empty);
        }
        // With no stored name the header shows the sign-in prompt in place of a name.
        if (user_name.length() < 1) {
            user_nam.setText(getString(R.string.sign_in));
        }

        // Refetches only when the stored topic list differs from myTopics, so leaving the topic
        // screen unchanged sends no request.
        if (requestCode == T) {
            if (!myTopics.equals(preferences.getString("topics", tpcs))) {
                myTopics = preferences.getString("topics", tpcs);
                options();
                fetch();
            }

        }
        if (requestCode == B) {
            if (user_name.length() != 0) {
                startActivity(new Intent(Home.this, Bookmarks.class));
            }

        }

    }

    /**
     * Lays out one topic section: a clickable title, then item 0 as a large row, items 2 and 3 in
     * one two-column row, and every other item as a small row. With 5 items the order is title, 0,
     * 1, shared row (2, 3), 4; with 3 items the shared row holds only item 2.
     */
    public void addTopic(final String top, final String tag, JSONArray items) {
        try {
            View theSecond = null;
            for (int i = 0; i < items.length(); i++) {

                if (i == 0) {
                    // The title is added before the first row so it heads the section; tapping its
                    // text opens the news list for this tag.
                    final View tt = getLayoutInflater().inflate(R.layout.topic_title, content, false);
                    ((TextView) tt.findViewById(R.id.title)).setText(top);
                    tt.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            news(tag);
                        }
                    });

                    content.addView(tt);
                }

                final JSONObject item = items.getJSONObject(i);

                JSONObject thumbnail_images = Config.newObj(item, "thumbnail_images");

                JSONArray categories = item.getJSONArray("categories");
                JSONArray tags_ = item.getJSONArray("tags");

                final View view;
                final String thumb;
                int placeholder;
                int placeholder_broken;

                if (i == 0) {
                    view = getLayoutInflater().inflate(R.layout.news_row_main, content, false);
                    // Each row type asks Config.getThumb for a different size: "post-thumbnail"
                    // for the large row, "medium" for the shared row, "thumbnail" for the others.
                    thumb = Config.getThumb(thumbnail_images, "post-thumbnail");
                    placeholder = R.drawable.placeholder_600;
                    placeholder_broken = R.drawable.placeholder_broken_600;
                } else if (i == 2 || i == 3) {
                    // items 2 and 3 share one two-column row
                    if (i == 2) {
                        theSecond = getLayoutInflater().inflate(R.layout.news_row_second_two, content, false);
                    }
                    // Both halves are children of theSecond: the left half uses the plain ids and
                    // the right half the ids ending in 1, which is why each lookup below picks its
                    // id with i != 3.
                    view = theSecond.findViewById(i == 2 ? R.id.item : R.id.item1);
                    thumb = Config.getThumb(thumbnail_images, "medium");
                    placeholder = R.drawable.placeholder_100;
                    placeholder_broken = R.drawable.placeholder_broken_100;

                } else {
                    view = getLayoutInflater().inflate(R.layout.news_row_second, content, false);
                    thumb = Config.getThumb(thumbnail_images, "thumbnail");
                    placeholder = R.drawable.placeholder_100;
                    placeholder_broken = R.drawable.placeholder_broken_100;
                }

                // With an empty thumb no load starts and the layout's own image stays.
                if (!thumb.isEmpty()) {
                    Picasso.with(Home.this).load(thumb).placeholder(placeholder)
                            .error(placeholder_broken).into(
                            (ImageView) view.findViewById(i != 3 ? R.id.image : R.id.image1));
                }

                ((TextView) view.findViewById(i != 3 ? R.id.title : R.id.title1)).setText(
                        new HTML().html(item.getString("title_plain")));

                // A date and time joined by a space becomes ISO-8601 by putting T between them and
                // appending ".000Z", so it is read as UTC.
                DateTime now = DateTime.parse(item.getString("date").replace(" ", "T") + ".000Z");

                // Category titles are joined with ", ", so two categories give "A, B" and none
                // give an empty string.
                String cats = "";
                for (int y = 0; y < categories.length(); y++) {
                    JSONObject category = categories.getJSONObject(y);
                    if (y == 0) {
                        cats = category.getString("title");
                    } else {
                        cats += (", " + category.getString("title"));
                    }
                }

                String tags = "";
                for (int y = 0; y < tags_.length(); y++) {
                    JSONObject tag_ = tags_.getJSONObject(y);
                    if (y == 0) {
                        tags = tag_.getString("title");
                    } else {
                        tags += (", " + tag_.getString("title"));
                    }
                }

                // Config.span receives the joined categories and the formatted publish time for
                // the category line.
                Config.span((TextView) view.findViewById(i != 3 ? R.id.category : R.id.category1), cats,
                        DateUtils.formatDateTime(this, now, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));

                ((TextView) view.findViewById(i != 3 ? R.id.comments : R.id.comments1)).setText(new HTML().html(
                        item.getString("comment_count")));

                // Share and bookmark each receive the whole item object.
                view.findViewById(i != 3 ? R.id.share_photo : R.id.share_photo1)
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                Config.share(Home.this, item);

                            }
                        });
                view.findViewById(i != 3 ? R.id.bookmark_photo : R.id.bookmark_photo1)
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                Config.bookmark(Home.this,
                                        item);

                            }
                        });
                // Tapping a row hands the item's JSON text to ShowSingle.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            new ShowSingle(Home.this, item.toString(), "json");
                        } catch (Exception e) {

                        }

                    }
                });
                // A long press plays the Tada animation for 700 ms and returns true to consume the
                // press, so no click fires after it.
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        try {
                            YoYo.with(Techniques.Tada)
                                    .duration(700)
                                    .playOn(v);
                        } catch (Exception e) {

                        }
                        return true;
                    }
                });

                // The shared row is added once, at item 3 after both halves are filled, or at item 2
                // when it is the last.
                if (i != 2 && i != 3) {
                    content.addView(view);
                }
                if (i == 3 || (i == 2 && i == items.length() - 1)) {
                    content.addView(theSecond);
                }

            }

        } catch (Exception e) {
            // A JSON error ends the section at that item; rows added before it stay.
            e.printStackTrace();
        }

    }

    public void facebook(View v) {
        Config.openUrl(Home.this,
                "https://facebook.com/examplechannel/");
    }

    public void twitter(View v) {
        Config.openUrl(Home.this,
                "https://twitter.com/examplechannel");
    }

    public void instagram(View v) {
        Config.openUrl(Home.this, "https://www.instagram.com" +
                "/examplechannel/");
    }

    /**
     * Alarm callbacks follow the same path as a swipe: rebuild the URL, then fetch unless a
     * request is pending.
     */
    @Override
    public void onAlarm() {
        options();
        if(!fetching) {
            fetch();
        }

    }

    /**
     * Start and resume write "visible" and pause, stop and destroy write "invisible", so the
     * stored value is "visible" only from start or resume until the next pause.
     */
    @Override
    protected void onStart() {
        super.onStart();
        preferences.edit().putString("home_status", "visible").apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        preferences.edit().putString("home_status", "visible").apply();
    }

    @Override
    protected void onPause() {
        super.onPause();
        preferences.edit().putString("home_status", "invisible").apply();
    }

    @Override
    protected void onStop() {
        super.onStop();
        preferences.edit().putString("home_status", "invisible").apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        preferences.edit().putString("home_status", "invisible").apply();
    }

}
