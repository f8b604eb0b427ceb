package com.evromex.sdk.utils;

import android.content.Context;

import com.evromex.sdk.ad.AdOptions;
import com.evromex.sdk.ad.AdParameters;

public abstract class AdDebugServicePermitter {
	
	public static final String IDENTIFIER_BANNER = "banner",
			IDENTIFIER_VIDEO = "video",
			IDENTIFIER_INTERSTITIAL = "interstitial",
			IDENTIFIER_NATIVE = "native",
			IDENTIFIER_PROMO = "promo",
			IDENTIFIER_RECTANGLE = "rectangle",
			IDENTIFIER_BANNER_DEBUG = "banner_debug";
	
	private static AdDebugServicePermitter permitter;

	/**
	 * @param identifier IDENTIFIER_*
	 */
	public abstract boolean shouldDebug(AdParameters adParameters, AdOptions options, String identifier);
	
	public abstract boolean isLastPermitted(String identifier);
	
	public static synchronized AdDebugServicePermitter get(Context context) {
		if (permitter == null) {
			permitter = new AdDebugServicePermitterImpl(context);
		}
		return permitter;
	}
	
}
