/*
 * Fires GET requests at tracking-pixel URLs through ServerGateway, taking them either as a Uri
 * array or as a string list. Both overloads return at once for null or empty input and otherwise
 * hand one Runnable to Executor.getInstance() that requests each URL in turn.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evromex.sdk.ad.ServerGateway;

import java.util.List;

public class PixelLoader {
	
	public static void loadPixels(final Uri[] pixels, final Context context){
		if(pixels==null || pixels.length==0)
			return;
		
		Executor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				for(Uri pixel:pixels){
					if(TextUtils.isEmpty(pixel.toString()))
						continue;
					
					// A failed request is logged and the loop moves on to the next pixel.
					try {
						ServerGateway.getInstance(context).sendGetRequest(pixel.toString(), null);
						D.d("PixelLoader", "pixel is loaded");
					} catch (Exception e) {
						D.printStackTrace("PixelLoader", e);
					}
				}
			}
		});
	}
	
	public static void loadPixels(final List<String> pixels, final Context context){
		if(pixels==null || pixels.size()==0)
			return;
		
		Executor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				for(String pixel:pixels){
					// TextUtils.isEmpty also covers null, so null entries in the list are skipped.
					if(TextUtils.isEmpty(pixel))
						continue;
					
					try {
						ServerGateway.getInstance(context).sendGetRequest(pixel, null);
						D.d("PixelLoader", "pixel is loaded");
					} catch (Exception e) {
						D.printStackTrace("PixelLoader", e);
					}
				}
			}
		});
	}
}
