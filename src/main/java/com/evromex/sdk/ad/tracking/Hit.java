package com.evromex.sdk.ad.tracking;

/**
 * Information about a hit that we send to the server.
 */
public class Hit {
    /**
     * Row id in the store, used to delete the hit after sending.
     */
    public final long hitId;

    public final long hitTime;

    /**
     * Stored as "not_used" by ModernAnalyticsStore.
     */
    public final String hitUrl;

    public final String hitString;

    public Hit(long hitId, long hitTime, String hitUrl, String hitString) {
        this.hitId = hitId;
        this.hitTime = hitTime;
        this.hitUrl = hitUrl;
        this.hitString = hitString;
    }
}
