package com.alvevik.cloudstvrwanda.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;
import android.widget.Toast;

import com.alvevik.cloudstvrwanda.data.HTML;
import com.alvevik.cloudstvrwanda.views.T;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

import org.json.JSONObject;

public class Config {

    /**
     * Saves text in the app's private file name; a write that fails is dropped.
     */
    public static void writeFile(Context context, String name, String text) {
        try {
            OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
        }
    }

    /**
     * The text of the app's private file name, or "" when it is missing or empty.
     */
    public static String readFile(Context context, String name) {
        try {
            InputStream in = context.openFileInput(name);
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            return text;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The object under key, or an empty one: the portal sends [] for a post without images.
     */
    public static JSONObject newObj(JSONObject item, String key) {
        JSONObject o = item.optJSONObject(key);
        return o != null ? o : new JSONObject();
    }

    public static String getThumb(JSONObject images, String size) {
        JSONObject o = images.optJSONObject(size);
        return o != null ? o.optString("url") : "";
    }

    /**
     * One line: the categories in bold, then the date.
     */
    public static void span(TextView view, String categories, String date) {
        SpannableString s = new SpannableString(categories + " | " + date);
        s.setSpan(new StyleSpan(Typeface.BOLD), 0, categories.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        view.setText(s);
    }

    public static void share(Activity activity, JSONObject item) {
        String title = new HTML().html(item.optString("title_plain")).toString();
        activity.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, title + " " + item.optString("url")));
    }

    /**
     * Appends "aaaaaaaaaa" + id + "aaaaa" + title to preference "bookmarks" and keeps the
     * item's JSON in file "bookmark_" + id, which Bookmarks reads.
     */
    public static void bookmark(Activity activity, JSONObject item) {
        String id = item.optString("id");
        String title = item.optString("title_plain");
        String entry = "aaaaaaaaaa" + id + "aaaaa" + title;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        preferences.edit().putString("bookmarks", preferences.getString("bookmarks", "") + entry).apply();
        writeFile(activity, "bookmark_" + id, item.toString());
        T.makeText(activity, "Bookmarked <u>" + title + "</u>", Toast.LENGTH_LONG);
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
