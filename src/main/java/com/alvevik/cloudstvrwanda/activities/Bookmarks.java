/*
 * Lists the bookmarks saved in the "bookmarks" preference as rows, with the last stored entry at
 * the top. Each entry holds an id and a name, and the content for an id is kept in a file named
 * bookmark_ plus that id. Tapping a row reads that file and hands its text to ShowSingle as json.
 * Deleting a row blanks the file, cuts the entry out of the stored string, saves the string and
 * removes the row. The string is parsed once in onCreate, and each delete works on the book field
 * as updated by earlier deletes.
 */
package com.alvevik.cloudstvrwanda.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.data.HTML;
import com.alvevik.cloudstvrwanda.utils.Config;
import com.alvevik.cloudstvrwanda.utils.ShowSingle;
import com.alvevik.cloudstvrwanda.views.T;
import com.alvevik.cloudstvrwanda.views.TitleBar;

public class Bookmarks extends Activity {

    TitleBar titleBar;
    LinearLayout content;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String user_name = "";
    String book;
    String[] bookmarks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);

        titleBar = (TitleBar) findViewById(R.id.titleBar);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        user_name = preferences.getString("user_name", "");
        book = preferences.getString("bookmarks", "");
        // Each stored entry starts with the ten-character separator and holds id and name joined
        // by "aaaaa". For example, "aaaaaaaaaa7aaaaaNews" splits into ["", "7aaaaaNews"]. Element
        // 0 is empty, so the loop starts at 1. The separator is the last ten a's of a run, so a
        // name ending in "a" keeps its letter.
        bookmarks = book.split("aaaaaaaaaa(?!a)");

        content = (LinearLayout) findViewById(R.id.content);

        titleBar.left(R.drawable.back);
        titleBar.leftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.dragToClose(findViewById(R.id.root), findViewById(R.id.scrollView), true);

        // An empty preference shows no rows.
        if (book.length() > 0) {
            for (int i = 1; i < bookmarks.length; i++) {
                final View v = getLayoutInflater().inflate(R.layout.item_bookmark, this.content, false);

                // The loop walks the array from its end. With four elements (the empty head plus
                // three entries), i runs 1 to 3 and reads indexes 3, 2 and 1.
                final String rem = bookmarks[bookmarks.length - i];
                // The id is the text before the first five-a run and the name is the text after
                // it, so "7aaaaaNews" gives id 7 and name News.
                final String id = rem.split("aaaaa")[0];
                final String name = rem.split("aaaaa")[1];

                ((TextView) v.findViewById(R.id.name)).setText(new HTML().html(name));

                v.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The bookmark's file is overwritten with an empty string rather than
                        // removed.
                        Config.writeFile(Bookmarks.this, "bookmark_" + id, "");
                        // Removes the ten-a separator together with the entry, so the rest of the
                        // list keeps its format. apply saves the new string without waiting for
                        // the write to finish.
                        book = book.replace("aaaaaaaaaa" + rem, "");
                        editor.putString("bookmarks", book);
                        editor.apply();
                        content.removeView(v);
                        T.makeText(Bookmarks.this, "Removed the bookmark for <u>" + name + "</u>", Toast.LENGTH_LONG);
                    }
                });
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any exception from reading the file or from ShowSingle is ignored.
                        try {
                            new ShowSingle(Bookmarks.this, Config.readFile(Bookmarks.this, "bookmark_" + id), "json");
                        } catch (Exception e) {
                        }
                    }
                });

                content.addView(v);
            }
        }
    }

}
