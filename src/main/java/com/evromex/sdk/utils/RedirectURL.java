package com.evromex.sdk.utils;

import android.app.Activity;
import android.content.Context;

import com.evromex.sdk.listeners.OnShowMarketListener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class RedirectURL{
	private static final int MAX_REDIRECTS = 20;
	private String resultUrl=null;
	
	private OnShowMarketListener mOnShowMarket;
	private Future longRunningTaskFuture;
	
	public void exec(final Context context, final String strUrl){
	    ExecutorService executor = Executors.newSingleThreadExecutor();

	    longRunningTaskFuture = executor.submit(new Runnable(){

			@Override
			public void run() {
				// Starts from the given URL, which stays the result if there are no redirects or
				// if any step fails.
				resultUrl = strUrl; 
				try {
					URL url = new URL(strUrl);
					HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
					urlCon.setInstanceFollowRedirects(false);
					urlCon.connect();
					// Up to MAX_REDIRECTS hops are followed, so a redirect cycle ends.
					int hops = 0;
					while (urlCon != null && urlCon.getHeaderField("Location") != null && hops++ < MAX_REDIRECTS){
						String s = urlCon.getHeaderField("Location");
						urlCon.disconnect();
						
						resultUrl	= s;
						
						if (s.contains("market://")){
						    urlCon = null;
						}else{
						    // A relative location is taken against the address that sent it.
						    urlCon = (HttpURLConnection) new URL(urlCon.getURL(), s).openConnection(); 
						    // Stores the resolved absolute address rather than the raw header
						    // value.
						    resultUrl = urlCon.getURL().toString();
						    urlCon.setInstanceFollowRedirects(false);
						    urlCon.connect();
						}
					}
					if (urlCon != null)
						urlCon.disconnect();
				} catch (Exception e) {
					resultUrl = strUrl;
					D.printStackTrace("Redirect", e);
				}
				
				// The listener is cleared after its single call so the task does not keep it.
				mOnShowMarket.show();
				mOnShowMarket = null;
				
				((Activity)context).runOnUiThread(new Runnable() {
				    public void run() {
				    	longRunningTaskFuture.cancel(true);
				    }
				});

			}

	    });
	    // The worker thread ends once the task is done.
	    executor.shutdown();

	}

	public String getResultUrl() {
		return resultUrl;
	}

	public void setResultUrl(String resultUrl) {
		this.resultUrl = resultUrl;
	}

	public void setShowListener(OnShowMarketListener onShowMarket) {
		this.mOnShowMarket = onShowMarket;
	}
	
	public void destroyThread(){
		longRunningTaskFuture.cancel(true);
	}
}
