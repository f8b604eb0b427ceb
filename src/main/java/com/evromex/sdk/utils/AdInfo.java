package com.evromex.sdk.utils;

public class AdInfo {
    /**
     * The unique advertising id. May be null.
     */
    private String advertisingId;

    /**
     * Whether the user has "Opted out of Interest-based Ads".
     */
    private boolean isLimitAdTrackingEnabled;
    
    public AdInfo() {}

    public AdInfo(String advertisingId, boolean isLimitAdTrackingEnabled) {
        this.advertisingId = advertisingId;
        this.isLimitAdTrackingEnabled = isLimitAdTrackingEnabled;
    }

    /**
     * Get the unique advertising id.
     * @return the unique advertising id, or null if unknown.
     */
    public String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * Sets Advertising ID
     */
    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    /**
     * @return whether the user has "Opted out of Interest-based Ads".
     */
    public boolean isLimitAdTrackingEnabled() {
        return isLimitAdTrackingEnabled;
    }

    /**
     * Sets Opted out of Interest based ads
     */
    public void setLimitAdTrackingEnabled(boolean isLimitAdTrackingEnabled) {
        this.isLimitAdTrackingEnabled = isLimitAdTrackingEnabled;
    }
}
