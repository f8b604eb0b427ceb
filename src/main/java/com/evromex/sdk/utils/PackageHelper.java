/*
 * Tells whether an app with the given package name is installed by asking PackageManager for its
 * package info.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageHelper {

    public static boolean isPackageExists(String packageName, Context context) {
        // A null or empty name is treated as not installed.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
