/*
 * Keeps a static, shared list of native ad JSON objects, a cursor into that list, and the activity
 * used for tracking and opening links. get advances the cursor cyclically. click reports a click
 * and opens the ad's "url". itVisible fires the ad's beacon pixels and reports an impression. Call
 * setActivity first, because these methods use the stored activity.
 */
package com.zalnelia.mcpe.untils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evromex.sdk.ad.AdParameters;
import com.evromex.sdk.ad.AdParametersBuilder;
import com.evromex.sdk.ad.Ad;
import com.evromex.sdk.ad.tracking.ModernTracker;
import com.evromex.sdk.ad.tracking.Track;
import com.evromex.sdk.utils.PixelLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UtilsNative {

    public static int state = -1;
    public static ArrayList<JSONObject> ads = new ArrayList<>();
    public static int currentPosition = 0;
    private static boolean refreshInProgress;
    private static Activity activity;
    /**
     * Entries match ads by position. When no entry exists at a position, events are sent without
     * network or reg keys.
     */
    private static ArrayList<Ad> adRegs = new ArrayList<>();

    public static void refresh() {

        if (refreshInProgress) {
            return;
        }

        refreshInProgress = true;
        return;
    }

    public static int total() {
        return ads == null ? 0 : ads.size();
    }

    public static boolean isInitialized() {
        return state == 0;
    }

    /**
     * Advances the cursor before reading. With three ads and the cursor at 0, successive calls
     * return index 1, then 2, then 0. With no ads it returns a new empty JSONObject.
     */
    public static JSONObject get() {
        getPosition();
        if (ads == null || ads.size() == 0) {
            return new JSONObject();
        }
        return ads.get(currentPosition);
    }

    private static void getPosition() {
        currentPosition++;
        if (currentPosition >= ads.size()) {
            currentPosition = 0;
        }
    }

    public static int current() {
        return currentPosition;
    }

    /**
     * Both steps use the current cursor, so call this after get for the same ad. Each step has its
     * own try, so a tracking failure still opens the link.
     */
    public static void click() {
        try {
            forceSendClick(currentPosition < adRegs.size() ? adRegs.get(currentPosition) : null, AdParametersBuilder.createTypicalBuilder(activity, "nr_game").build(), "native");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try{
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ads.get(currentPosition).getString("url")));
            // NEW_TASK is required when starting an activity from the application context.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.getApplicationContext().startActivity(i);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses position as a direct index into ads, not the cursor. An out-of-range position is caught
     * and only printed.
     */
    public static void itVisible(int position) {
        try {
            JSONArray beacons = ads.get(position).getJSONArray("beacons");
            List<String> beaconsList = new ArrayList<>();
            for (int i = 0; i < beacons.length(); i++) {
                beaconsList.add(beacons.getString(i));
            }
            PixelLoader.loadPixels(beaconsList, activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            forceSendImpression(position < adRegs.size() ? adRegs.get(position) : null, AdParametersBuilder.createTypicalBuilder(activity, "nr_game").build(), "native");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void forceSendClick(Ad ad, AdParameters parameters, String type) {
        Map<String, String> params = parameters.toMap();
        addRegParams(params, ad, type);
        ModernTracker.getInstance(activity).sendEvent(ModernTracker.TrackEvent.CLICK, params);
        // Besides the click event, the same params are passed to Track to prepare an install
        // event.
        Track.get(activity).prepareInstallEvent(params);
    }

    /**
     * Adds "network", "request_type" and one numbered "reg" entry per key starting from 1: keys a
     * and b become reg1=a and reg2=b. Does nothing for a null ad or a null map.
     */
    public static void addRegParams(Map<String, String> params, Ad ad, String type) {
        if (ad == null || params == null) return;
        params.put("network", ad.getName());
        params.put("request_type", type);
        int i = 1;
        for (String key: ad.getKeys()) {
            params.put("reg" + i++, key);
        }
    }

    public static void forceSendImpression(Ad ad, AdParameters parameters, String type) {
        Map<String, String> params = parameters.toMap();
        addRegParams(params, ad, type);
        ModernTracker.getInstance(activity).sendEvent(ModernTracker.TrackEvent.IMPRESSION, params);
    }

    public static void setActivity(Activity activity) {
        UtilsNative.activity = activity;
    }

}
