package com.evromex.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DeviceStat {
	
	private static Map<String, String> deviceParams;
	
	public synchronized static Map<String, String> getDeviceParams(Context ctx) {
		if ( deviceParams == null ) {
			Map<String, String> params = new HashMap<String, String>();

			params.put("platform", "android");
			params.put("package", ctx.getPackageName());

			try {
				Resources resources = ctx.getResources();
				DisplayMetrics displayMetrics = resources.getDisplayMetrics();
				params.put("density", String.valueOf(displayMetrics.density));
				
				WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					Point point = new Point();
					display.getRealSize(point);
					if (point.x < point.y) {
						params.put("screen_width", Integer.toString(point.x));
						params.put("screen_height", Integer.toString(point.y));
					} else {
						params.put("screen_width", Integer.toString(point.y));
						params.put("screen_height", Integer.toString(point.x));
					}
				} else {
					int width = displayMetrics.widthPixels;
					int height = displayMetrics.heightPixels;
					if (width < height) {
						params.put("screen_width", Integer.toString(width));
						params.put("screen_height", Integer.toString(height));
					} else {
						params.put("screen_width", Integer.toString(height));
						params.put("screen_height", Integer.toString(width));
					}
				}
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					Point point = new Point();
					display.getSize(point);
					params.put("app_width", Integer.toString(point.x));
					params.put("app_height", Integer.toString(point.y));
				} else {
					int width = displayMetrics.widthPixels;
					int height = displayMetrics.heightPixels;
					params.put("app_width", Integer.toString(width));
					params.put("app_height", Integer.toString(height));
				}
			} catch (Throwable e) {
			}
			// screen_width, screen_height, density, app_width, app_height
			params.put("app_version", retreiveAppVersion(ctx));

			params.put("carrier", retreiveCarrier(ctx));
			params.put("os", retreiveOsVersion());
			params.put("imei", retreiveImei(ctx));
			params.put("odin", ODIN.getODIN1(ctx));
			params.put("mac", retreiveMac(ctx));

			params.put("sdkname", retriveSdkName());
			params.put("sdkversion", retriveSdkVersion());

			params.put("connectionType", ConnectionTypeUtil.getConnectionType(ctx));
			params.put("mnc", retreiveMNC(ctx));
			params.put("mcc", retreiveMCC(ctx));
			
			params.put("device_manufacturer", retreiveDeviceManufacturer());
			params.put("device_model", retreiveDeviceModel());
			
			deviceParams = Collections.unmodifiableMap(params);
		}
		
		return deviceParams;
	}
	
	public static String retreiveCarrier(Context ctx) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			return telephonyManager.getNetworkOperatorName();
		} catch (Throwable e) {
			return null;
		}
	}
	
	public static String retreiveAppVersion(Context ctx) {
		String version = null;
		try {
			version = ctx.getString(ResourceHelper.getResource("app_version", "string", ctx));
		} catch (Exception e) {
			D.d("AnalyticsException", "there is no app version in strings.xml");
			try {
				PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
				version = info.versionName;
			} catch (PackageManager.NameNotFoundException e1) {
			}
		}
		return version;
	}
	
	public static String retreiveOsVersion() {
		return Integer.toString(android.os.Build.VERSION.SDK_INT);
	}
	
	public static String retreiveImei(Context ctx) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			return telephonyManager.getDeviceId();
		} catch (Throwable e) {
			return null;
		}
	}
	
	public static String retreiveMac(Context ctx) {
		try {
			WifiManager manager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = manager.getConnectionInfo();
			return info.getMacAddress();
		} catch (Throwable e) {
			return null;
		}
	}
	
	public static boolean isTablet(Context ctx) {
		return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	public static String retreiveDeviceType(Context ctx) {
		return (isTablet(ctx)) ? "tablet" : "phone";
	}

	public static String retreiveDeviceModel()
	{
		return Build.MODEL;
	}

	public static String retreiveDeviceManufacturer()
	{
		return Build.MANUFACTURER;
	}
	
	public static String retreiveMNC(Context ctx) {
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	        String networkOperator = tm.getNetworkOperator();
			if (networkOperator != null && networkOperator.length() > 4)
				return networkOperator.substring(3);
		} catch (Exception e) {
			D.e("DeviceStat", Log.getStackTraceString(e));
		}
		return "";
	}
	
	public static String retreiveMCC(Context ctx) {
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	        String networkOperator = tm.getNetworkOperator();
			if (networkOperator != null && networkOperator.length() > 0)
	        	return networkOperator.substring(0,3);
		} catch (Exception e) {
			D.e("DeviceStat", Log.getStackTraceString(e));
		}
		return "";
	}
	
	public static String retriveSdkName() {
		return "com.evromex.sdk";
	}

	public static String retriveSdkVersion() {
		return VerisonClass.VERSION_NAME;
	}
}
