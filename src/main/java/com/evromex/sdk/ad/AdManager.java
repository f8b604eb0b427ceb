package com.evromex.sdk.ad;

import android.content.Context;

import com.evromex.sdk.utils.UrlBuilder;

/**
 * Loads ads from the ad host. hardcodeUrlJSON (set through D) replaces the cross-promo route.
 */
public class AdManager {
	public static String hardcodeUrl;
	public static String hardcodeUrlJSON;

	private static final String CROSS_PROMO_ROUTE = "/ad/1.0/crosspromo.json";

	private static AdManager instance;
	private final Context context;

	private AdManager(Context context) {
		// Only the application context is kept, so the process-wide instance holds no activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * The first caller's context decides; later contexts are ignored.
	 */
	public static synchronized AdManager get(Context context) {
		if (instance == null) {
			instance = new AdManager(context);
		}
		return instance;
	}

	/**
	 * Asks the ad host for the cross-promo offers JSON; blocks, so call it off the main thread.
	 */
	public String loadCrossPromoSync(AdParameters parameters) throws Exception {
		// A non-null hardcodeUrlJSON is the whole base URL, route included; the query parameters
		// are added to whichever base is chosen.
		String base = hardcodeUrlJSON != null ? hardcodeUrlJSON : "http://" + AdServerChooser.getHost() + CROSS_PROMO_ROUTE;
		return ServerGateway.getInstance(context).sendGetRequest(
				UrlBuilder.buildUri(base, UrlBuilder.getCrossPromoParams(context, parameters)), null);
	}
}
