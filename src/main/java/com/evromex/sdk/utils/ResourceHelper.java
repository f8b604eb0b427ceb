/*
 * Looks up app resources by name at runtime (strings, integers, drawables, raw files) through
 * getIdentifier in the app's own package, and builds pressed and normal button drawables from
 * them. It also reads user data, preferring a map from FileContentProvider and falling back to
 * SharedPreferences, and reads named values from the application's manifest meta-data.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;

import com.evromex.sdk.ad.AdParameters;
import com.evromex.sdk.ui.views.RoundedRectDrawable;

import java.io.InputStream;
import java.util.HashMap;

public class ResourceHelper {

    /**
     * Throws Resources.NotFoundException when key has no string resource, since getIdentifier then
     * yields 0.
     */
    public static String getString(String key, Context context) {
        return context.getResources().getString(getResource(key, "string", context));
    }
    
    /**
     * Same lookup, but any failure yields "".
     */
    public static String getSafetyString(String key, Context context) {
    	try {
    		return getString(key, context);
    	} catch (Exception e) {
    		return "";
    	}
    }
    
    /**
     * The provider map is used only when the file exists and the map is non-null; a
     * ClassNotFoundException is logged and falls through to the "user_data" preferences, whose
     * defaults are age "0" and gender UNKNOWN.
     */
    public static HashMap<String, String> getUserData(Context context) {
    	if (FileContentProvider.isFileExist()) {
    		try {
    			HashMap<String, String> hm = FileContentProvider.getMap();
    			if (hm != null) {
    				return hm;
    			}
			} catch (ClassNotFoundException e) {
				D.printStackTrace("getUserData", e);
			}
    		
    	}

    	SharedPreferences sp = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        HashMap<String, String> userData = new HashMap<String, String>();
        userData.put("age", sp.getString("age", "0"));
        userData.put("gender", sp.getString("gender", AdParameters.Gender.UNKNOWN.name()));
        return userData;
    }
    
    public static int getInt(String key, Context context) {
        return context.getResources().getInteger(getResource(key, "integer", context));
    }

    /**
     * Returns 0 when no resource in this app's package matches both key and type.
     */
    public static int getResource(String key, String type, Context context) {
        return context.getResources().getIdentifier(key, type,    context.getPackageName());
    }


    /**
     * Reads a classpath resource under a fixed package path; getResourceAsStream gives null when
     * it is absent.
     */
    public static InputStream openJarInputStream(String name) {
        return ResourceHelper.class.getResourceAsStream("/com/adeco/adsdk/searchbox/res/" + name);
    }


    public static InputStream openJarInputStreamFromRaw(Context context, String name) {
        return context.getResources().openRawResource(getRawFromResources(name, context));
    }

    public static Drawable getButtonDrawable(Context context,String normalDrawableKey, String pressedDrawableKey) {


        // The pressed state is added first because StateListDrawable uses the first entry whose
        // states match, and a pressed button also matches the plain enabled entry.
        StateListDrawable res = new StateListDrawable();
        res.addState(
            new int[]{
                android.R.attr.state_enabled,
                android.R.attr.state_pressed
            },
            getDrawableFromResources(pressedDrawableKey, context)
        );
        res.addState(
            new int[]{
                android.R.attr.state_enabled
            },
            getDrawableFromResources(normalDrawableKey, context)
        );


        return res;
    }

    /**
     * Same conversion as MeasurmentUtils.dip2pixel but for a float: 2.5 dp at density 2.0 gives 5
     * px.
     */
    public static int px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static Drawable getDrawableFromResources(String key, Context context) {
        Resources resources = context.getResources();
    	// Context.getDrawable is used from Lollipop on; older releases use Resources.getDrawable.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return context.getDrawable(getResource(key, "drawable", context));
    	return resources.getDrawable(getResource(key, "drawable", context));
    }
    
    public static Drawable getPanelButton(Context context){
    	StateListDrawable res = new StateListDrawable();
    	// Both states take the same 9 dp value in pixels; only the colour differs, light grey when
    	// pressed and white otherwise.
    	float roundPx = MeasurmentUtils.dip2pixel(9, context);
    	res.addState(
	            new int[]{
	                android.R.attr.state_enabled,
	                android.R.attr.state_pressed
	            },
	            new RoundedRectDrawable(Color.parseColor("#EAE5E5"), 0, roundPx)
	        );
    	res.addState(
	            new int[]{
	                android.R.attr.state_enabled
	            },
	            new RoundedRectDrawable(Color.WHITE, 0, roundPx)
	        );
		return res;
    }

    public static int getRawFromResources(String key, Context context) {
        return getResource(key, "raw", context);
    }
    
    /**
     * Returns the meta-data value as text, so an integer 42 comes back as "42", or returns null
     * with a log message when the package, the meta-data bundle, the key or its value is missing.
     */
    public static String retreiveMetaData(Context context, String meta) {
    	 ApplicationInfo info;
 		try {

 			info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

 			if (info == null) {
 				// This NullPointerException is not caught here and reaches the caller.
 				throw new NullPointerException("info is null");
 			}
 		} catch (PackageManager.NameNotFoundException e) {
 			D.d("ResourceHelper", "Application meta-data is missing. Please add " + meta + " to meta-data.");
 			return null;
 		}
 		
 		if(info.metaData == null) {
 			D.d("ResourceHelper", "Application meta-data is missing. Please add " + meta + " to meta-data.");
 			return null;
 		}
 		
 		if (!info.metaData.containsKey(meta)) {
			D.d("ResourceHelper", "Application meta-data is missing. Please add " + meta + " to meta-data.");
			return null;
		}
 
 		Object object = info.metaData.get(meta);
 
 		if (object == null) {
 			D.d("ResourceHelper", "Check " + meta + " in meta-data!");
 			return null;
 		}
 
 		return object.toString();
    }
}
