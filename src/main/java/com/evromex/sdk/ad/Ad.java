package com.evromex.sdk.ad;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One ad network with its keys (reg1, reg2, ...). An ad whose requests failed
 * MAX_FAILED_REQUESTS times is blocked, and the adapters skip it.
 */
public class Ad implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final int MAX_FAILED_REQUESTS = 3;

	private final String name;
	private final List<String> keys;
	private int failedRequests;

	public Ad(String name, List<String> keys) {
		this.name = name;
		// A copy, so later changes to the caller's list don't reach this ad; getKeys hands out
		// this copy itself, not a further one.
		this.keys = new ArrayList<String>(keys);
	}

	public String getName() {
		return name;
	}

	public List<String> getKeys() {
		return keys;
	}

	public String getKey(int index) {
		return keys.get(index);
	}

	public boolean isAdBlocked() {
		// With MAX_FAILED_REQUESTS at 3, the third failure blocks the ad, and nothing in this
		// class lowers the count again.
		return failedRequests >= MAX_FAILED_REQUESTS;
	}

	public void addFailedRequest() {
		failedRequests++;
	}

	public boolean equalsByNameAndKey(Ad other) {
		// Key order counts and failedRequests is ignored; a null name on this ad throws.
		return other != null && name.equals(other.name) && keys.equals(other.keys);
	}

	@Override
	public String toString() {
		return name + keys;
	}
}
