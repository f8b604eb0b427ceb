/*
 * Turns an offer-wall JSON response into an AppwallActivity.JsonHolder with an optional title and
 * a list of AppwallItem entries. Each element of the "campaings" array becomes one item, filled
 * from string, number and URL-list fields, with coins computed only when virtual currency is on,
 * and items whose package is already installed are left out. A bad campaign is logged and skipped;
 * if the whole document fails to parse or lacks the array, the holder comes back with an empty
 * item list.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evromex.sdk.ad.Ad;
import com.evromex.sdk.models.AppwallItem;
import com.evromex.sdk.ui.AppwallActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferWallUtils {

	/**
	 * Fallback titles; one is picked at random for each campaign whose title is missing or empty.
	 */
	private static String[] promoTexts = new String[] { "App Of The Day!", "App Of The Day 100% Free!", "Best Free Applications Here", "Install App Of The Day!" };

	public static AppwallActivity.JsonHolder getAppWallList (String json, Ad ad, Context context, boolean hasVirtualCurency, double rate) {
		List<AppwallItem> items = new ArrayList<AppwallItem>();
		AppwallActivity.JsonHolder holder = new AppwallActivity.JsonHolder();
		try {
			JSONObject jsonObject = new JSONObject(json);

			// The global options are optional: without them the title stays empty.
			JSONObject globalOption = jsonObject.optJSONObject("global_opt");
			if (globalOption != null) {
				String title = getString(globalOption, "title");
				holder.setTitle(title);
			}
			JSONArray campaignsArray = jsonObject.getJSONArray("campaings");
			for (int i = 0; i < campaignsArray.length(); i++) {
				// Per-campaign try: a malformed entry, such as a non-numeric payout, drops only
				// that campaign.
				try {
					JSONObject campaign = campaignsArray.getJSONObject(i);

					AppwallItem item = new AppwallItem();
					if (ad != null) {
						item.setAd(ad);
					}
					String title = getString(campaign, "title");
					if (TextUtils.isEmpty(title)) {
						Random r = new Random();
						int index = r.nextInt(promoTexts.length);
						title = promoTexts[index];
					}
					item.setTitle(title);
					item.setIcon(getString(campaign,  "icon"));
					item.setLink(getString(campaign,  "link"));
					item.setPackageName(getString(campaign, "packagename"));
					item.setDescription(getString(campaign,"task_description"));
					item.setTaskType(getString(campaign, "task_type"));
					item.setTaskDescription(getString(campaign,"task_description"));
					item.setType(getString(campaign, "type"));
					item.setPayout(getDouble(campaign, "payout"));

					if (hasVirtualCurency) {
						// Rate times the server's coins, divided by 10 and truncated, with a floor
						// of 1: rate 2.0 and 35 coins gives 7, while rate 1.0 and 5 coins gives
						// 0.5, truncated to 0, so 1 is stored.
						int coins = (int)(rate*getInt(campaign, "coins")/10);
						item.setCoins(coins == 0 ? 1 : coins);
					}

					// Only non-empty URLs are kept; without the key, no click list is set on the
					// item.
					if (campaign.has("clicks")) {
						List<String> clicks = new ArrayList<String>();
						JSONArray clicksArray = campaign.getJSONArray("clicks");
						for (int j = 0; j < clicksArray.length(); j++) {
							String clickUrl = clicksArray.getString(j);
							if (!TextUtils.isEmpty(clickUrl)) {
								clicks.add(clickUrl);
							}
						}
						item.setClicks(clicks);
					}

					if (campaign.has("tracking_pixel")) {
						List<String> pixels = new ArrayList<String>();
						JSONArray pixelsArray = campaign.getJSONArray("tracking_pixel");
						for (int j = 0; j < pixelsArray.length(); j++) {
							String url = pixelsArray.getString(j);
							if (!TextUtils.isEmpty(url)) {
								pixels.add(url);
							}
						}
						item.setTrackingPixels(pixels);
					}

					String packageName = item.getPackageName();
					try {
						// An item with an empty package name counts as not installed and is kept.
						if (!PackageHelper.isPackageExists(packageName, context)) {
							items.add(item);
							D.d("AppWall", "item - " + item);
						}
					} catch (Exception e) {
						D.printStackTrace("OfferWallUtils", e);
					}
				} catch (Exception e) {
					D.printStackTrace("OfferWallUtils", e);
				}
			}

		} catch (Exception e) {
			D.printStackTrace("OfferWallUtils", e);
		}

		holder.setAppwallItems(items);
		return holder;
	}

	/**
	 * A missing field gives "", otherwise the value's string form, so numbers arrive as text.
	 */
	private static String getString(final JSONObject campaign, String field) throws JSONException {
		if (!campaign.has(field))
			return "";
		Object str = campaign.get(field);
		return str == null ? "" : str.toString();
	}

	/**
	 * A missing field gives 0; a value that does not parse as a number throws
	 * NumberFormatException, which drops the campaign in getAppWallList.
	 */
	private static double getDouble(final JSONObject campaign, String field) throws JSONException {
		if (!campaign.has(field))
			return 0;
		Object value = campaign.get(field);
		return value == null ? 0 : Double.valueOf(value.toString());
	}

	/**
	 * Works like getDouble but with Integer.valueOf, so a fractional value such as "2.5" also
	 * throws.
	 */
	private static int getInt(final JSONObject campaign, String field) throws JSONException {
		if (!campaign.has(field))
			return 0;
		Object value = campaign.get(field);
		return value == null ? 0 : Integer.valueOf(value.toString());
	}

}
