package com.evromex.sdk.ad;

import android.content.Context;

import com.evromex.sdk.utils.HttpsClient;
import com.evromex.sdk.utils.ServerCommunicationException;

import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain GET requests to the SDK's servers.
 */
public class ServerGateway {
	private static ServerGateway instance;
	private final Context context;

	private ServerGateway(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ServerGateway getInstance(Context context) {
		if (instance == null) {
			instance = new ServerGateway(context);
		}
		return instance;
	}

	/**
	 * Returns the body of a successful answer; any other status throws.
	 */
	public String sendGetRequest(String url, Map<String, String> headers) throws Exception {
		Request.Builder builder = new Request.Builder().url(url);
		// A null map sends no extra headers.
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				builder.addHeader(header.getKey(), header.getValue());
			}
		}
		// execute() blocks this thread until the answer arrives; a network failure throws here,
		// before the try.
		Response response = HttpsClient.getInstance(context).requestClient.newCall(builder.build()).execute();
		try {
			if (!response.isSuccessful()) {
				// Carries the HTTP status, e.g. 404 or 500, so callers can tell a refused answer
				// from a network failure.
				throw new ServerCommunicationException(ServerCommunicationException.ERROR_CODE_HTTP_PROTOCOL_ERROR, response.code());
			}
			return response.body().string();
		} finally {
			// Runs on both the throw and the return; by then the body is already read into a
			// string.
			response.close();
		}
	}
}
