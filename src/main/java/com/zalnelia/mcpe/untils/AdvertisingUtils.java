/*
 * Static holder for one interstitial ad and one video ad, tracked through public flags that the
 * SDK listeners set. showFullScreenAd shows the interstitial only after it has loaded. For video,
 * initVideo creates the ad or preloads it again, showVideo polls every 500 ms until the ad loads,
 * fails or is destroyed, and destroyVideo resets the flags. All of this state is static, so every
 * activity shares it.
 */
package com.zalnelia.mcpe.untils;

import android.app.Activity;
import android.os.Handler;

import com.inappertising.ads.ExternalAnalyticsManager;
import com.inappertising.ads.Interstitial;
import com.inappertising.ads.SDKManager;
import com.inappertising.ads.Video;
import com.inappertising.ads.ad.mediation.AdControl;

public class AdvertisingUtils {

    public static boolean isLoadFullScreen = false;
    public static boolean isLoadFullScreenFail = false;

    private static Interstitial interstitial;

    public static boolean isVideoCreated = false;
    public static boolean isVideoPreload = false;
    public static boolean isVideoFailed = false;
    public static Video videoAd;
    /**
     * isVideoDestroyed starts as true; initVideo clears it and destroyVideo sets it again, and
     * showVideo's polling stops once it is true.
     */
    public static boolean isVideoDestroyed = true;

    public static void initFullScreen(Activity activity) {
        interstitial = SDKManager.createInterstitialAd(activity, new SDKManager.AdListener() {
            @Override
            public void onAdFailedToLoad(String s, AdControl adControl) {
                isLoadFullScreen = false;
                isLoadFullScreenFail = true;
            }

            @Override
            public void onAdLoaded(AdControl adControl) {
                isLoadFullScreen = true;
            }
        });
    }

    /**
     * Returns false without showing anything when the ad has not loaded or initFullScreen was
     * never called.
     */
    public static boolean showFullScreenAd() {
        boolean result = isLoadFullScreen && interstitial != null;
        if (result) {
            interstitial.showAd();
        }
        return result;
    }

    public static void initVideo(Activity activity) {
        isVideoDestroyed = false;
        // Creates the ad only once. A later call while nothing has loaded preloads the same ad
        // again; a call after a load only clears isVideoDestroyed.
        if (!isVideoCreated) {
            videoAd = SDKManager.createVideoAd(activity, new SDKManager.AdListener() {
                @Override
                public void onAdFailedToLoad(String s, AdControl adControl) {
                    isVideoFailed = true;
                }

                @Override
                public void onAdLoaded(AdControl adControl) {
                    isVideoPreload = true;
                }
            });
            isVideoCreated = true;
        } else if (!isVideoPreload){
            // a retry starts without the earlier failure
            isVideoFailed = false;
            videoAd.preloadAd();
        }
    }

    /**
     * Only resets the flags and keeps the videoAd object. Because isVideoCreated becomes false,
     * the next initVideo creates a new ad.
     */
    public static void destroyVideo() {
        isVideoDestroyed = true;
        isVideoCreated = false;
        isVideoPreload = false;
        isVideoFailed = false;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one, such as the main thread.
     */
    public static void showVideo(Activity activity) {
        final Handler handler = new Handler();
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                if (isVideoDestroyed) return;
                // Polling stops by not re-posting. The removeCallbacks calls also clear anything
                // still queued.
                if (isVideoFailed) {
                    handler.removeCallbacksAndMessages(null);
                }
                else if (isVideoPreload) {
                    ExternalAnalyticsManager.sendOnlyAppMetricsEvent("ad.impression.vast", "{\"placement\" : \"coins_appwall\"}");
                    videoAd.showAd();
                    handler.removeCallbacksAndMessages(null);
                } else if (isVideoCreated) {
                    handler.postDelayed(this, 500);
                }
            }
        };

        handler.post(run);
    }
}
