package com.evromex.sdk.ad;

import java.util.List;

/**
 * Options of a placement: how its ads are shown, the ads themselves, and the debug counter (dd)
 * and hours (td) that AdDebugServicePermitter checks.
 */
public class AdOptions {

	public enum ShowLogic {
		RR, SEQ, WATERFLOW, RANDOM
	}

	public enum PreloadState {
		FOREGROUND, BACKGROUND
	}

	private final ShowLogic showLogic;
	private final List<Ad> ads;
	private final int dd;
	private final int td;

	public AdOptions(ShowLogic showLogic, int refreshTime, int timeout, List<Ad> ads, int dd,
			boolean autoRefresh, boolean preload, PreloadState preloadState, boolean incentive,
			int td, double incentFactor) {
		this.showLogic = showLogic;
		// Kept as given, not copied, so changes the caller makes to the list show through getAds.
		this.ads = ads;
		this.dd = dd;
		this.td = td;
	}

	public ShowLogic getShowLogic() {
		return showLogic;
	}

	public List<Ad> getAds() {
		return ads;
	}

	public int getDd() {
		return dd;
	}

	public int getTd() {
		return td;
	}
}
