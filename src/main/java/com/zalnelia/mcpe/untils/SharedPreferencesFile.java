/*
 * Lazily opens one private SharedPreferences file, named by APP_SHARED_PREFS, and keeps it in a
 * static field.
 */
package com.zalnelia.mcpe.untils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesFile {

    private static SharedPreferences sPref;
    private final static String APP_SHARED_PREFS = "SharedPreferencesFile";

    public static void initSharedReferences(Context context) {
        // Later calls keep the first instance, whatever context they pass.
        if (sPref == null) sPref = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
    }

}
