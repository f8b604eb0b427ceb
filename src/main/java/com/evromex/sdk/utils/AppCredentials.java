package com.evromex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class AppCredentials {
	private static final String TAG = "AppCredentials";
	public static final String SP_CREDENTIALS = "credentials_preferences";

	public static String getPub(Context ctx) {
		SharedPreferences credentialPreferences = ctx.getSharedPreferences(SP_CREDENTIALS,
				Context.MODE_PRIVATE);
		String pub = credentialPreferences.getString("pub", "");
		if (TextUtils.isEmpty(pub)) {
			pub = ResourceHelper.retreiveMetaData(ctx, "com.evromex.sdk.PUBLISHER_ID");
			if (pub == null) {
				D.d(TAG, "com.evromex.sdk.PUBLISHER_ID value must be set in manifest!");
				pub = "default";
			}
		}
		return pub;
	}

	public static String getAff(Context ctx) {
		SharedPreferences credentialPreferences = ctx.getSharedPreferences(SP_CREDENTIALS,
				Context.MODE_PRIVATE);
		String aff = credentialPreferences.getString("aff", "");
		if (TextUtils.isEmpty(aff)) {
			aff = ResourceHelper.retreiveMetaData(ctx, "com.evromex.sdk.AFFILIATE_ID");
			if (aff == null) {
				D.d(TAG, "com.evromex.sdk.AFFILIATE_ID value must be set in manifest!");
				aff = "default";
			}
		}
		return aff;
	}

	public static void putAff(Context ctx, String aff) {
		ctx.getSharedPreferences(SP_CREDENTIALS, Context.MODE_PRIVATE).edit().putString("aff", aff).apply();
	}

	public static void putPub(Context ctx, String pub) {
		ctx.getSharedPreferences(SP_CREDENTIALS, Context.MODE_PRIVATE).edit().putString("pub", pub).apply();
	}

}
