package com.evromex.sdk.utils;

import android.content.Context;

import com.evromex.sdk.ad.Ad;
import com.evromex.sdk.ad.AdParameters;
import com.evromex.sdk.ad.AdParametersBuilder;

import java.util.HashMap;
import java.util.Map;

public class AppwallAnalyticsHelper {
	private static AppwallAnalyticsHelper instance;

	/**
	 * Use this method to get single instance of AppwallAnalyticsHelper
	 *
	 * @return single instance of AppwallAnalyticsHelper
	 */
	public static synchronized AppwallAnalyticsHelper get() {
		if (instance == null) {
			instance = new AppwallAnalyticsHelper();
		}
		return instance;
	}

	public AdParameters fetchAdParameters(Context ctx, String format, boolean isMonetized) {
		return AdParametersBuilder.createTypicalBuilder(ctx, format).setIncentive(isMonetized).build();
	}

	public Map<String, String> constructParamsAppWall(Context ctx, Ad ad, boolean isMonetized) {
		return constructParams("crosspormo", "or_game", ctx, ad, isMonetized);
	}

	public Map<String, String> constructParams(String requestType, String format, Context ctx, Ad ad, boolean isMonetized) {
		Map<String, String> params = new HashMap<String, String>();
		AdParameters adParams = fetchAdParameters(ctx, format, isMonetized);
		params.putAll(adParams.toMap());
		if (ad != null) {
			AnalyticsUtils.addRegParams(params, ad, requestType);
		} else {
			params.put("request_type", requestType);
			params.put("network", "adeco4");
			params.put("reg1", "promo");
		}
		return params;
	}

}
