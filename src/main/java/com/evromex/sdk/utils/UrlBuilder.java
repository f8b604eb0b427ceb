/*
 * Builds ad request query parameters and URLs from an AdParameters map merged with device details
 * such as platform, package, carrier, identifiers and connection type. A static AdInfo cache is
 * filled the first time getDeviceParams runs and is then read by getCrossPromoParams and
 * getDeviceId, so those two see advertising data only after a device-parameter build has happened.
 * buildUri turns any such map into a query string on a base URL, and the Ad-based methods add a
 * network name plus numbered key parameters.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evromex.sdk.ad.Ad;
import com.evromex.sdk.ad.AdParameters;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UrlBuilder {

    /**
     * Shared by all calls; null until fetched.
     */
    protected static AdInfo adInfo = null;

    public static String buildOptRequestUrl(Context context, String server_url, AdParameters adParams) {
        final Map<String, String> url_map = adParams.toUrlMap();
        // Device entries are added after the ad parameters, so a device value replaces an ad value
        // with the same key, and "event" is set last so it always ends up "r".
        url_map.putAll(getDeviceParams(context));
        url_map.put("event", "r");
        return buildUri(server_url, url_map);
    }

    public static Map<String, String> buildOptRequestUrlMap(Context context, AdParameters adParams) {
        final Map<String, String> url_map = adParams.toUrlMap();
        url_map.putAll(getDeviceParams(context));
        url_map.put("event", "r");
        return url_map;
    }

    private static Map<String, String> getDeviceParams(Context context) {
        Map<String, String> deviceParams = new HashMap<String, String>();
        deviceParams.put("platform", "android");
        deviceParams.put("package", context.getPackageName());
        deviceParams.put("app_version", DeviceStat.retreiveAppVersion(context));
        deviceParams.put("carrier", DeviceStat.retreiveCarrier(context));
        deviceParams.put("os", DeviceStat.retreiveOsVersion());
        deviceParams.put("imei", DeviceStat.retreiveImei(context));
        deviceParams.put("odin", ODIN.getODIN1(context));
        deviceParams.put("mac", DeviceStat.retreiveMac(context));
        deviceParams.put("connectionType", ConnectionTypeUtil.getConnectionType(context));
        deviceParams.put("device_type", DeviceStat.retreiveDeviceType(context));
        deviceParams.put("device_model", DeviceStat.retreiveDeviceModel());
        deviceParams.put("device_manufacturer", DeviceStat.retreiveDeviceManufacturer());
        deviceParams.put("sdkname", DeviceStat.retriveSdkName());
        deviceParams.put("sdkversion", DeviceStat.retriveSdkVersion());
        deviceParams.put("mnc", DeviceStat.retreiveMNC(context));
        deviceParams.put("mcc", DeviceStat.retreiveMCC(context));
        // Fetched lazily; when getInfo returns null the dnt entry is omitted and the fetch is
        // retried on the next call.
        if (adInfo == null) {
            adInfo = new GooglePlayServices(context).getInfo();
        }
        if (adInfo != null) {
            deviceParams.put("dnt", adInfo.isLimitAdTrackingEnabled() ? "1" : "0");
        }
        deviceParams.put("device_id", getDeviceId(context));
        return deviceParams;
    }

    public static Map<String, String> getCrossPromoParams(final Context context, final AdParameters adParams) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("platform", "android");
        params.put("package", context.getPackageName());
        params.put("os", DeviceStat.retreiveOsVersion());
        params.put("connectionType", ConnectionTypeUtil.getConnectionType(context));
        params.put("carrier", DeviceStat.retreiveCarrier(context));
        params.put("app", adParams.getAppKey());
        params.put("incent", String.valueOf(adParams.isIncentive()));
        // Uses only the cached value and never fetches it, so dnt is absent until getDeviceParams
        // has cached non-null info.
        if (adInfo != null) {
            params.put("dnt", adInfo.isLimitAdTrackingEnabled() ? "1" : "0");
        }
        params.put("device_id", getDeviceId(context));
        return params;
    }

    public static String getDeviceId(Context context) {
        // Prefers the cached advertising ID and falls back to FakeDeviceId when there is no cache
        // or the ID is empty.
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getAdvertisingId())) {
            return adInfo.getAdvertisingId();
        }
        return FakeDeviceId.get(context);
    }

    public static String buildUri(String base_url, Map<String, String> map) {
        // A null map returns the base URL unchanged; null values are appended as empty strings,
        // and parameter order follows the map's iteration order.
        if (map == null) {
            return base_url;
        }
        Uri.Builder builder = Uri.parse(base_url).buildUpon();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.appendQueryParameter(entry.getKey(),
                    entry.getValue() != null ? URLEncoder.encode(entry.getValue()) : "");
        }
        return builder.build().toString();
    }

    /**
     * Gives the same result as buildOptRequestUrl: ad parameters first, then device parameters,
     * then event "r".
     */
    public static String buildUri(Context context, String base_url, AdParameters adParams) {
        final Map<String, String> url_map = adParams.toUrlMap();
        url_map.putAll(getDeviceParams(context));
        url_map.put("event", "r");
        return buildUri(base_url, url_map);
    }

    public static String buildFRequestUrl(final String baseUrl, final Ad ad) {
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        builder.appendQueryParameter("network", ad.getName());
        // Numbering is one-based and follows the list index, so empty keys leave gaps: keys "a",
        // "", "c" give reg1=a and reg3=c.
        for (int i = 0; i < ad.getKeys().size(); i++) {
            if (!TextUtils.isEmpty(ad.getKey(i)))
                builder.appendQueryParameter("reg" + (i + 1), ad.getKey(i));
        }
        return builder.build().toString();
    }

    /**
     * Produces the same network and reg entries as buildFRequestUrl, as a map instead of a URL.
     */
    public static Map<String, String> buildNetworkUrlMap(final Ad ad) {
        final Map<String, String> map = new HashMap<String, String>();

        map.put("network", ad.getName());
        for (int i = 0; i < ad.getKeys().size(); i++) {
            if (!TextUtils.isEmpty(ad.getKey(i)))
                map.put("reg" + (i + 1), ad.getKey(i));
        }
        return map;
    }
}
