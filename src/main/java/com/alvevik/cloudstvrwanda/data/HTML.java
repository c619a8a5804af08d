/*
 * Wraps Android's Html.fromHtml, turning HTML markup into styled Spanned text.
 */
package com.alvevik.cloudstvrwanda.data;

import android.text.Html;
import android.text.Spanned;

public class HTML {
    public Spanned html(String text) {
        return Html.fromHtml(text);
    }
}
