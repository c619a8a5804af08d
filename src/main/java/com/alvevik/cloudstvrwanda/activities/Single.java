/*
 * Shows one story: its post data arrives as a JSON string in the intent, as a bookmark file named
 * in the intent, or from a deep link whose last path segment is the id. populate() copies the
 * post's fields into the string fields that the title bar, web(), share() and the comment requests
 * read. The WebView loads only the mobile story page built from id, and each time loading reaches
 * 100 the comment list is fetched into the sliding-up panel. Posting a comment sends a GET with an
 * encoded query and then fetches the list again. All requests share one client, and all responses
 * update views by id.
 */
package com.alvevik.cloudstvrwanda.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.data.HTML;
import com.alvevik.cloudstvrwanda.utils.Config;
import com.alvevik.cloudstvrwanda.views.T;
import com.alvevik.cloudstvrwanda.views.TitleBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;

import net.danlew.android.joda.DateUtils;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class Single extends Activity {

    SlidingUpPanelLayout panel;

    WebView webView;
    TitleBar titleBar;

    LinearLayout comment_container;

    EditText the_comment;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    String userName = "";
    /**
     * An empty email counts as signed out: the panel is locked and the login view is shown, both
     * at start and after Authenticate returns.
     */
    String userEmail = "";
    String bookmarks = "";
    String type,
            url,
            url_,
            title_plain,
            date,
            author,
            thumbnail,
            itemType,
            id,
            comment_count,
            comment_url,
            data,
            content;

    /**
     * Set when the type extra is missing or is none of json, not or bookmark; id is then cut from
     * the link, and the left title-bar button opens Home instead of only finishing.
     */
    boolean deep = false;
    /**
     * Set for the "not" type, which reads the item like "json" but gives the left button the same
     * Home behaviour as a deep link.
     */
    boolean not = false;

    View pro;
    View sub;
    View login;

    JSONObject item;

    /**
     * The request address is kept in the url field, so until populate() replaces it with the
     * post's "url" value, web() would open this JSON address.
     */
    public void fetchJSON(String id) {
        titleBar.progress(true);

        url = getResources().getString(R.string.url) + "?p=" + id + "&json=1";
        client.get(url, null, responseHandlerJSON);
    }

    /**
     * Shows the comments spinner; each callback of responseHandlerFC hides it again.
     */
    public void fetchFC(String id) {
        findViewById(R.id.comments_progress).setVisibility(View.VISIBLE);

        String url = null;
        if (id != null) {
            url = "https://portal.example/ctv/comments.php?id=" + id;
        } else {
            url = getResources().getString(R.string.url) + "ctv/json/comments/" + id + ".json";
        }
        client.get(url, null, responseHandlerFC);
    }

    /**
     * Hides the submit button and shows its progress view; responseHandlerPC puts both back.
     */
    public void fetchPC(String url) {
        findViewById(R.id.submit).setVisibility(View.GONE);
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        // postComment has encoded each value, so the address is sent as it is.
        client.setURLEncodingEnabled(false);
        // The encoding setting stays on the shared client, so later requests sent through it are
        // also sent without encoding.
        client.get(url, null, responseHandlerPC);
    }

    /**
     * The one address the WebView loads itself; any other link is passed to Config.openUrl.
     */
    String url_story;

    /**
     * One client is shared by the post, comment-list and comment-post requests.
     */
    AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Every callback turns the title-bar progress off. On success the "post" object becomes item
     * and populate() fills the fields.
     */
    AsyncHttpResponseHandler responseHandlerJSON = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            titleBar.progress(false);
            // A missing "post" key keeps item and the title as they were; a failed populate() is
            // swallowed.
            try {
                item = response.getJSONObject("post");
                populate();
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            titleBar.progress(false);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            titleBar.progress(false);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            titleBar.progress(false);
        }
    };

    /** Comment requests that failed in a row since the last list arrived. */
    int fcFailures = 0;
    /**
     * On success, clears the container and inflates one item_comment row per array element.
     */
    AsyncHttpResponseHandler responseHandlerFC = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray comments) {
            super.onSuccess(statusCode, headers, comments);
            findViewById(R.id.comments_progress).setVisibility(View.GONE);
            if (comments != null) {
                fcFailures = 0;
                // A bad field in one comment ends the loop, so the rows built before it stay on
                // screen and the rest are not shown.
                try {
                    comment_container.removeAllViews();
                    comment_container.removeAllViewsInLayout();
                    for (int i = 0; i < comments.length(); i++) {
                        JSONObject comment = comments.getJSONObject(i);
                        View v = getLayoutInflater().inflate(R.layout.item_comment, comment_container, false);
                        ((TextView) v.findViewById(R.id.name))
                                .setText(new HTML().html(comment.getString("name")));
                        ((TextView) v.findViewById(R.id.text))
                                .setText(new HTML().html(comment.getString("content")));
                        // The server date has a space between date and time; replacing it with "T"
                        // and adding ".000Z" gives an ISO form that Joda parses as UTC.
                        DateTime d = DateTime.parse(comment.getString("date").replace(" ", "T") + ".000Z");
                        ((TextView) v.findViewById(R.id.date))
                                .setText(DateUtils.formatDateTime(Single.this, d, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE));
                        comment_container.addView(v);
                    }
                } catch (Exception e) {
                }
            } else {
                // A null array or any failure requests the comments again, up to three requests in
                // a row; a later page load or refresh asks once more.
                if (++fcFailures < 3) fetchFC(id);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            findViewById(R.id.comments_progress).setVisibility(View.GONE);
            if (++fcFailures < 3) fetchFC(id);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject e) {
            super.onFailure(statusCode, headers, t, e);
            findViewById(R.id.comments_progress).setVisibility(View.GONE);
            if (++fcFailures < 3) fetchFC(id);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray e) {
            super.onFailure(statusCode, headers, t, e);
            findViewById(R.id.comments_progress).setVisibility(View.GONE);
            if (++fcFailures < 3) fetchFC(id);
        }
    };

    /**
     * On success, clears the text box, restores the submit button and fetches the list again so
     * the new comment is shown.
     */
    AsyncHttpResponseHandler responseHandlerPC = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            findViewById(R.id.comments_progress).setVisibility(View.GONE);
            if (new String(bytes) != null) {
                the_comment.setText("");
                findViewById(R.id.submit).setVisibility(View.VISIBLE);
                findViewById(R.id.progress).setVisibility(View.GONE);
                fetchFC(id);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            findViewById(R.id.submit).setVisibility(View.VISIBLE);
            findViewById(R.id.progress).setVisibility(View.GONE);
        }
    };

    /**
     * True only when the whole string parses as a 32-bit int: "42" is true, "42a" is false, and
     * "99999999999" overflows and is false.
     */
    static boolean isInt(String value) {
        try {
            Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    boolean panel_exp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single);

        titleBar = (TitleBar) findViewById(R.id.titleBar);
        webView = (WebView) findViewById(R.id.webView);
        the_comment = (EditText) findViewById(R.id.the_comment);
        comment_container = (LinearLayout) findViewById(R.id.comment_container);
        pro = findViewById(R.id.progress);
        sub = findViewById(R.id.submit);
        login = findViewById(R.id.login);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        bookmarks = preferences.getString("bookmarks", "");
        userName = preferences.getString("user_name", "");
        userEmail = preferences.getString("user_email", "");

        // Chooses where item comes from: "json" and "not" parse the "item" extra as JSON,
        // "bookmark" uses that extra as a file name for Config.readFile, and anything else is a
        // deep link.
        itemType = getIntent().getStringExtra("type");
        try {
            if (itemType.equals("json")) {
                try {
                    item = new JSONObject(getIntent().getStringExtra("item"));
                    populate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (itemType.equals("not")) {
                    try {
                        not = true;
                        item = new JSONObject(getIntent().getStringExtra("item"));
                        populate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (itemType.equals("bookmark")) {
                        try {
                            item = new JSONObject(Config.readFile(this, getIntent().getStringExtra("item")));
                            populate();
                        } catch (Exception e) {

                        }
                    } else {
                        deep = true;
                        String action = getIntent().getAction();
                        data = getIntent().getDataString();
                    }
                }
            }
        } catch (Exception e) {
            // no usable type extra: treat as a deep link
            deep = true;
            String action = getIntent().getAction();
            data = getIntent().getDataString();
        }

        if (deep) {
            // The last "/" segment becomes the id, so a link ending in ".../story/123" gives
            // "123".
            id = data.split("/")[data.split("/").length - 1];
        }

        // Built after id is known; for items from the intent, id was set by populate().
        url_story = "https://story.portal.example/mobile_story.php?id=" + id;

        panel = (SlidingUpPanelLayout) findViewById(R.id.panel);
        // Only the comment title drags the panel, so scrolling inside the comment list does not
        // move it.
        panel.setDragView(findViewById(R.id.comment_title));

        panel.setParalaxOffset(0);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(Single.this, Authenticate.class), 0);
            }
        });

        if (userEmail.length() < 1) {
            panel.setTouchEnabled(false);
            login.setVisibility(View.VISIBLE);
        }

        // Deep links and "not" items get a Home button that opens Home before finishing; other
        // items only finish.
        if (deep || not) {
            titleBar.left(R.drawable.home);
        } else {
            titleBar.left(R.drawable.back);
        }
        titleBar.leftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deep || not) {
                    startActivity(new Intent(Single.this, Home.class));
                    finish();
                } else {
                    finish();
                }
            }
        });
        titleBar.dragToClose(findViewById(R.id.root), findViewById(R.id.panel), true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the story page load inside the WebView. For any other link,
                // true cancels the navigation after Config.openUrl has been given the address.
                if (url.equals(url_story)) {
                    return false;
                } else {
                    Config.openUrl(Single.this, url);
                    return true;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Replaces the failed page with an inline message and leaves the title-bar
                // progress on.
                titleBar.progress(true);
                String summary = "<html><body style='background: #f37f32; padding: 24px;'><p style='color: white;'>Unable to load the page. Please check if your network connection is working properly and refresh the page.</p></body></html>";
                view.loadData(summary, "text/html", null);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // At 100 the comments are fetched, so every full load, including a refresh,
                // requests the list again.
                if (progress == 100) {
                    titleBar.progress(false);
                    fetchFC(id);
                } else {
                    titleBar.progress(true);
                }
                titleBar.setProgress(progress);
                super.onProgressChanged(view, progress);
            }
        });

        // The id must parse as an int; isInt is false for a null or empty id. Otherwise the user is
        // sent to Home.
        if (isInt(id)) {
            webView.loadUrl(url_story);
        } else {
            T.makeText(this, "An error occurred!", 1);
            startActivity(new Intent(this, Home.class));
            finish();
        }

        // Refresh reloads the story page only for a numeric id, and that load fetches the comments
        // again when it reaches 100.
        titleBar.right(R.drawable.refresh);
        titleBar.rightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (id.length() > 0 && isInt(id)) {
                    webView.loadUrl(url_story);
                } else {
                    T.makeText(Single.this, "An error occurred!", 1);
                }
            }
        });

        // A link opened with ACTION_VIEW brings no item extra, so the post data is requested from
        // the server.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            if (data != null) {
                // id is the link's last path segment, also when the link ends with "/".
                fetchJSON(id);
            }
        }

        // Scripts in the page can call JI.comments_count to set the comment count label.
        webView.addJavascriptInterface(new JI(this), "JI");

    }

    /**
     * Request code 0 is the Authenticate launch. The email is read again whatever the result code,
     * and it unlocks or locks the panel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            userEmail = preferences.getString("user_email", "");
            if (userEmail.length() < 1) {
                panel.setTouchEnabled(false);
                login.setVisibility(View.VISIBLE);
            } else {
                panel.setTouchEnabled(true);
                login.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Throws on the first missing key. Fields assigned before that key keep their new values, and
     * the title is shown once title_plain is read.
     */
    public void populate() throws Exception {
        // The item's id replaces any id taken from a link, so later comment requests and posts use
        // it.
        id = item.getString("id");
        type = item.getString("type");
        url = item.getString("url");
        title_plain = item.getString("title_plain");
        titleBar.title(title_plain);
        author = item.getJSONObject("author").getString("name");
        thumbnail = item.getJSONObject("thumbnail_images").getJSONObject("post-thumbnail").getString("url");
        date = item.getString("date");
        comment_count = item.getString("comment_count");
    }

    /**
     * An expanded or anchored panel is collapsed first; only a collapsed or hidden panel lets back
     * leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || panel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
            panel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Empty text sends nothing. Name and email are read from preferences on each post, so a
     * sign-in made after start is used; an encoding error drops the post without notice.
     */
    public void postComment(View v) {
        String comment_string = the_comment.getText().toString();
        if (comment_string.length() > 0) {
            try {
                String user_name = preferences.getString("user_name", "");
                String user_email = preferences.getString("user_email", "");
                comment_url = "https://portal.example/?json=respond.submit_comment&post_id=" +
                        URLEncoder.encode(id, "UTF-8") +
                        "&name=" + URLEncoder.encode(user_name, "UTF-8") +
                        "&email=" + URLEncoder.encode(user_email, "UTF-8") +
                        "&content=" + URLEncoder.encode(comment_string, "UTF-8");
                fetchPC(comment_url);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Opens the url field, which after populate() is the post's own address.
     */
    public void web(View v) {
        Config.openUrl(this, url);
    }

    /**
     * bookmark and share both pass the current item JSON to Config.
     */
    public void bookmark(View v) {
        Config.bookmark(this, item);
    }

    public void share(View v) {
        Config.share(this, item);
    }

    public class JI {
        Context mContext;

        JI(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void comments_count(final String count) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((TextView) findViewById(R.id.comments)).setText(count);
                }
            });
        }
    }
}
