/*
 * On a package broadcast, sends an install request with the saved click id and device id, then
 * matches the installed package against the pending offer saved by Track.prepareInstallEvent. An
 * offer naming that package, or naming no package, sends an INSTALL tracking event and clears the
 * pending offer; an incentive offer also pays the stored PAYOUT to every registered
 * AppwallRewardListener. Listeners live in a static Vector shared by all receiver instances, so
 * each must be removed with deleteObserver when no longer needed.
 */
package com.evromex.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evromex.sdk.ad.tracking.Track;
import com.evromex.sdk.listeners.AppwallRewardListener;
import com.evromex.sdk.utils.Close;
import com.evromex.sdk.utils.D;
import com.evromex.sdk.utils.Executor;
import com.evromex.sdk.utils.StreamUtils;
import com.evromex.sdk.utils.ThreadTask;
import com.evromex.sdk.utils.UrlBuilder;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class AppInstallReceiver extends BroadcastReceiver {

    /**
     * Preference file shared with Track, holding the pending offer JSON and the payout.
     */
    public static final String SP_APP_INSTALLS = "EVROMEX_APP_INSTALLS";
    /**
     * Key for the reward amount, read as an int that defaults to 0.
     */
    public static final String PAYOUT = "PAYOUT";

    /**
     * Static so registered listeners outlive the receiver instance handling any single broadcast.
     */
    private static Vector objects = new Vector();

    /**
     * Rejects null and duplicates, so each listener is notified at most once per reward.
     */
    public static synchronized void addObserver(AppwallRewardListener rewardListener) {
        if (rewardListener == null)
            throw new NullPointerException();

        if (objects.contains(rewardListener)) {
            throw new IllegalArgumentException("this listener is already added");
        }
        objects.addElement(rewardListener);
    }

    /**
     * Removing a listener that was never added throws instead of being ignored.
     */
    public static synchronized void deleteObserver(AppwallRewardListener rewardListener) {
        if (!objects.contains(rewardListener)) {
            throw new IllegalArgumentException("this listener is not added");
        }
        objects.removeElement(rewardListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences appInstallsPreferences = context.getSharedPreferences(SP_APP_INSTALLS, Context.MODE_PRIVATE);
        try {

            // Runs before any check, so the install request goes out on every broadcast, even with
            // no pending offer; it runs asynchronously.
            sendToReferrer(context);

            String json = appInstallsPreferences.getString(Track.APP_INSTALL_PARAMS, "");
            int payout = appInstallsPreferences.getInt(PAYOUT, 0);

            // With no pending offer there is nothing to match or reward.
            if (TextUtils.isEmpty(json)) {
                D.d(getClass().getSimpleName(), "serialized json is empty");
                return;
            }
            D.d(getClass().getSimpleName(), "json - " + json);

            Gson gs = new GsonBuilder().create();
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            Map<String, String> trackParams = gs.fromJson(json, type);

            // A data string such as "package:a.b" becomes "a.b"; a null data string throws and is
            // caught below.
            String packageFromBroadcast = intent.getDataString().replace("package:", "");
            // A missing incentive key parses as false, so no reward is paid.
            boolean isIncentive = Boolean.parseBoolean(trackParams.get("incentive"));
            if (!TextUtils.isEmpty(packageFromBroadcast)) {
                String packageFromJson = trackParams.get("package");
                if (isIncentive) {
                    // an offer without a package rewards any install
                    if (TextUtils.isEmpty(packageFromJson) || packageFromJson.equals(packageFromBroadcast)) {
                        // Under the same condition, the check below also lets the INSTALL event
                        // through.
                        notifyObservers(payout);
                    }
                }
                // another app's install leaves the pending offer for the offered one
                if (!TextUtils.isEmpty(packageFromJson) && !packageFromJson.equals(packageFromBroadcast)) return;
                D.d(getClass().getSimpleName(), "sending package: " + packageFromBroadcast);
                // Adds the installed package to the tracked parameters under the info key.
                trackParams.put("info", packageFromBroadcast);
                Track.get(context).sendEvent(Track.EventType.INSTALL, trackParams);
                D.d(getClass().getSimpleName(), "cleaning old info");
                SharedPreferences.Editor preferencesEditor = appInstallsPreferences.edit();
                // An empty string makes the next broadcast stop at the isEmpty check, so a pending
                // offer is matched only once.
                preferencesEditor.putString(Track.APP_INSTALL_PARAMS, "");
                preferencesEditor.commit();
            }
        } catch (Exception e) {
            D.printStackTrace(getClass().getSimpleName(), e);
        }
    }

    private void sendToReferrer(Context context) {
        // Fetches the URL once on the Executor and logs the response; errors are caught and logged
        // inside doInBackground itself.
        class ReferrerSenderTask extends ThreadTask<Void> {

            private String url;

            public ReferrerSenderTask(String url) {
                this.url = url;
            }

            @Override
            protected Void doInBackground() throws Exception {
                InputStream inputStream = null;
                try {
                    inputStream = new URL(url).openStream();
                    String answer = StreamUtils.streamToString(inputStream);
                    D.d(getClass().getSimpleName(), "install referrer sended: " + answer);
                } catch (Exception e) {
                    D.printStackTrace(getClass().getSimpleName(), e);
                } finally {
                    Close.safeClose(inputStream);
                }
                return null;
            }

            @Override
            protected void onCompleted(Void result) {

            }

            @Override
            protected void onFailed(Throwable exception) {

            }

        }

        Map<String, String> params = new HashMap<>();
        // Click id read from another preference file; it is an empty string if none was ever
        // saved.
        params.put("click", context.getSharedPreferences("APPWALL_PREFS", Context.MODE_PRIVATE).getString("clickId", ""));
        String androidId;
        try {
            // Falls back to a fixed marker value when the secure setting cannot be read.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            androidId = "no_android_id";
        }
        params.put("device_id", androidId);

        // The click id and device id become the parameters of the request URL built by UrlBuilder.
        String link = UrlBuilder.buildUri("https://installs.example:1628/install", params);
        Log.d(getClass().getSimpleName(), "linK: " + link);
        ReferrerSenderTask referrerSenderTask = new ReferrerSenderTask(link);
        Executor.getInstance().execute(referrerSenderTask);
    }

    /**
     * Iterating a copied array lets a listener call deleteObserver from onInstallOffer without
     * disturbing the loop; calls run from the most recently added listener back to the first.
     */
    private void notifyObservers(int amount) {
        Object[] objectsArray;
        synchronized (this) {
            objectsArray = objects.toArray();
        }
        for (int count = objectsArray.length - 1; count >= 0; count--)
            ((AppwallRewardListener) objectsArray[count]).onInstallOffer(amount);
    }
}
