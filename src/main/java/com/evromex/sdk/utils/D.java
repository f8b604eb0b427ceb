package com.evromex.sdk.utils;

import android.app.Activity;
import android.util.Log;

import com.evromex.sdk.ad.AdManager;

import java.math.BigInteger;
import java.security.MessageDigest;

public class D {
    private static boolean isDebug;

    private static final String HASH = "3cfd26c53d229c06244b6d20909a3f5a";

    public static void setDebug(boolean flag, String str) {
        if (str != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(str.getBytes());
                byte[] messageDigest = digest.digest();
                BigInteger number = new BigInteger(1, messageDigest);
                String md5 = number.toString(16);

                while (md5.length() < 32) {
                    md5 = "0" + md5;
                }
                if (HASH.equals(md5)) {
                    isDebug = flag;
                }
            } catch (Throwable e) {
                w("D", e.getMessage());
            }
        }
    }

    public static void setForceDebug(String str, Activity a) {
        // debug will activate only with the secret password
        if (str != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(str.getBytes());
                byte[] messageDigest = digest.digest();
                BigInteger number = new BigInteger(1, messageDigest);
                String md5 = number.toString(16);

                while (md5.length() < 32) {
                    md5 = "0" + md5;
                }
                if (HASH.equals(md5)) {
                    isDebug = true;
                }
            } catch (Throwable e) {
                w("D", e.getMessage());
            }
        }
    }

    public static void setHardcodeUrl(String url) {
        AdManager.hardcodeUrl = url;
    }

    public static void setHardcodeUrlJSON(String url) {
        AdManager.hardcodeUrlJSON = url;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void d(String tag, String message) {
        if (isDebug)
            Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        if (isDebug)
            Log.e(tag, message);
    }

    public static void e(String tag, Object... message) {
        if (isDebug) {
            StringBuilder builder = new StringBuilder();
            for (Object o : message) {
                builder.append(o.toString() + " ");
            }
            Log.e(tag, builder.toString().trim());
        }
    }

    public static void w(String tag, String message) {
        if (isDebug)
            Log.w(tag, message);
    }

    public static void w(String tag, String message, Throwable trace) {
        if (isDebug)
            Log.w(tag, message + "\n" + Log.getStackTraceString(trace));
    }

    public static void printStackTrace(String tag, Throwable t) {
        try {
            e(tag, Log.getStackTraceString(t));
        } catch (Exception e) {
            // Swallowing exception here because we only want this fail silently
        }
    }

    public static void printStackTrace(String tag) {
        Throwable t = new Throwable();
        try {
            d(tag, Log.getStackTraceString(t));
        } catch (Exception e) {
            // Swallowing exception here because we only want this fail silently
        }
    }

    public static void printSplitNewLine(String tag, String msg) {
        if (!D.isDebug())
            return;
        int lastIndexNewLine = 0;
        int index = 0;
        while ( (index = msg.indexOf("\n", lastIndexNewLine + 1)) > 0 )  {
            d(tag, msg.substring(lastIndexNewLine, index));
            lastIndexNewLine = index;
        }
        d(tag, msg.substring(lastIndexNewLine));
    }

    public static void printSplit100Chars(String tag, String msg) {
        if (!D.isDebug())
            return;
        int segments = (msg.length() + 99) / 100;
        for (int i = 0; i < segments; i++) {
            int start = i * 100;
            int to = Math.min((i + 1) * 100, msg.length());
            d(tag, msg.substring(start, to));
        }
    }

    public static void DebugLog(String tag, String message) {
        Log.d(tag, message);
    }
}
