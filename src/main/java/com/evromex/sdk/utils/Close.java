package com.evromex.sdk.utils;

import java.io.Closeable;

public class Close {

	/** Closes quietly; null is allowed. */
	public static void safeClose(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (Exception e) {
			D.printStackTrace("Close", e);
		}
	}
}
