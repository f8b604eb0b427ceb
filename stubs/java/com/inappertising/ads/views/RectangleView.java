/*
 * Stand-in for the ad SDK's 300x250 rectangle: a banner view of that shape (see BannerView).
 */
package com.inappertising.ads.views;

import android.content.Context;
import android.util.AttributeSet;

public class RectangleView extends BannerView {

    public RectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
