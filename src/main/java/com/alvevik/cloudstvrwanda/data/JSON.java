package com.alvevik.cloudstvrwanda.data;

import android.content.Context;
import android.os.AsyncTask;

import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.utils.Config;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Fetches url + path off the UI thread, caches the body under the URL-encoded path and hands the
 * envelope {status, count, count_total, pages, posts} to the interface. A failed request still
 * reaches onPostExecute, with a null status.
 */
public class JSON extends AsyncTask<String, Void, JSONObject> {
    JSONInterface iface;
    Context context;

    public JSON(JSONInterface iface) {
        this.iface = iface;
        context = (Context) iface;
    }

    @Override
    protected void onPreExecute() {
        iface.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(String... path) {
        try {
            InputStream in = new URL(context.getString(R.string.url) + path[0]).openStream();
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            JSONObject json = new JSONObject(body);
            Config.writeFile(context, URLEncoder.encode(path[0], "UTF-8"), body);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        if (json == null) {
            iface.onPostExecute(null, 0, 0, 0, null);
        } else {
            iface.onPostExecute(json.optString("status", null), json.optInt("count"),
                    json.optInt("count_total"), json.optInt("pages"), json.optJSONArray("posts"));
        }
    }
}
