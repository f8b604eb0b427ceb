/*
 * Static accessors for one private SharedPreferences file holding the install-offer package name,
 * the previous promo title, two WebView user agents, a saved birthday time and banner HTML.
 * initSharedReferences must be called before any getter or setter, because they all use the static
 * sPref without a null check. Each setter writes one key and saves it with commit, which writes
 * synchronously before returning.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesFile {
	
	private static final String APP_SHARED_PREFS = "SharedPreferencesFile"; 

	private static SharedPreferences sPref;

	private static final String PACKAGE_NAME_INSTALL_OFFER = "package_name_install_offer";
	private static final String PREV_PROMO_TITLE = "prev_promo_title"; 
	private static final String WEB_VIEW_USER_AGENT = "web_view_user_agent";
	private static final String WEB_VIEW_USER_AGENT_CLICK = "web_view_user_agent_click";
	private static final String BIRTHDAY_SAVED_DATE = "birthday_saved_date";
	private static final String BANNER_HTML_SAVE = "banner_html";

	public static void initSharedReferences(Context context) {
		if (sPref == null) {
			// Only the first call opens the file, using the application context; later calls do
			// nothing.
			sPref = context.getApplicationContext().getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		}
	}
	
	public static String getPackageNameInstallOffer() {
		// Returns "" when unset; the user-agent and banner getters return null instead, and
		// getBirgthday returns 0.
		return sPref.getString(PACKAGE_NAME_INSTALL_OFFER, "");
	}

	public static void setPackageNameInstallOffer(String packageName) {
		SharedPreferences.Editor editor = sPref.edit();
		editor.putString(PACKAGE_NAME_INSTALL_OFFER, packageName);
		// The boolean result of commit is not read.
		editor.commit();
	}

	public static String getPrevPromoTitle() {
		return sPref.getString(PREV_PROMO_TITLE, "");
	}

	public static void setPrevPromoTitle(String title) {
		SharedPreferences.Editor e = sPref.edit();
		e.putString(PREV_PROMO_TITLE, title);

		e.commit();

	}

	public static String getUserAgent() {
		return sPref.getString(WEB_VIEW_USER_AGENT, null);
	}

	public static void setUserAgent(String userAgent) {
		SharedPreferences.Editor editor = sPref.edit();
		editor.putString(WEB_VIEW_USER_AGENT, userAgent);
		editor.commit();
	}

	public static String getUserAgentClick() {
		return sPref.getString(WEB_VIEW_USER_AGENT_CLICK, null);
	}

	public static void setUserAgentClick(String userAgentClick) {
		SharedPreferences.Editor editor = sPref.edit();
		editor.putString(WEB_VIEW_USER_AGENT_CLICK, userAgentClick);
		editor.commit();
	}

	public static long getBirgthday() {
		return sPref.getLong(BIRTHDAY_SAVED_DATE, 0);
	}

	public static void setBirgthday(long time) {
		SharedPreferences.Editor editor = sPref.edit();
		editor.putLong(BIRTHDAY_SAVED_DATE, time);
		editor.commit();
	}

	public static String getBannerHtml() {
		return sPref.getString(BANNER_HTML_SAVE, null);
	}

	public static void setBannerHtml(String bannerHtml) {
		SharedPreferences.Editor editor = sPref.edit();
		editor.putString(BANNER_HTML_SAVE, bannerHtml);
		editor.commit();
	}
}
