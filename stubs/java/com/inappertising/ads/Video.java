/*
 * Stand-in for the ad network's video ad: loads like the interstitial, with no fill.
 */
package com.inappertising.ads;

public class Video extends Interstitial {

    Video(SDKManager.AdListener listener) {
        super(listener);
    }
}
