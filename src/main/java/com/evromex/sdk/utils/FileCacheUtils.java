package com.evromex.sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serializable objects in the app's files, one file a key, so they last across runs.
 */
public class FileCacheUtils {

	/**
	 * The key is the file name, so it must be a valid name; a key with a separator names a folder
	 * that isn't made here.
	 */
	private static File file(String key, Context context) {
		File dir = new File(context.getFilesDir(), "evromex_cache");
		// Its result is ignored; after the first call the folder already exists.
		dir.mkdirs();
		return new File(dir, key);
	}

	/**
	 * Shares the class lock with get, so in this process a read never sees a file half written
	 * here. The object must be wholly serializable; otherwise the error is only logged.
	 */
	public static synchronized void put(Object object, String key, Context context) {
		ObjectOutputStream out = null;
		try {
			// Opening truncates the file, so a put replaces what the key held, even if the write
			// then fails.
			out = new ObjectOutputStream(new FileOutputStream(file(key, context)));
			out.writeObject(object);
		} catch (Exception e) {
			D.printStackTrace("FileCacheUtils", e);
		} finally {
			Close.safeClose(out);
		}
	}

	/**
	 * Returns null when nothing is stored under the key or it can't be read.
	 */
	public static synchronized Object get(String key, Context context) {
		File file = file(key, context);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			D.printStackTrace("FileCacheUtils", e);
			return null;
		} finally {
			Close.safeClose(in);
		}
	}
}
