/*
 * Stand-in for the ad network's interstitial: with no network there is no fill, so a load
 * reports a failure on the main thread and showAd has nothing to show.
 */
package com.inappertising.ads;

import android.os.Handler;
import android.os.Looper;

public class Interstitial {
    protected final SDKManager.AdListener listener;

    Interstitial(SDKManager.AdListener listener) {
        this.listener = listener;
    }

    public void preloadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad("no fill", null);
            }
        });
    }

    public void showAd() {
    }
}
