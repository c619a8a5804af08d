/*
 * Builds a toast that spans the full screen width at the bottom, shows a custom inflated layout,
 * and renders the given text as HTML inside that layout's message view.
 */
package com.alvevik.cloudstvrwanda.views;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alvevik.cloudstvrwanda.R;

public class BToast extends Toast {
    public BToast(Context context, String text, int duration) {
        super(context);

        setDuration(duration);
        setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL,0,0);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.btoast,null);
        setView(layout);

        // render the html of the text
        TextView message = (TextView)layout.findViewById(R.id.message);
        // The text is joined in without escaping, so any markup it contains is interpreted rather
        // than shown as plain characters.
        message.setText(Html.fromHtml("<html><body>"+text+"</body></html>"));
    }
}
