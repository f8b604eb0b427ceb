/*
 * Converts between density-independent pixels and pixels using the context's display density.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.util.TypedValue;

public class MeasurmentUtils {
	
	public static int dip2pixel(int dip, Context context){
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()));
	}
	
	public static int pixel2dip(int pixel, Context context){
		// Divides in float, then rounds up: at density 2.0, 5 px gives 2.5 and returns 3.
		return (int)Math.ceil(pixel/context.getResources().getDisplayMetrics().density);
	}
}
