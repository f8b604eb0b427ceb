/*
 * Receives package broadcasts. For an added or changed package it takes the name from the intent
 * data, looks up its ApplicationInfo and, for a non-system app, checks the name against
 * CrossreferActivity.packageNames. Any other action is ignored.
 */
package com.zalnelia.mcpe.receivers;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zalnelia.mcpe.activitys.CrossreferActivity;

import java.util.List;

public class AppInstallingReceiver extends BroadcastReceiver {

    public static final String APP_PERMISSIONS_NOTIFICATION = "android.intent.APP_PERMISSIONS_NOTIFICATION";
    public static final String NEW_APP_INSTALLED = "android.intent.action.NEW_APP_INSTALLED";

    private List<Integer> perms;
    private String shareResultText;
    private static String packageName;
    private static NotificationManager mNotificationManager;

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) ||
                intent.getAction().equals(Intent.ACTION_PACKAGE_CHANGED)) {
            try {
                // The data string has the form "package:<name>". Splitting on ":" and taking index
                // 1 leaves the name, e.g. "package:com.example.app" gives "com.example.app".
                packageName = intent.getDataString().split(":", -1)[1];

                // Throws NameNotFoundException if the package is no longer present. The exception
                // is caught and printed below.
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
                if (!isSystemPackage(info)) {
                    if (CrossreferActivity.packageNames.contains(packageName)) {

                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }

    }




    /**
     * True when the FLAG_SYSTEM bit is set in the app's flags.
     */
    public static boolean isSystemPackage(ApplicationInfo appInfo) {
        return (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}
