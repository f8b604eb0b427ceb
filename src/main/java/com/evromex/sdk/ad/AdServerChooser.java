package com.evromex.sdk.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.evromex.sdk.utils.D;
import com.evromex.sdk.utils.Executor;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class holds the default ad server host and picks the fastest of its addresses.
 * 
 */
public abstract class AdServerChooser {
	private static final String ADEFAULT_HOST = "sdkhost.example";
	private static final String DEFAULT_ROUTE = "/ad/1.0/ad.json?";
	private static String DEFAULT_HOST;
	private static String bestHost; 
	
	/**
	 * Matches the ping summary after "=", which has at least three slash-separated values ending
	 * in "ms"; the first value is the one used.
	 */
	private static final Pattern pingPattern = Pattern.compile("=\\s.*/.*/.*/.*ms");
	/**
	 * Returns list of all dns of selected host 
	 */
	private static InetAddress[] getAllDns(Context context) {
		// The stored server name is read only while no real host is set; if neither exists, this
		// throws.
		if (TextUtils.isEmpty(DEFAULT_HOST)|| ADEFAULT_HOST.equals(DEFAULT_HOST)){
			SharedPreferences preferences = context.getSharedPreferences(
					"com.evromex.sdk.mediation.Ads.GlobalSettings", Context.MODE_PRIVATE);
			String server = preferences.getString("server_name", null);
			if (!TextUtils.isEmpty(server)){
				DEFAULT_HOST = server;
			}
			if (DEFAULT_HOST == null){
				Log.e("route", "server is null");
				throw new NullPointerException("server is null");
			}
			// Resets the best host to the plain name before any address is measured.
			bestHost = "ads."+DEFAULT_HOST;
		}
		try {
			return InetAddress.getAllByName("ads."+DEFAULT_HOST);
		} catch (final UnknownHostException e) {
			D.printStackTrace("host",e);
		}
		// An unresolved host gives an empty array, so no address is pinged and bestHost is left
		// unchanged.
		return new InetAddress[0];
	}
	
	/**
	 * Gets default host
	 */
	public static String getDefaultHost() {
		if (!TextUtils.isEmpty(DEFAULT_HOST)) {
			return DEFAULT_HOST;
		}
		return ADEFAULT_HOST;
	}

	/**
	 * Gets selected(best) host
	 */
	 public static String getHost() {
		if(bestHost == null && DEFAULT_HOST!=null) {
			bestHost = "ads."+DEFAULT_HOST;
		}
		if (bestHost == null) {
			Log.e("route","server is null");
			// Fallback when no host was ever set.
			return "ads.sdkhost.example";
		}
		return bestHost;
	}
	
	/** Sets default host and resets the best host to it */
	public static void setDefaultHost(String host){
		DEFAULT_HOST = host;
		bestHost = "ads."+DEFAULT_HOST;
	}

	private static int pingHost(final String host) throws Exception {
		final Process ping = Runtime.getRuntime().exec(
				"ping -c 1 -W 30 " + host);
		final InputStream pingInputStream = ping.getInputStream();
		// Read the process output into a string
		final StringBuilder builder = new StringBuilder();
		final byte[] buffer = new byte[10024];
		int readedSize;
		while ((readedSize = pingInputStream.read(buffer)) != -1) {
			builder.append(new String(Arrays.copyOf(buffer, readedSize), "UTF-8"));
		}
		pingInputStream.close();
		// 30001 marks a failure; it is above the 30000 start value in chooseBestHost, so a failed
		// address is never picked.
		if (ping.waitFor() != 0) {
			return 30001;
		}
		final String pingResults = builder.toString();
		if (pingResults.length() == 0) {
			return 30001;
		}
		D.d("ping", pingResults);
		final Matcher matcher = pingPattern.matcher(pingResults);
		if (!matcher.find()) {
			return 30001;
		}
		String averagePingTime = matcher.group(0);
		D.d("ping", averagePingTime);
		// Leaves only the first number; for example, "= 1.2/3.4/5.6/0.7 ms" gives "1.2", which is
		// cut down to 1.
		averagePingTime = averagePingTime.replaceAll(".*=", "");
		averagePingTime = averagePingTime.replaceAll("/.*", "");
		D.d("ping", averagePingTime);
		int averagePingTimeInt = (int) Float.parseFloat(averagePingTime);
		D.d("ping", "result from " + host + " = " + averagePingTimeInt);
		return averagePingTimeInt;
	}

	/**
	 * Pings every address of the host in the background and keeps the fastest one
	 */
	public static void chooseBestHost(final Context context) {
		// The work is skipped only when a host is set and bestHost already differs from its ads.
		// name, which means an address was already chosen.
		if (TextUtils.isEmpty(DEFAULT_HOST)
				|| ADEFAULT_HOST.equals(DEFAULT_HOST) 
				|| ("ads." + DEFAULT_HOST).equals(bestHost)
				|| TextUtils.isEmpty(bestHost)) {
			Executor.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					InetAddress[] dns = getAllDns(context);
					long fastestTime = 30000;
					for (final InetAddress proxy : dns) {
						try {
							final int averagePingTimeInt = pingHost(proxy.getHostAddress());
							// An address is taken only when it answers in under 30000 ms; on a tie
							// the earlier address is kept. bestHost becomes a raw IP address.
							if (averagePingTimeInt < fastestTime) {
								bestHost = proxy.getHostAddress();
								fastestTime = averagePingTimeInt;
							}
						} catch (final Throwable t) {
							D.printStackTrace("ping", t);
						}
					}
					D.d("ping", "Best result is " + bestHost + " with ping " + fastestTime + " ms");
				}
			});
		}
	}

	/**
	 * Returns default route (ad.json addon)
	 */
	public static String getRoute() {
		return DEFAULT_ROUTE;
	}
}
