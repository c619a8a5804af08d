/*
 * Shows each entry of the topics string array, two to a row, with a thumbnail, a name and a check
 * mark, and lets the user toggle topics into a saved selection. The selection is the tps string,
 * read from the "topics" preference and written back on each tap, made of bracketed keys placed
 * end to end. Every click listener reads and changes the same tps field, so each toggle sees the
 * earlier changes made on this screen.
 */
package com.alvevik.cloudstvrwanda.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.views.TitleBar;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class MyTopics extends Activity {
    LinearLayout content;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    TitleBar titleBar;
    String[] topics;
    /**
     * Holds keys like "[world-news][sports]"; an empty string means no topic is selected.
     */
    String tps = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_topics);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        tps = preferences.getString("topics", "");

        titleBar = (TitleBar) findViewById(R.id.titleBar);
        content = (LinearLayout) findViewById(R.id.content);

        titleBar.left(R.drawable.back);
        titleBar.leftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.dragToClose(findViewById(R.id.root), findViewById(R.id.scrollView), true);

        topics = getResources().getStringArray(R.array.topics);

        // Two topics per row: with 5 topics, rows start at 0, 2 and 4, and the last row fills only
        // the first item because i + j = 5 fails the bound when j = 1.
        for (int i = 0; i < topics.length; i += 2) {
            View v = getLayoutInflater().inflate(R.layout.item_topic, content, false);

            // c1 and c2 are final because the click listener below picks between them by index.
            final View v1 = v.findViewById(R.id.item1);
            View v2 = v.findViewById(R.id.item2);

            TextView t1 = (TextView) v.findViewById(R.id.text1);
            TextView t2 = (TextView) v.findViewById(R.id.text2);

            ImageView i1 = (ImageView) v.findViewById(R.id.image1);
            ImageView i2 = (ImageView) v.findViewById(R.id.image2);

            final ImageView c1 = (ImageView) v.findViewById(R.id.check1);
            final ImageView c2 = (ImageView) v.findViewById(R.id.check2);

            for (int j = 0; j < 2; j++) {
                if ((i + j) < topics.length) {
                    final String t = topics[i + j];
                    String topic = t;
                    // Lower-cased in the English locale, spaces become hyphens, apostrophes are
                    // dropped, then wrapped in brackets: "Rwanda's News" gives "[rwandas-news]".
                    // The brackets stop "[news]" from matching inside "[world-news]" when contains
                    // checks tps.
                    final String tagKey = "[" + topic.toLowerCase(Locale.ENGLISH).replace(" ", "-").replace("'", "") + "]";

                    if (tps.contains(tagKey)) {
                        (j == 0 ? c1 : c2).setImageResource(R.drawable.check);
                    }

                    // The same slug without brackets names the thumbnail folder under the base url
                    // resource, giving ctv/json/rwandas-news/thumb.jpg after it.
                    String img = topic.toLowerCase(Locale.ENGLISH).replace(" ", "-").replace("'", "");
                    Picasso.with(MyTopics.this)
                            .load(getResources().getString(R.string.url) + "ctv/json/" + img + "/thumb.jpg")
                            .placeholder(R.drawable.placeholder_300)
                            .error(R.drawable.placeholder_broken_300)
                            .into((j == 0) ? i1 : i2);

                    (j == 0 ? t1 : t2).setText(t);

                    (j == 0 ? v1 : v2).setAlpha(1);
                    // The listener needs a final copy, because j changes on each pass of the loop.
                    final int index = j;
                    (j == 0 ? v1 : v2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unchecking removes every occurrence of the key and shows the empty
                            // mark; checking appends the key and shows the check mark.
                            if (tps.contains(tagKey)) {
                                tps = tps.replace(tagKey, "");
                                (index == 0 ? c1 : c2).setImageResource(R.drawable.empty);
                            } else {
                                tps = tps + tagKey;
                                (index == 0 ? c1 : c2).setImageResource(R.drawable.check);
                            }

                            // The one editor made in onCreate is reused for every tap, and apply
                            // saves the whole tps string each time.
                            editor.putString("topics", tps);
                            editor.apply();
                        }
                    });
                }
            }
            content.addView(v);
        }
    }
}
