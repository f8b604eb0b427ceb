/*
 * Stand-in for the AppMetrica side of the ad SDK: no AppMetrica service is reachable here, so
 * each event is written to the log under the tag "AppMetrica" with its parameters.
 */
package com.inappertising.ads;

import android.util.Log;

import java.util.Map;

public class ExternalAnalyticsManager {

    public static void sendOnlyAppMetricsEvent(String event, String json) {
        Log.i("AppMetrica", event + " " + json);
    }

    public static void sendOnlyAppMetricsEvent(String event, Map<String, String> params) {
        Log.i("AppMetrica", event + " " + params);
    }
}
