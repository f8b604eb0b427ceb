/*
 * Stand-in for the Unity ads client properties: keeps the application context that the app's
 * start hands it.
 */
package com.unity3d.ads.properties;

import android.content.Context;

public class ClientProperties {
    private static Context applicationContext;

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }
}
