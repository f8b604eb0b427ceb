package com.evromex.sdk.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * The user data (age, gender) that apps with this SDK keep in a shared file on external storage.
 */
public class FileContentProvider {
	private static final String FILE_NAME = ".evromex_user_data";

	private static File getFile() {
		// The same path for every app with this SDK, which is how they share it; reading it needs
		// storage access from the platform.
		return new File(Environment.getExternalStorageDirectory(), FILE_NAME);
	}

	/**
	 * Says only that the file is there, not that getMap can read it.
	 */
	public static boolean isFileExist() {
		return getFile().exists();
	}

	/**
	 * Returns the saved map, or null when the file can't be read.
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, String> getMap() throws ClassNotFoundException {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(getFile()));
			return (HashMap<String, String>) in.readObject();
		} catch (IOException e) {
			D.printStackTrace("FileContentProvider", e);
			return null;
		} finally {
			Close.safeClose(in);
		}
	}
}
