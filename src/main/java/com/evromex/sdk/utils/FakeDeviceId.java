package com.evromex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random device id, made once and kept, for when no advertising id is known.
 */
public class FakeDeviceId {

	/**
	 * Synchronized so that two first calls in one process can't each make and store a different
	 * id.
	 */
	public static synchronized String get(Context context) {
		SharedPreferences sp = context.getSharedPreferences("com.evromex.sdk.FakeDeviceId", Context.MODE_PRIVATE);
		String id = sp.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes before returning, so the id is on disk before anyone uses it.
			sp.edit().putString("device_id", id).commit();
		}
		return id;
	}
}
