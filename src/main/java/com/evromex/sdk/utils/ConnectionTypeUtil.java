package com.evromex.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionTypeUtil {

	/**
	 * "wifi", "mobile", another network's type name in lower case, or "none".
	 */
	public static String getConnectionType(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return "none";
			}
			return info.getTypeName().toLowerCase();
		} catch (Throwable e) {
			return "none";
		}
	}
}
