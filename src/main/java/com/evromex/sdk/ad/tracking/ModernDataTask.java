/*
 * Sends stored analytics hits to the beacon server and deletes them from the store. run reads all
 * pending hits, rebuilds each one's parameters from its stored query string, picks a host from the
 * placement and POSTs with the parameters in the URL. A lock on the class serializes the runs of
 * all instances, so two tasks never work on the same hits at once. Finding no active network ends
 * the run and leaves that hit and the later ones for a later task.
 */
package com.evromex.sdk.ad.tracking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.evromex.sdk.ad.AdServerChooser;
import com.evromex.sdk.utils.D;
import com.evromex.sdk.utils.HttpsClient;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ModernDataTask extends Thread {
    private final Context context;

    private final AnalyticsStore store;

    public ModernDataTask(Context context) {
        this.context = context.getApplicationContext();
        // Uses the same store instance the tracker writes to, so the hits it saved are the ones
        // read here.
        this.store = ModernAnalyticsStore.get(context);
    }

    /**
     * Passes when an active network exists and is neither disconnected nor disconnecting, so a
     * network that is still connecting also counts.
     */
    public static boolean isInternetConnected(Context context) {
        ConnectivityManager con = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = con.getActiveNetworkInfo();
        if (activeNetwork != null &&
                activeNetwork.getState() != NetworkInfo.State.DISCONNECTED &&
                activeNetwork.getState() != NetworkInfo.State.DISCONNECTING) {
            return true;
        } else {
            // No way to connect to the Internet
            return false;
        }
    }

    /**
     * Splits "a=1&b=2" into {a=1, b=2}. Pairs without a value are dropped, and values stay
     * URL-encoded; they are decoded when the request URL is built.
     */
    private static Map<String, String> getParams(String urlString) {
        String[] paramsSplit = TextUtils.split(urlString, "&");
        Map<String, String> params = new HashMap<>();
        for (String param : paramsSplit) {
            String[] pair = TextUtils.split(param, "=");
            // Only a piece with no = is skipped; "a=" keeps an empty value, because
            // TextUtils.split keeps empty parts, and in "a=b=c" only b is kept.
            if (pair.length > 1)
                params.put(pair[0], pair[1]);
        }
        return params;
    }

    private String getAnalyticsURL(String placement) {
        // A placement containing f_game selects the sdk02 host, any other the sdk01 host; the rest
        // of the address comes from AdServerChooser.
        String result = placement.contains("f_game") ? "https://sdk02." : "https://sdk01.";
        return result + AdServerChooser.getDefaultHost() + ":8890/beacon";
    }

    private synchronized String getServerAddress(String placement) {
        return getAnalyticsURL(placement);
    }

    @Override
    public void run() {
        synchronized (ModernDataTask.class) {
            // Reads the list once; hits stored while this loop runs are left for the next task.
            List<Hit> temp = store.getHits();
            if (temp == null) return;

            D.d("Analytics", "Start work with hits, count = " + temp.size());
            for (Hit hit : temp) {
                Map<String, String> params = getParams(hit.hitString);
                String host;

                try {
                    String placement = params.get("placement");
                    if (TextUtils.isEmpty(placement)) {
                        placement = "r_game";
                    }
                    host = getServerAddress(placement);
                } catch (Exception e) {
                    e.printStackTrace();
                    host = getAnalyticsURL("r_game");
                }

                // Each value is decoded here because appendQueryParameter encodes it again;
                // without the decode it would be encoded twice.
                Uri.Builder builder = Uri.parse(host).buildUpon();
                for (Map.Entry<String, String> item : params.entrySet()) {
                    builder.appendQueryParameter(item.getKey(), URLDecoder.decode(item.getValue()));
                }

                Request.Builder httpRequestBuilder = new Request.Builder()
                        .url(builder.build().toString());

                httpRequestBuilder.post(RequestBody.create(null, ""));

                long timeBegin;

                D.d("Analytics", host);
                D.d("Analytics", hit.hitString);

                if (isInternetConnected(context)) {
                    D.d("Analytics", "internet connection is OK");
                    timeBegin = System.currentTimeMillis();
                    try {
                        // Up to five attempts: a status below 300 ends the loop, a status of 300
                        // or more or a NullPointerException tries again, and any other exception
                        // leaves through the outer catch.
                        int retryCount = 5;
                        while (retryCount-- > 0) {
                            D.d("Analytics", "retryCount = " + retryCount);
                            try {
                                String userAgent = System.getProperty("http.agent");
                                // header replaces, so a retry sends one User-Agent header too.
                                httpRequestBuilder.header("User-Agent", userAgent);
                                httpRequestBuilder.removeHeader("Connection");
                                D.d("Analytics", "final executing");
                                Response response = HttpsClient.getInstance(context).analyticsClient
                                        .newCall(httpRequestBuilder.build()).execute();
                                D.d("Analytics", "hit sended for " + (System.currentTimeMillis() - timeBegin) + "; type = " + params.get("event"));
                                response.close();
                                // Reading the status after close works because close releases only
                                // the body.
                                if (response.code() < 300) {
                                    break;
                                }
                            } catch (NullPointerException e) {
                                D.d("Analytics", "hit failed for " + (System.currentTimeMillis() - timeBegin));
                            }
                        }
                    } catch (Throwable e) {
                        D.d("Analytics", "hit failed for " + (System.currentTimeMillis() - timeBegin));
                        e.printStackTrace();
                        // Any other failure stops processing of the remaining hits.
                        return;
                    } finally {
                        // The finally block runs on success, after five failed attempts and on the
                        // early return alike, so the current hit is deleted every time and never
                        // resent.
                        D.d("Analytics", "remove hits");
                        store.deleteHits(Collections.singletonList(hit));
                    }
                } else {
                    D.d("Analytics", "internet is not connected");
                    // The unsent hit stays stored, and so do all hits after it.
                    break;
                }
            }

        }
    }
}
