/*
 * Static helpers that build parameter maps and send analytics events through the ad SDK's metrics
 * manager. They also send a conversion event through ModernTracker on some launches.
 */
package com.zalnelia.mcpe.untils;

import android.app.Activity;
import android.content.Context;

import com.inappertising.ads.ExternalAnalyticsManager;
import com.inappertising.ads.SDKManager;
import com.evromex.sdk.ad.tracking.ModernTracker;
import com.zalnelia.mcpe.R;
import com.zalnelia.mcpe.interfaces.AnalyticsConstants;

import java.util.HashMap;
import java.util.Map;

public class UtilsAnalytics implements AnalyticsConstants {

    public static void sendEventClickDownload(Context context, String window) {
        Map<String, String> params = new HashMap<>();
        params.put("Window", window);
        sendEvent(context, EVENT_CLICK_DOWNLOAD, params);
    }

    public static void sendConversion(Activity activity) {
        // Sends only when SDKManager's run count is a multiple of 3. Counts 3, 6 and 9 send;
        // counts 1, 2 and 4 do not; a count of 0 would also send.
        if (SDKManager.getCountRunning(activity) % 3 == 0) {
            ModernTracker.getInstance(activity.getApplicationContext()).sendEvent(
                    ModernTracker.TrackEvent.CONVERSION, getAnalyticParam(activity));
        }
    }

    public static void sendEvent(Context context, String action, Map<String, String> params) {
        ExternalAnalyticsManager.sendOnlyAppMetricsEvent(action, params);
    }

    /**
     * Puts name under PARAM_NAME and videoId under PARAM_PATH. A HashMap accepts null for either
     * value.
     */
    public static Map<String, String> getWindowOpenMap(String name, String videoId) {
        Map<String, String> pathMap = new HashMap<>();
        pathMap.put(PARAM_NAME, name);
        pathMap.put(PARAM_PATH, videoId);
        return pathMap;
    }

    /**
     * All three values come from string resources, so they are fixed for each build.
     */
    public static Map<String ,String> getAnalyticParam(Context context) {
        Map<String ,String> hash = new HashMap<>();
        hash.put("aff", context.getResources().getString(R.string.aff_id));
        hash.put("market", context.getResources().getString(R.string.market));
        hash.put("created_date", context.getResources().getString(R.string.created_date));
        return hash;
    }
}
