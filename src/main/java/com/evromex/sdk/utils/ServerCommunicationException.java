/*
 * Carries a numeric error category, an optional sub-code and an optional cause for failures while
 * talking to the server. Each constructor chains to the three-argument one, and a missing sub-code
 * defaults to 0.
 */
package com.evromex.sdk.utils;

public class ServerCommunicationException extends Exception {

	private static final long serialVersionUID = -6673653423640195241L;

	/**
	 * The small codes 0 to 7, with MISSING_LIB listed further down, name failure categories; the
	 * constants 204 and 500 lie outside that range.
	 */
	public static final int ERROR_CODE_INTERNET = 0;
	public static final int ERROR_CODE_UNSUPPORTED_ENCODING = 1;
	public static final int ERROR_CODE_HTTP_PROTOCOL_ERROR = 2;
	public static final int ERROR_CODE_NETWORK_TIMEOUT = 3;
	public static final int ERROR_CODE_JSON_PARSE = 4;
	public static final int ERROR_CODE_AD_SDK = 5;
	public static final int ERROR_CODE_INCORRECT_MESSAGE_FORMAT = 6;

	/**
	 * Chosen so it cannot clash with the small codes.
	 */
	public static final int ERROR_CODE_UNKNOWN = Integer.MAX_VALUE;

	public static final int ERROR_NO_CONTENT = 204;
	public static final int ERROR_EMPTY_REGS = 500;
	public static final int ERROR_CODE_MISSING_LIB = 7;

	private final int errorCode;

	private final int subCode;

	public ServerCommunicationException(int errorCode) {
		// The null matches the Throwable overload, so subCode is 0 and there is no cause.
		this(errorCode, null);
	}

	public ServerCommunicationException(int errorCode, int subCode) {
		this(errorCode, subCode, null);
	}

	public ServerCommunicationException(int errorCode, Throwable inner) {
		this(errorCode, 0, inner);
	}

	public ServerCommunicationException(int errorCode, int subCode,
			Throwable inner) {
		// With a null inner, both the cause and the message stay null.
		super(inner);

		this.errorCode = errorCode;
		this.subCode = subCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getSubCode() {
		return subCode;
	}
}
