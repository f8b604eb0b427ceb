package com.evromex.sdk.utils;

import android.content.Context;

import com.evromex.sdk.ad.Ad;
import com.evromex.sdk.ad.tracking.Track;

import java.util.Map;

public class AnalyticsUtils {
	public static void addRegParams(Map<String, String> params, Ad ad, String requestType) {
		if (ad != null && params != null) {
			params.put("network", ad.getName());
			params.put("request_type", requestType);
			int index = 1;
			for (String key : ad.getKeys()) {
				params.put("reg" + index, key);
				index++;
			}
		}
	}
	
	public static void sendImpression(Map<String, String> params, Context ctx) {
		D.d("AnalyticsUtils", "sendImpression()");
		Track.get(ctx).sendEvent(Track.EventType.IMPRESSION, params);
	}

	public static void sendClick(Map<String, String> params, Context ctx) {
		D.d("AnalyticsUtils", "sendClick()");
		Track.get(ctx).prepareInstallEvent(params);
		Track.get(ctx).sendEvent(Track.EventType.CLICK, params);
	}
}
