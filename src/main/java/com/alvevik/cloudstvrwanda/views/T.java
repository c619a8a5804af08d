/*
 * Creates a BToast and shows it right away, all in one call.
 */
package com.alvevik.cloudstvrwanda.views;

import android.content.Context;

public class T{
    public static void makeText(Context context, String text, int duration) {
        BToast toast = new BToast(context , text, duration);
        toast.show();
    }
}
