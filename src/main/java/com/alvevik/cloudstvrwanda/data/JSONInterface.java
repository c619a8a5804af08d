/*
 * Callbacks a JSON task calls before fetching and with the fetched envelope.
 */
package com.alvevik.cloudstvrwanda.data;

import org.json.JSONArray;

public interface JSONInterface {
    void onPreExecute();

    void onPostExecute(String status, int count, int count_total, int pages, JSONArray items);
}
