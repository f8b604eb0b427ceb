/*
 * Turns ad events into analytics hits and passes them to the store and the sending task.
 * getInstance starts an advertising ID lookup and creates the single tracker, which queues a task
 * at once to flush hits stored earlier. The enum-based sendEvent fills in the event code, default
 * fields, device fields and device_id on a worker thread, then stores the hit and queues a new
 * sending task on the main thread. Every sending task runs on one single-thread executor, one
 * after another.
 */
package com.evromex.sdk.ad.tracking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evromex.sdk.utils.AdInfo;
import com.evromex.sdk.utils.D;
import com.evromex.sdk.utils.DeviceStat;
import com.evromex.sdk.utils.Executor;
import com.evromex.sdk.utils.FakeDeviceId;
import com.evromex.sdk.utils.GooglePlayServices;
import com.evromex.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ModernTracker {
    private static ModernTracker trackerInstance;

    private final Context context;
    /**
     * Shared by all events; stays empty when the lookup gets no info, and device_id then comes
     * from FakeDeviceId.
     */
    private static String advertisingID;
    /**
     * Set once a lookup finishes, whatever its result; the enum-based sendEvent waits for it
     * before picking device_id.
     */
    private static volatile boolean isGoogleServiseInited = false;

    private final AnalyticsStore store;

    private static ScheduledThreadPoolExecutor EXECUTOR;

    static {
        // One worker thread, so queued sending tasks run in submission order and never in
        // parallel.
        EXECUTOR = new ScheduledThreadPoolExecutor(1);
    }

    private ModernTracker(Context context) {
        this.context = context.getApplicationContext();

        store = ModernAnalyticsStore.get(context);
        // Flushes hits that were already in the store as soon as the tracker exists.
        EXECUTOR.execute(new ModernDataTask(context));
    }

    public synchronized static ModernTracker getInstance(final Context context) {
        // Every call made while the ID is still empty starts another lookup, so several can be
        // running at once.
        if (TextUtils.isEmpty(ModernTracker.advertisingID)) {
            Thread tStartTracker = new Thread(new Runnable() {
                public void run() {
                    AdInfo adInfo = new GooglePlayServices(context).getInfo();
                    // A null AdInfo leaves the ID empty, but the flag is still set so waiting
                    // events go on.
                    if (adInfo != null) ModernTracker.advertisingID = adInfo.getAdvertisingId();
                    isGoogleServiseInited = true;
                }
            });
            Executor.getInstance().execute(tStartTracker);
        }


        if (trackerInstance == null)
            trackerInstance = new ModernTracker(context.getApplicationContext());

        return trackerInstance;
    }

    public void sendEvent(final TrackEvent event, Map<String, String> params) {
        if (params == null) params = new HashMap<>();
        // The hit uses this copy, so later changes to the caller's map do not reach it.
        final Map<String, String> finalParams = new HashMap<>(params);

        Thread tTrackerEvent = new Thread(new Runnable() {
            public void run() {

                // Maps each event type to the short code sent as event, e.g. IMPRESSION to i and
                // REQUEST to r; an event value from the caller is overwritten.
                switch (event) {
                    case CLICK:
                        finalParams.put("event", "cl");
                        break;
                    case CONVERSION:
                        finalParams.put("event", "cv");
                        break;
                    case DOWNLOAD:
                        finalParams.put("event", "d");
                        break;
                    case IMPRESSION:
                        finalParams.put("event", "i");
                        break;
                    case INSTALL:
                        finalParams.put("event", "install");
                        break;
                    case ADPATH_CONV:
                        finalParams.put("event", "adpath_conv");
                        break;
                    case TARGET_URL:
                        finalParams.put("event", "target_url");
                        break;
                    case OPEN_APPWALL:
                        finalParams.put("event", "open_appwall");
                        break;
                    case OPEN_TIMER:
                        finalParams.put("event", "open_timer");
                        break;
                    case REQUEST:
                        finalParams.put("event", "r");
                        break;
                }

                // Each default is filled only when the caller left the field null or empty, so
                // caller values win.
                if (TextUtils.isEmpty(finalParams.get("market")))
                    finalParams.put("market", StringUtils.getMarket(context));

                if (TextUtils.isEmpty(finalParams.get("ad_type")))
                    finalParams.put("ad_type", StringUtils.getAdType(context));

                if (TextUtils.isEmpty(finalParams.get("created_date")))
                    finalParams.put("created_date", StringUtils.getCreatedDateField(context));

                if (TextUtils.isEmpty(finalParams.get("campaign")))
                    finalParams.put("campaign", StringUtils.getCampaignField(context));

                // Device fields come after the defaults and overwrite any caller value with the
                // same key.
                finalParams.putAll(DeviceStat.getDeviceParams(context));
                // Waits in steps of one second until the advertising ID lookup has finished; the
                // flag is volatile, so this thread sees the change.
                while (!isGoogleServiseInited) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(advertisingID)) {
                    finalParams.put("device_id", advertisingID);
                } else {
                    finalParams.put("device_id", FakeDeviceId.get(context));
                }


                // putHit runs before the new task is queued, so the hit is in the database when
                // that task reads it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        store.putHit(finalParams);
                        D.d("Analytics", "executing hit");
                        EXECUTOR.execute(new ModernDataTask(context));
                    }
                });

                // Runs on the worker thread once the post is queued, without waiting for it to
                // run.
                ModernTracker.sendAdsEventToAppMetrics(event, finalParams);
            }
        });
        Executor.getInstance().execute(tTrackerEvent);
    }

    private static void sendAdsEventToAppMetrics(TrackEvent event, Map<String, String> params) {
        boolean isFullscreen;
        try {
            // A missing placement throws here; the throw is caught and ends the method.
            isFullscreen = params.get("placement").contains("f_game");
        } catch (Throwable t) {
            D.printStackTrace("AppMetric", t);
            return;
        }
        if (!isFullscreen) {
            // No event type is forwarded at the moment.
            switch (event) {
                default:
                    break;
            }
        }
    }

    /**
     * Copies fixed keys from the event params, renaming info to package and step to ad_place;
     * absent keys map to null.
     */
    private static Map<String, String> restricParamsToAppMetrics(Map<String, String> from) {
        HashMap<String, String> result = new HashMap<String, String>();

        result.put("network", from.get("network"));
        result.put("request_type", from.get("request_type"));
        result.put("placement", from.get("placement"));
        result.put("package", from.get("info"));
        result.put("ad_place", from.get("step"));
        result.put("market", from.get("market"));
        result.put("ad_width", from.get("ad_width"));
        result.put("ad_height", from.get("ad_height"));
        result.put("incentive", from.get("incentive"));

        return result;
    }

    /**
     * Uses the name as given, adds device fields but no defaults or device_id, and does not wait
     * for the ID lookup. params must not be null, since copying a null map throws.
     */
    public synchronized void sendEvent(String name, Map<String, String> params) {
        final Map<String, String> finalParams = new HashMap<String, String>(params);
        finalParams.put("event", name);
        finalParams.putAll(DeviceStat.getDeviceParams(context));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                store.putHit(finalParams);
                D.d("Analytics", "executing hit");
                EXECUTOR.execute(new ModernDataTask(context));
            }
        });
    }

    public enum TrackEvent {
        DOWNLOAD,
        CLICK,
        INSTALL,
        CONVERSION,
        IMPRESSION,
        ADPATH_CONV,
        TARGET_URL,
        OPEN_APPWALL,
        OPEN_TIMER,
        REQUEST
    }

}
