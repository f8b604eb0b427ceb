package com.evromex.sdk.ad.mediation;

import android.content.Context;

import com.evromex.sdk.ad.Ad;
import com.evromex.sdk.ad.AdOptions;
import com.evromex.sdk.ad.AdParameters;
import com.evromex.sdk.utils.D;
import com.evromex.sdk.utils.FileCacheUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * This class is needed for using different Ad show logic. See {@link AdOptions.ShowLogic} and {@link #getNext()}
 */
public abstract class AdAdapter {
    /**
     * List of available {@link Ad}
     */
    protected final List<Ad> ads;
    protected final String identifier;

    protected AdAdapter(List<Ad> ads, String identifier) {
        if (ads == null) {
            ads = new ArrayList<>();
        }
        // The list is wrapped read-only, so subclasses can index and iterate it without it
        // changing under them; a null list becomes an empty one, and getNextInternal then returns
        // null.
        this.ads = Collections.unmodifiableList(ads);
        this.identifier = identifier;
    }

    /**
     * Factory method. You shouldn't create any instances of {@link AdAdapter} directly.
     * @param options AdOptions instance
     * @param parameters AdParameters instance
     * @param context Context
     * @param identifier postfix for the cache keys under which {@link Ad} is saved.
     * @return instance of AdAdapter corresponding to the show logic, or Random by default
     */
    public static AdAdapter newInstance(AdOptions options, AdParameters parameters, Context context, String identifier) {
        // Any show logic other than RR, SEQ or WATERFLOW falls back to random choice, which keeps
        // no cached state and so needs no parameters or context.
        switch (options.getShowLogic()) {
            case RR:
                return new RRAdapter(options.getAds(), parameters, context, identifier);
            case SEQ:
                return new SeqAdapter(options.getAds(), parameters, context, identifier);
            case WATERFLOW:
                return new WaterflowAdapter(options.getAds(), parameters, context, identifier);
            default:
                return new RandomAdapter(options.getAds(), identifier);
        }
    }

    /**
     * Get next network, by choosing it from list of available network by the specified show logic
     * @return configuration of network or null if list of available networks is empty
     */
    public final Ad getNext() {
        // The lock is on the class, not the instance, so every adapter in the process is
        // serialized, including ones that share a cache key through the same parameters and
        // identifier.
        synchronized (AdAdapter.class) {
            // With every ad blocked there is none to give, and no show logic is asked; otherwise
            // the loop below ends once an unblocked ad comes up.
            boolean allBlocked = true;
            for (Ad each : ads) {
                allBlocked &= each.isAdBlocked();
            }
            if (allBlocked) {
                return null;
            }
            Ad ad = getNextInternal();
            while (ad != null && ad.isAdBlocked()) {
                // Blocked ads are skipped and treated as failed.
                onFailInternal(ad);
                ad = getNextInternal();
            }
            return ad;
        }
    }

    /**
     * Actual getting next network. Chose it from list of available network by the specified show logic
     * @return configuration of network or null if list of available networks is empty
     */
    protected abstract Ad getNextInternal();

    /**
     * This method should be invoked when you failed to show network, that you got from {@link #getNext()}
     * @param ad configuration of network, that you got from {@link #getNext()}
     */
    public final void onFail(Ad ad) {
        synchronized (AdAdapter.class) {
            // The failure count is raised only here; blocked ads skipped in getNext go straight to
            // onFailInternal and are not counted.
            ad.addFailedRequest();
            onFailInternal(ad);
        }
    }

    protected abstract void onFailInternal(Ad ad);

    static class WaterflowAdapter extends AdAdapter {
        private final String keyFailed;
        private final String keyFailedTime;
        private final static String KEY_FAILED = "WaterflowAdapter.KEY_FAILED";
        /**
         * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
         */
        private final static long EXPIRE_TIME = 5 * 60 * 1000;

        private final Context context;

        protected WaterflowAdapter(List<Ad> ads, AdParameters parameters, Context context, String identifier) {
            super(ads, identifier);
            // The key is made unique per parameters and then per identifier, so adapters for
            // different placements keep separate failure records.
            this.keyFailed = parameters.getUniqueKey(KEY_FAILED) + identifier;
            this.keyFailedTime = parameters.getUniqueKey(KEY_FAILED + "time") + identifier;
            this.context = context;
        }

        @Override
        protected Ad getNextInternal() {
            if (ads.size() == 0) {
                return null;
            }

            // With no recent failure the first ad is used; after a failure the ad following the
            // failed one is tried, wrapping to the first after the last.
            Ad adsFailed = getLastFailedAd();

            if (adsFailed == null) {
                return ads.get(0);
            } else {
                for (Iterator<Ad> it = ads.iterator(); it.hasNext(); ) {
                    Ad ad = it.next();
                    // Ads are matched by name and key rather than by identity, because the cached
                    // copy is a different object from the one in the list.
                    if (ad.equalsByNameAndKey(adsFailed)) {
                        if (it.hasNext()) {
                            return it.next();
                        } else {
                            return ads.get(0);
                        }
                    }
                }
            }

            // Reached when the cached failed ad is no longer in the list, for example after the ad
            // list changed; the first ad is used.
            return ads.get(0);
        }

        private Ad getLastFailedAd() {
            long time_mills = System.currentTimeMillis();
            Long last = (Long) FileCacheUtils.get(keyFailedTime, context);
            // No failure stored yet, or one older than EXPIRE_TIME, restarts the waterfall from
            // the first ad.
            if (last == null || (time_mills - last) > EXPIRE_TIME) {
                return null;
            } else {
                return (Ad) FileCacheUtils.get(keyFailed, context);
            }
        }

        @Override
        protected void onFailInternal(Ad ad) {
            // The ad and its time are written as two separate entries; getLastFailedAd reads the
            // time first.
            FileCacheUtils.put(ad, keyFailed, context);
            FileCacheUtils.put(System.currentTimeMillis(), keyFailedTime, context);
        }
    }

    static class SeqAdapter extends AdAdapter {
        private final String keyFailed;
        private final static String KEY_FAILED = "AdAdapter.KEY_FAILED";

        private final Context context;

        protected SeqAdapter(List<Ad> ads, AdParameters parameters, Context context, String identifier) {
            super(ads, identifier);
            // Unlike WaterflowAdapter, the record never expires, so the sequence keeps its
            // position across sessions until the next failure.
            this.keyFailed = parameters.getUniqueKey(KEY_FAILED) + identifier;
            this.context = context.getApplicationContext();
            D.d("SeqAdapter", "constructor - " + keyFailed);
        }

        @Override
        public Ad getNextInternal() {
            if (ads.size() == 0) {
                return null;
            }

            Ad adsFailed = getLastFailedAd();

            if (adsFailed == null) {
                return ads.get(0);
            } else {
                for (Iterator<Ad> it = ads.iterator(); it.hasNext(); ) {
                    Ad ad = it.next();
                    if (ad.equalsByNameAndKey(adsFailed)) {
                        if (it.hasNext()) {
                            return it.next();
                        } else {
                            return ads.get(0);
                        }
                    }
                }
            }

            return ads.get(0);
        }

        private Ad getLastFailedAd() {
            return (Ad) FileCacheUtils.get(keyFailed, context);
        }

        @Override
        public void onFailInternal(Ad ad) {
            FileCacheUtils.put(ad, keyFailed, context);
        }
    }

    private static class RRAdapter extends AdAdapter {
        private final String key;
        private final static String KEY = "RRAdapter.KEY";

        private final Context context;

        RRAdapter(List<Ad> ads, AdParameters parameters, Context context, String identifier) {
            super(ads, identifier);
            this.key = parameters.getUniqueKey(KEY) + identifier;
            this.context = context;
            D.d("RRAdapter", "constructor - " + key);
        }

        @Override
        public Ad getNextInternal() {
            if (ads.size() == 0) {
                return null;
            }

            Ad lastAd = getLastAd();
            Ad nextAd = null;
            if (lastAd != null) {
                for (Iterator<Ad> it = ads.iterator(); it.hasNext(); ) {
                    Ad item = it.next();
                    if (item.equalsByNameAndKey(lastAd) && it.hasNext()) {
                        nextAd = it.next();
                        break;
                    }
                }
            } else {
                nextAd = ads.get(0);
            }

            if (nextAd == null) {
                nextAd = ads.get(0);
            }
            saveLastAd(nextAd);

            return nextAd;
        }

        private Ad getLastAd() {
            return (Ad) FileCacheUtils.get(key, context);
        }

        private void saveLastAd(Ad adRes) {
            FileCacheUtils.put(adRes, key, context);
        }

        @Override
        public void onFailInternal(Ad ad) {
        }
    }

    private static class RandomAdapter extends AdAdapter {
        private final Random random = new Random();

        RandomAdapter(List<Ad> ads, String identifier) {
            super(ads, identifier);
        }

        @Override
        public Ad getNextInternal() {
            if (ads.size() == 0) {
                return null;
            }

            // Each ad has an equal chance of 1/size on every call, with no memory between calls.
            int index = random.nextInt(ads.size());
            return ads.get(index);
        }

        @Override
        public void onFailInternal(Ad ad) {
        }
    }
}
