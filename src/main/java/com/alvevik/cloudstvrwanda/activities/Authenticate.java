/*
 * Hosts a sign-in web page in a WebView and copies the account details that the page reports into
 * the default shared preferences. At start it reads the stored user_name, and when none is stored
 * it loads the page with a ?logout query. Page script calls login or logout on the object
 * registered as JI. These calls write or remove the four user_* keys through the one editor kept
 * in a field. The title bar's progress state follows page loading, its left button finishes the
 * screen and its right button reloads the page.
 */
package com.alvevik.cloudstvrwanda.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.views.T;
import com.alvevik.cloudstvrwanda.views.TitleBar;

public class Authenticate extends Activity {

    TitleBar titleBar;
    WebView webView;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String user_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticate);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        // An empty name stands for no signed-in user, and it decides below whether the first load
        // carries the ?logout query.
        user_name = preferences.getString("user_name", "");

        titleBar = (TitleBar) findViewById(R.id.titleBar);
        webView = (WebView) findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                titleBar.progress(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                titleBar.progress(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                titleBar.progress(true);

                // A failed load is replaced by a local HTML note asking the user to check the
                // network and refresh, so the WebView's own error page is not shown.
                String summary = "<html><body style='background: #f37f32; padding: 24px;'><p style='color: white;'>Unable to load the page. Please check if your network connection is working properly and refresh the page.</p></body></html>";
                view.loadData(summary, "text/html", null);
            }
        });
        // Makes JI reachable from page script under the name JI, so the page can call
        // JI.login(...) and JI.logout(). Only methods marked @JavascriptInterface are callable
        // from the page.
        webView.addJavascriptInterface(new JI(this), "JI");

        titleBar.left(R.drawable.back);
        titleBar.leftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.right(R.drawable.refresh);
        titleBar.rightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure in stopLoading is ignored so that the reload below still runs.
                try {
                    webView.stopLoading();
                } catch (Exception e) {
                }
                // Refresh always loads the bare address, without the ?logout query that the first
                // load may add.
                webView.loadUrl("https://auth.tvportal.example/");
            }
        });

        titleBar.dragToClose(findViewById(R.id.root), findViewById(R.id.webView), true);

        // With no stored user_name the first request is the base address plus ?logout; with a
        // stored name it is the base address alone.
        webView.loadUrl("https://auth.tvportal.example/" + (user_name.length() == 0 ? "?logout" : ""));

    }

    public class JI {
        Context mContext;

        JI(Context c) {
            mContext = c;
        }

        /**
         * Shows the name and email in a toast, then stores all four values under the user_* keys.
         * commit writes them before returning, so a later read of user_name sees the new name.
         */
        @JavascriptInterface
        public void login(String user_name, String user_picture, String user_email, String user_link) {

            T.makeText(Authenticate.this, "Signed In as <a>" + user_name + " (" + user_email + ")</a>", Toast.LENGTH_LONG);

            editor.putString("user_name", user_name);
            editor.putString("user_picture", user_picture);
            editor.putString("user_email", user_email);
            editor.putString("user_link", user_link);
            editor.commit();
        }

        /**
         * Clears the same four keys that login sets, so the next time this screen opens, user_name
         * is empty and the first load asks the site to log out.
         */
        @JavascriptInterface
        public void logout() {

            editor.remove("user_name");
            editor.remove("user_picture");
            editor.remove("user_email");
            editor.remove("user_link");
            editor.commit();
        }
    }

}
