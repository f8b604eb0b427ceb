/*
 * Loads remote images into ImageViews through Picasso's shared instance; init takes a context but
 * does nothing.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageUtils {

    private static final long PICASSO_DISK_CACHE_SIZE = 1024 * 1024 * 10; //10MB

    public static void init(Context context) {
    }

    public static void loadImage(Context context, ImageView view, String url) {
        // Uses Picasso's shared instance; loading is asynchronous.
        Picasso.get().load(url).into(view);
    }
}
