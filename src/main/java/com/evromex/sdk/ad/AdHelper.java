package com.evromex.sdk.ad;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The cross-promo network that the appwall loads its offers from.
 */
public class AdHelper {
	private static final String PROMO_AD = "{\"network\":\"adeco4\",\"keys\":[\"promo\"]}";

	/**
	 * Parses the constant on every call, so each caller gets a new Ad with its own failure count;
	 * editing PROMO_AD into bad JSON makes this throw.
	 */
	public static Ad getAd() throws JSONException {
		JSONObject json = new JSONObject(PROMO_AD);
		JSONArray keysArray = json.getJSONArray("keys");
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < keysArray.length(); i++) {
			keys.add(keysArray.getString(i));
		}
		return new Ad(json.getString("network"), keys);
	}
}
