/*
 * Resolves SDK settings by reading an application meta-data entry first and falling back to a
 * string resource of a fixed name when that entry is null; the ad type is further limited to the
 * AdType names.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

public class StringUtils {
    public static String getAdType(Context context) {
        String ad_type = ResourceHelper.retreiveMetaData(context, "com.evromex.sdk.AD_TYPE");

        if (ad_type == null) {
            ad_type = ResourceHelper.getSafetyString("ad_type", context);
        }

        AdType adType = null;
        try {
            // A null ad_type makes toUpperCase throw, and a name outside AdType makes valueOf
            // throw; both are logged and leave adType null.
            adType = AdType.valueOf(ad_type.toUpperCase());
        } catch (Exception e) {
            D.d("AdTypeException", e.getMessage());
        }

        // Example: "Lite" matches LITE and returns "lite", while "banner" fails valueOf and
        // returns "custom".
        if (!TextUtils.isEmpty(ad_type) && adType != null) {
            ad_type = ad_type.toLowerCase();
        } else {
            ad_type = "custom";
        }
        return ad_type;
    }


    public static String getMarket(Context context) {
        String market = null;
        try {
            market = ResourceHelper.retreiveMetaData(context, "com.evromex.sdk.MARKET");
            if (market != null) {
                return market;
            }

            market = ResourceHelper.getString("market", context);
        } catch (Exception e) {
            D.d("AnalyticsException", "there is no market  in strings.xml");
            market = "default";
        }
        return market;
    }

    public static String getCampaignField(Context context) {
        String campaign = ResourceHelper.retreiveMetaData(context, "com.evromex.sdk.CAMPAIGN");

        if (campaign != null) {
            return campaign;
        }
        return ResourceHelper.getSafetyString("campaign", context);
    }

    public static String getCreatedDateField(Context context) {
        String created_date = ResourceHelper.retreiveMetaData(context, "com.evromex.sdk.CREATED_DATE");
        if (created_date != null) {
            return created_date;
        }
        return ResourceHelper.getSafetyString("created_date", context);
    }

    /**
     * Names accepted as ad types, matched case-insensitively because the input is upper-cased
     * first.
     */
    private static enum AdType {
        LITE, AGGRESSIVE, MEDIUM;
    }
}
