/*
 * Starts the Single activity with the item text and type as extras; the constructor does all the
 * work.
 */
package com.alvevik.cloudstvrwanda.utils;

import android.content.Context;
import android.content.Intent;

import com.alvevik.cloudstvrwanda.activities.Single;

public class ShowSingle {
    public ShowSingle(Context context, String item, String type) {
        context.startActivity(new Intent(context, Single.class).putExtra("item", item).putExtra("type", type));
    }
}
