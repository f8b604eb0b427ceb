/*
 * Returns the device's last known location from the system LocationManager, preferring a GPS fix
 * over a network fix, or null when neither is available.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationHelper {

    public static final String TAG = "LocationHelper";

    public static Location getLastKnownLocation(Context context) {
        Location loc;
        
        LocationManager locManager = (LocationManager)context.getSystemService(
        		Context.LOCATION_SERVICE);
        if(locManager == null)
        {
            loc = null;
        }
        else
        {
	        // Each provider is read in its own try, so a failure on one, such as a
	        // SecurityException when the location permission is missing, is logged and the other
	        // is still tried.
	        try{
	            loc = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	        }catch(Throwable ex){
	        	D.d(TAG, ex.getMessage());
	        	loc = null;
	        }
	        
	        try{
	            Location gps_loc = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	            // A non-null GPS fix replaces the network one; a null leaves the network result in
	            // place.
	            if(gps_loc!=null)
	            	loc = gps_loc;
	        }catch(Throwable ex){
	        	D.d(TAG, ex.getMessage());
	        }
        }
        
        return loc;
    }
}
