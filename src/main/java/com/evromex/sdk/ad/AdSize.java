package com.evromex.sdk.ad;

import java.io.Serializable;

/**
 * Width and height of an ad, in dp.
 */
public class AdSize implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final AdSize SMART_BANNER = new AdSize(320, 50);
	public static final AdSize RECTANGLE_300x250 = new AdSize(300, 250);

	/**
	 * Both fields are final, so the shared constants can't be changed by any holder.
	 */
	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** The same size turned a quarter: width and height exchanged. */
	public AdSize swap() {
		// Always a new object, so the shared constants stay as they are; SMART_BANNER, 320x50,
		// gives 50x320.
		return new AdSize(height, width);
	}
}
