/*
 * Derives an identifier from the device's ANDROID_ID setting by hashing it with SHA-1 and encoding
 * the 20-byte digest as 40 lowercase hex characters.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;

public class ODIN {

    private static final String TAG = "ODIN";

    // Constants representing Algorithms used in String Encoding
    private static final String CHAR_SET ="iso-8859-1";
    private static final String SHA1_ALGORITHM ="SHA-1";


    public static String getODIN1(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // If ANDROID_ID is null, SHA1 hits an exception, logs it and this returns null.
        return SHA1(android_id);
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first, since the loop body runs
     * twice per byte: 0xAF gives "af" and 0x05 gives "05".
     */
    private static String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            int halfByte = (data[i] >>> 4) & 0x0F;
            int twoHalfBytes = 0;
            do {
                if ((0 <= halfByte) && (halfByte <= 9))
                    buf.append((char) ('0' + halfByte));
                else
                    buf.append((char) ('a' + (halfByte - 10)));
                halfByte = data[i] & 0x0F;
            } while (twoHalfBytes++ < 1);
        }
        return buf.toString();
    }


    private static String SHA1(String text){
        try{
            MessageDigest md;
            md = MessageDigest.getInstance(SHA1_ALGORITHM);
            // ISO-8859-1 gives one byte per character, so text.length() covers the whole encoded
            // array.
            md.update(text.getBytes(CHAR_SET), 0, text.length());
            byte[] sha1hash = md.digest();
            return convertToHex(sha1hash);
        }catch (Exception ex) {
            Log.i(TAG, "Error generating generating SHA-1: ", ex);
        }
        return null;
    }
}
