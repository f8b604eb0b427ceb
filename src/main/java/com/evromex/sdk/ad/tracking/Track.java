/*
 * Routes SDK tracking events to a ModernTracker through one process-wide instance, and saves
 * pending install parameters as JSON in shared preferences for AppInstallReceiver to read when a
 * package is installed. prepareInstallEvent has to run before the install broadcast for that
 * receiver to find an offer, and both sendEvent overloads do nothing when the tracker could not be
 * created.
 */
package com.evromex.sdk.ad.tracking;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evromex.sdk.receivers.AppInstallReceiver;
import com.evromex.sdk.utils.D;

import java.util.Map;

public class Track {
    private static final String TAG = "Tracking";
    /**
     * Created on the first get call and kept for the life of the process, holding the application
     * context.
     */
    private static Track instance;
    private Context context;
    /**
     * Stays null if ModernTracker.getInstance threw, and every sendEvent then returns silently.
     */
    private ModernTracker trackService;

    /**
     * Preference key where prepareInstallEvent writes the JSON map and AppInstallReceiver reads
     * and later clears it.
     */
    public static final String APP_INSTALL_PARAMS = "adParametersDrawerContentView";

    public enum EventType {
        CLICK,
        IMPRESSION,
        INSTALL,
        ADPATH_CONV,
        TARGET_URL,
        REQUEST
    }

    private Track(Context context) {
        this.context = context;
        // Catching Throwable also covers errors such as NoClassDefFoundError, so construction
        // still succeeds without a tracker.
        try {
            trackService = ModernTracker.getInstance(context);
        } catch (Throwable e) {
            D.d(TAG, "No track service found");
        }
    }

    /**
     * Synchronized so concurrent first calls build only one instance; later calls ignore their
     * context argument.
     */
    public static synchronized Track get(Context context) {
        if (instance == null) {
            instance = new Track(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Overwrites any earlier pending offer; commit writes synchronously, so the data is on disk
     * before this returns.
     */
    public void prepareInstallEvent(Map<String, String> params) {
        SharedPreferences.Editor edit = context.getSharedPreferences(AppInstallReceiver.SP_APP_INSTALLS, Context.MODE_PRIVATE).edit();
        Gson gs = new GsonBuilder().create();
        edit.putString(APP_INSTALL_PARAMS, gs.toJson(params));
        edit.commit();
    }

    public void sendEvent(final EventType eventType, final Map<String, String> trackParams) {
        if(null != trackService) {
            ModernTracker.TrackEvent event = null;
            // Maps each local type one-to-one onto the tracker event of the same name.
            switch (eventType) {
                case CLICK:
                    event = ModernTracker.TrackEvent.CLICK;
                    break;
                case IMPRESSION:
                    event = ModernTracker.TrackEvent.IMPRESSION;
                    break;
                case INSTALL:
                    event = ModernTracker.TrackEvent.INSTALL;
                    break;
                case ADPATH_CONV:
                    event = ModernTracker.TrackEvent.ADPATH_CONV;
                    break;
                case TARGET_URL:
                    event = ModernTracker.TrackEvent.TARGET_URL;
                    break;
                case REQUEST:
                    event = ModernTracker.TrackEvent.REQUEST;
                    break;
            }
            trackService.sendEvent(event, trackParams);
        }
    }

    /**
     * Passes a free-form event name straight to the tracker.
     */
    public void sendEvent(final String eventType, final Map<String, String> trackParams) {
        if(null != trackService) {
            trackService.sendEvent(eventType, trackParams);
        }
    }
}
