/*
 * Handles an install-referrer broadcast by saving the raw referrer string for getReferrer,
 * splitting it into key=value pairs, storing aff and pub credentials when either is present, and,
 * when an offer, campaign or click value is found, reporting them with this app's package name and
 * the device id to an install endpoint on a background task. The raw string is saved only for the
 * install-referrer action, but parsing runs for any broadcast carrying a referrer extra. Every
 * error is only logged.
 */
package com.evromex.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.evromex.sdk.ad.AdServerChooser;
import com.evromex.sdk.utils.AppCredentials;
import com.evromex.sdk.utils.Close;
import com.evromex.sdk.utils.D;
import com.evromex.sdk.utils.Executor;
import com.evromex.sdk.utils.StreamUtils;
import com.evromex.sdk.utils.ThreadTask;
import com.evromex.sdk.utils.UrlBuilder;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class InstallReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallReceiver";

    /**
     * Returns null until onReceive has stored a referrer.
     */
    public static String getReferrer(Context context) {
        return context.getSharedPreferences("com.evromex.sdk.analytics.InstallReferrerReceiver.PREF", Context.MODE_PRIVATE).getString("referrer", null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A missing or empty referrer ends handling before anything is saved.
            String stringExtra = intent.getStringExtra("referrer");
            if (TextUtils.isEmpty(stringExtra)) {
                D.d(TAG, "there is empty referrer");
                return;
            }
            if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
                SharedPreferences preferences = context.getSharedPreferences("com.evromex.sdk.analytics.InstallReferrerReceiver.PREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("referrer", stringExtra);
                editor.commit();
            }
            // For "offer=12&click=ab&pub=p1", offer is "12", click "ab" and pub "p1", while
            // campaign and aff stay empty; values are used as they appear, with no decoding.
            String[] params = stringExtra.split("&");

            String offer = "";
            String campaign = "";
            String click = "";
            String pub = "";
            String aff = "";

            // Matching is by prefix, so keys not listed are ignored and a repeated key keeps its
            // last value.
            for (String param : params) {
                if (param.startsWith("offer=")) {
                    offer = param.substring("offer=".length());
                    D.d(TAG, "offer: " + offer);
                }
                if (param.startsWith("campaign=")) {
                    campaign = param.substring("campaign=".length());
                    D.d(TAG, "campaign: " + campaign);
                }
                if (param.startsWith("pub=")) {
                    pub = param.substring("pub=".length());
                    D.d(TAG, "pub: " + pub);
                }
                if (param.startsWith("aff=")) {
                    aff = param.substring("aff=".length());
                    D.d(TAG, "aff: " + aff);
                }
                if (param.startsWith("click=")) {
                    click = param.substring("click=".length());
                    D.d(TAG, "click: " + click);
                }
            }

            // Both are written whenever either is present, so the missing one is saved as an empty
            // string.
            if (!TextUtils.isEmpty(aff) || !TextUtils.isEmpty(pub)) {
                AppCredentials.putAff(context, aff);
                AppCredentials.putPub(context, pub);
            } else {
                D.d(TAG, "there is no aff & pub");
            }

            // At least one of offer, campaign or click is needed before anything is reported.
            if (TextUtils.isEmpty(offer) && TextUtils.isEmpty(campaign) && TextUtils.isEmpty(click)) {
                D.d(TAG, "there is no offers & campaigns");
                return;
            }

            Map<String, String> linkParams = new HashMap<>();
            linkParams.put("offer", offer);
            linkParams.put("campaign", campaign);
            linkParams.put("click", click);
            // This app's own package identifies which install is being reported.
            linkParams.put("package", context.getPackageName());

            String androidId;
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                androidId = "no_android_id";
            }
            linkParams.put("device_id", androidId);

            // The host is the default server host from AdServerChooser with a fixed prefix and
            // port.
            String link = UrlBuilder.buildUri("https://apps." + AdServerChooser.getDefaultHost() + ":1628/install", linkParams);
            D.d(TAG, "url = " + link);

            ReferrerSenderTask referrerSenderTask = new ReferrerSenderTask(link);
            // The request runs on the Executor because onReceive runs on the main thread.
            Executor.getInstance().execute(referrerSenderTask);
        } catch (Exception e) {
            // Errors from parsing or from saving preferences are logged and the broadcast is
            // dropped.
            D.d(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Fetches the URL once and logs the response body; any error is caught and logged inside
     * doInBackground.
     */
    private class ReferrerSenderTask extends ThreadTask<Void> {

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
                D.d(TAG, "install referrer sended: " + answer);
            } catch (Exception e) {
                D.printStackTrace(TAG, e);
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
}
