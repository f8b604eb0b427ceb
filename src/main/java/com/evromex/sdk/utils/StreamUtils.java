package com.evromex.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

	/** Reads the whole stream as UTF-8; the caller closes it. */
	public static String streamToString(InputStream stream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = stream.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		// Decoding once at the end keeps a multibyte character whole even when it is split across
		// two 8192-byte reads.
		return out.toString("UTF-8");
	}
}
