/*
 * Stand-in for the ad SDK's banner view: no ad network is reachable here, so a load reports
 * onAdLoadFailed to the listener on the main thread (no fill).
 */
package com.inappertising.ads.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evromex.sdk.ad.AdParameters;

public class BannerView extends FrameLayout {

    public interface Listener {
        void onAdLoaded();

        void onAdLoadFailed();
    }

    private Listener listener;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdParameters parameters) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoadFailed();
                }
            }
        });
    }

    public void setLoadingOnBackground(boolean loadingOnBackground) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
