/*
 * Builds ad parameters for two banner formats from the same string resources: a smart banner under
 * placement key "r_game" and a 300x250 rectangle under "rr_game".
 */
package com.zalnelia.mcpe.untils;

import android.content.Context;

import com.evromex.sdk.ad.AdParameters;
import com.evromex.sdk.ad.AdParametersBuilder;
import com.evromex.sdk.ad.AdSize;
import com.zalnelia.mcpe.R;

public class BannerUtils {

    /**
     * Each call reads the resources again and builds a new AdParameters object.
     */
    public static AdParameters getAdParams(Context context) {
        return new AdParametersBuilder()
                .setAppKey(context.getString(R.string.app_key))
                .setAffId(context.getString(R.string.aff_id))
                .setPlacementKey("r_game")
                .setPublisherId(context.getString(R.string.user_id))
                .setMarket(context.getString(R.string.market))
                .setScaleToFit(true)
                .setSize(AdSize.SMART_BANNER)
                .build();
    }

    /**
     * Identical to getAdParams except for the placement key and the fixed 300x250 size. When
     * changing the shared settings, keep the two methods in step.
     */
    public static AdParameters getAdParams300(Context context) {
        return new AdParametersBuilder()
                .setAppKey(context.getString(R.string.app_key))
                .setAffId(context.getString(R.string.aff_id))
                .setPlacementKey("rr_game")
                .setPublisherId(context.getString(R.string.user_id))
                .setMarket(context.getString(R.string.market))
                .setScaleToFit(true)
                .setSize(AdSize.RECTANGLE_300x250)
                .build();
    }
}
