package com.evromex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.evromex.sdk.ad.AdOptions;
import com.evromex.sdk.ad.AdParameters;
import com.evromex.sdk.ad.AdServerChooser;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AdDebugServicePermitterImpl extends AdDebugServicePermitter {

	private final static String PREFERENCE_NAME = "com.adeco.adsdk.app.ivhas.PREFERENCE_NAME";
	
	private final Context context;
	private final SharedPreferences prefs;
	
	public AdDebugServicePermitterImpl(Context context) {
		this.context = context;
		this.prefs = this.context.getSharedPreferences("DebugServicePermitterImpl", Context.MODE_PRIVATE);
	}

	@Override
	public boolean shouldDebug(AdParameters adParameters,
			AdOptions options, String identifier) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		boolean p = sp.getBoolean("p", false);
		if (p) {
			return true;
		}
		boolean permitted = true;
		
		if (options.getDd() != 0 && !sp.getBoolean("ddpermitted", false)) {
			// send request
			InputStream stream = null;
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("aff", adParameters.getAffId());
				params.put("app", adParameters.getAppKey());
				params.put("package_name", context.getPackageName());
				params.put("pub", adParameters.getPublisherId());
				params.put("market", adParameters.getMarket());
				params.put("device_id", Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID));
				
				String url = UrlBuilder.buildUri("https://dd." + AdServerChooser.getDefaultHost() + ":2000/dd/counter", params);
				D.d("DebugPermitter", "url = " + url);
				stream = new URL(url).openStream();
				JSONObject json = new JSONObject(StreamUtils.streamToString(stream));
				D.d("DebugPermitter", "json = " + (json != null));
				int value = json.getInt("d");
				if (options.getDd() < value) {
					sp.edit().putBoolean("ddpermitted", true).commit();
				} else {
					permitted = false;
				}
			} catch (JSONException e) {
				D.d("DebugPermitter", "JSONException");
				permitted = false;
			} catch (MalformedURLException e) {
				D.d("DebugPermitter", "MalformedURLException");
				permitted = false;
			} catch (IOException e) {
				D.d("DebugPermitter", "IOException");
				permitted = false;
			} finally {
				Close.safeClose(stream);
			}
		}
		
		boolean shouldDebug = false;
		
		long launchTime = sp.getLong("time", 0);
		
		if (options.getTd() != 0 && permitted) {
			// check time
			if (launchTime == 0) {
				sp.edit().putLong("time", System.currentTimeMillis()).commit();
			} else if (launchTime != 0) {
				if (((System.currentTimeMillis() - launchTime) / 1000.0 / 3600.0) > options.getTd()) {
					shouldDebug = true;
				}
			}
		} else {
			shouldDebug = permitted;
		}
		
		prefs.edit().putBoolean(identifier, shouldDebug).commit();
		
		D.d("DebugPermitter", "shouldDebug = " + shouldDebug);
		
		return shouldDebug;
	}

	@Override
	public boolean isLastPermitted(String identifier) {
		return prefs.getBoolean(identifier, false);
	}

}
