package com.evromex.sdk.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising id from Google Play services.
 */
public class GooglePlayServices {
	private final Context context;

	public GooglePlayServices(Context context) {
		this.context = context;
	}

	/**
	 * Returns null when Google Play services can't tell it (not installed, or on the main thread).
	 */
	public AdInfo getInfo() {
		try {
			// Blocks on a call into Play services, so run it on a background thread.
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
			return new AdInfo(info.getId(), info.isLimitAdTrackingEnabled());
		} catch (Throwable e) {
			D.printStackTrace("GooglePlayServices", e);
			return null;
		}
	}
}
