/*
 * Stand-in for the ad network SDK's entry point (no ad network is reachable here). Ads are
 * created as the app asks, and every load fails like a network with no fill; the run count is
 * kept in the app's preferences.
 */
package com.inappertising.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.inappertising.ads.ad.mediation.AdControl;

public class SDKManager {

    public interface AdListener {
        void onAdFailedToLoad(String error, AdControl adControl);

        void onAdLoaded(AdControl adControl);
    }

    public static Interstitial createInterstitialAd(Activity activity, AdListener listener) {
        Interstitial interstitial = new Interstitial(listener);
        interstitial.preloadAd();
        return interstitial;
    }

    public static Video createVideoAd(Activity activity, AdListener listener) {
        Video video = new Video(listener);
        video.preloadAd();
        return video;
    }

    /**
     * Counts the app's runs: the app asks once a start (UtilsAnalytics.sendConversion from the
     * launcher), so each call is one more run.
     */
    public static int getCountRunning(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SDKManager", Context.MODE_PRIVATE);
        int count = preferences.getInt("count_running", 0) + 1;
        preferences.edit().putInt("count_running", count).commit();
        return count;
    }
}
