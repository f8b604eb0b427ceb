package com.evromex.sdk.ad;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Object representing the current ad request that is to be made.  Parameters
 * include the publisher settings, as well as various targeting criteria
 * associated with the user making the request.
 * 
 * Parameters cannot be changed once they have been set.
 * 
 */
public class AdParameters implements Serializable, Parcelable, Cloneable{
	private static final long serialVersionUID = 5158368258447283217L;

	/** Gender values to describe the user for targeting. */
	public static enum Gender {
		/** Constant used to indicate that the gender of the user is not known. */
		UNKNOWN,
		/** Constant used to indicate that the gender of the user is male. */
		MALE, 
		/** Constant used to indicate that the gender of the user is female. */
		FEMALE
	}
	
	public static enum ScreenOrientation {
		PORTRAIT, LANDSCAPE, UNKNOWN;
	}
	
	//-----------------------------------------------
	// Instance-variables.
	//-----------------------------------------------
	
	/** The publisher id sent with the ad request. */
	private final String publisherId;
	/** The application key sent with the ad request. */
	private final String appKey;
	
	/** The placement key sent with the ad request. */
	private final String placementKey;
	
	/** The affiliateId sent with the ad request. */
	private final String affId;
	/** The age of the user, as a hint for targeting. */
	private final int age;
	/** The gender of the user, as a hint for targeting. */
	private final Gender gender;
	/** The latitude of the user, as a hint for targeting. */
	private final Double latitude;
	/** The longitude of the user, as a hint for targeting. */
	private final Double longitude;
	/** Width and height of the requested ad. */
	private final AdSize size;
	/** Is the code built with debug version? */
	private final boolean debug;
	
	private final boolean scaleToFit;
	
	/** Current screen orienatation */
	private final ScreenOrientation screenOrientation;

	private final String market;

	private final String adType;

	private final String campaign;

	private final String createdDate;
	
	private final int step;
	
	private final boolean incentive;
	
	private String key = null; 

	//-----------------------------------------------
	// Constructors.
	//-----------------------------------------------
	
	/**
	 * AdParameters must be built through AdParametersBuilder.
	 */
	private AdParameters(String publisherId, String appKey, String placementKey, 
			String affId, 
			int age, Gender gender, 
			Double latitude, Double longitude, AdSize size, boolean debug, boolean scaleToFit,
			ScreenOrientation screenOrientation, String market, String adType, String campaign, String createdDate, int step, boolean incentive) {
		this.publisherId = publisherId;
		this.appKey = appKey;
		this.placementKey = placementKey;
		this.affId = affId;
		this.age = age;
		this.gender = gender;
		this.latitude = latitude;
		this.longitude = longitude;
		this.size = size;
		this.debug = debug;
		this.scaleToFit = scaleToFit;
		this.screenOrientation = screenOrientation;
		this.market = market;
		this.adType = adType;
		this.campaign = campaign;
		this.createdDate = createdDate;
		this.step = step;
		this.incentive = incentive;
	}
	/**
	 * AdParameters privat constructor, used to rebuild parameters from parcel
	 * @param p parcel
	 */
	private AdParameters(Parcel p) {
		// Fields are read in exactly the order writeToParcel writes them, so any field added,
		// removed or reordered there must change here in step.
		this.publisherId = p.readString();
		this.appKey = p.readString();
		this.placementKey = p.readString();
		this.affId = p.readString();
		this.age = p.readInt();
		// Gender and orientation travel as enum names; a name not in the enum makes valueOf throw.
		this.gender = Gender.valueOf(p.readString());
		// Coordinates travel as values, so a missing one comes back as null.
		this.latitude = (Double) p.readValue(Double.class.getClassLoader());
		this.longitude = (Double) p.readValue(Double.class.getClassLoader());
		this.size = (AdSize) p.readSerializable();
		this.debug = p.readInt() != 0;
		this.scaleToFit = p.readInt() != 0;
		this.screenOrientation = ScreenOrientation.valueOf(p.readString());
		this.market = p.readString();
		this.adType = p.readString();
		this.campaign = p.readString();
		this.createdDate = p.readString();
		this.step = p.readInt();
		this.incentive = p.readInt() != 0;
	}
	/**
	 * This function converts previously converted bundle {@link AdParameters#toBundle()} back to instance of {@link AdParameters}  
	 * @param paramsBundle bundle created by {@link AdParameters#toBundle()}
	 */
	public static AdParameters fromBundle(Bundle paramsBundle){
		// NaN marks a key missing from the bundle; toBundle leaves latitude and longitude out when
		// they are null, and NaN turns them back into null here.
		double latitude = paramsBundle.getDouble("latitude", Double.NaN);
		double longitude = paramsBundle.getDouble("longitude", Double.NaN);
		AdParametersBuilder adParamsBuilder = new AdParametersBuilder();
		adParamsBuilder.setPublisherId(paramsBundle.getString("publisherId"));
		adParamsBuilder.setAppKey(paramsBundle.getString("appKey"));
		adParamsBuilder.setPlacementKey(paramsBundle.getString("placementKey"));
		adParamsBuilder.setAffId(paramsBundle.getString("affId"));
		adParamsBuilder.setAge(paramsBundle.getInt("age",0));
		// A missing "gender" key makes valueOf fail, so the bundle must come from toBundle or
		// carry the same keys.
		adParamsBuilder.setGender(Gender.valueOf(paramsBundle.getString("gender")));
		adParamsBuilder.setLatitude(Double.isNaN(latitude)?null:latitude);
		adParamsBuilder.setLongitude(Double.isNaN(longitude)?null:longitude);
		adParamsBuilder.setSize((AdSize)paramsBundle.getSerializable("size"));
		adParamsBuilder.setDebug(paramsBundle.getBoolean("debug", false));
		adParamsBuilder.setScaleToFit(paramsBundle.getBoolean("scaleToFit", false));
		adParamsBuilder.setScreenOrientation((ScreenOrientation)paramsBundle.getSerializable("orientation"));
		adParamsBuilder.setMarket(paramsBundle.getString("market"));
		adParamsBuilder.setAdType(paramsBundle.getString("ad_type"));
		adParamsBuilder.setCampaign(paramsBundle.getString("campaign"));
		adParamsBuilder.setCreatedDate(paramsBundle.getString("created_date"));
		// Unlike the other reads, no default is given, so a missing "step" becomes the Bundle
		// default of 0.
		adParamsBuilder.setStep(paramsBundle.getInt("step"));
		adParamsBuilder.setIncentive(paramsBundle.getBoolean("incentive", false));
		// Rebuilding through the builder reruns checkParams, so null ids throw here, and the size
		// may be swapped to match the orientation.
		return adParamsBuilder.build();
	}
	/**
	 * Creates ad parameters instance by gathering data (usually of existing object)
	 */
	public static AdParameters getInstance(String publisherId, String appKey, String placementKey, 
			String affId, 
			int age, Gender gender, 
			Double latitude, Double longitude, AdSize size, boolean debug, boolean scaleToFit, 
			ScreenOrientation screenOrientation, String market, String adType, String campaign, String createdDate, int step, boolean incentive) {		
		return new AdParameters(publisherId, appKey, placementKey, affId, age, gender, latitude, longitude, size, debug, scaleToFit, screenOrientation, market, adType, campaign, createdDate, step, incentive);
	}

	/** Returns the SHA-256 hex digest of the input, or null if SHA-256 is unavailable. */
	private static String sha256(String input) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-256");
			md.update(input.getBytes());

			StringBuilder hexString = new StringBuilder();
		    // The digest is 32 bytes, so the result is always 64 lowercase hex characters.
		    byte messageDigest[] = md.digest();
		    for (byte b : messageDigest) {
		        // Masking turns the signed byte into 0..255; for example, byte -1 becomes 255,
		        // giving "ff".
		        int val = b & 0xFF;
		        // Pads single-digit values so every byte takes two characters; 10 becomes "0a",
		        // not "a".
		        if (val < 16) {
		            hexString.append("0");
		            hexString.append(Integer.toHexString(val));
		        } else {
		            hexString.append(Integer.toHexString(val));
		        }
		    }
		    return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	    return null;
	}

	
	//-----------------------------------------------
	// Public methods.
	//-----------------------------------------------
	
	
	/**
	 * @return Market to select ads from
	 */
	public String getMarket() {
		return market;
	}
	/**
	 * @return Ad type to select ads of this type
	 */
	public String getAdType() {
		return adType;
	}
	public String getCampaign() {
		return campaign;
	}
	public String getCreatedDate() {
		return createdDate;
	}

	/**
	 * Get the dimensions of the ad for this request, as an AdSize object.
	 * 
	 * @return Dimensions of the requested ad.
	 */
	public AdSize getSize() {
		return size;
	}

	/**
	 * Get the publisherId sent with the ad request.
	 * 
	 * @return Publisher ID
	 */
	public String getPublisherId() {
		return publisherId;
	}
	
	/**
	 * Get the affiliateId sent with the ad request.
	 * 
	 * @return Affiliate ID
	 */
	public String getAffId() {
		return affId;
	}
	
	/**
	 * Get the applicationKey sent with the ad request.
	 * 
	 * @return Application key
	 */
	public String getAppKey() {
		return appKey;
	}
	
	/**
	 * Get the placement key sent with the ad request.
	 * 
	 * @return Placement key
	 */
	public String getPlacementKey() {
		return placementKey;
	}
	
	
	/**
	 * Get the gender of the user making the request, as an enumeration constant.
	 * 
	 * @return Gender of the user making the ad request
	 */
	public Gender getGender() {
		return gender;
	}
	
	/**
	 * Get the latitude of the user making the request, if set.
	 * 
	 * @return Latitude of the user making the request
	 */
	public Double getLatitude() {
		return latitude;
	}
	
	/**
	 * Get the longitude of the user making the request, if set.
	 * 
	 * @return Longitude of the user making the request
	 */
	public Double getLongitude() {
		return longitude;
	}
	

	/**
	 * Get the age of the user making the ad request, if set.
	 * 
	 * @return Age of the user making the request
	 */
	public int getAge() {
		return age;
	}
	
	/**
	 * Get the birthday of the user making the ad request, derived from age
	 * @return Birthday of the user making the request
	 */
	public Date getBirthday() {
		// Date takes the year minus 1900 and a zero-based month, so month 1 is February; getYear
		// is already minus 1900. For example, in 2024 (getYear 124) with age 30, the year is 124 -
		// 30 = 94, which Date reads as 1994.
		return new Date(new Date().getYear() - age, 1, 1);
	}
	
	/**
	 * Get the current screen orientation
	 */
	public ScreenOrientation getScreenOrientation() {
		return screenOrientation;
	}
	
	
	public int getStep() {
		return step;
	}
	public boolean isIncentive() {
		return incentive;
	}
	/**
	 * Returns whether the ad is scaled to fit
	 */
	public boolean isScaleToFit() {
		return scaleToFit;
	}
	
	/**
	 * Returns whether the app is built in debug mode
	 */
	public boolean isDebug() {
		return debug;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.publisherId);
		dest.writeString(this.appKey);
		dest.writeString(this.placementKey);
		dest.writeString(this.affId);
		dest.writeInt(this.age);
		dest.writeString(this.gender.name());
		// A Parcel double cannot hold null, so the coordinates are written as values.
		dest.writeValue(this.latitude);
		dest.writeValue(this.longitude);
		dest.writeSerializable(this.getSize());
		dest.writeInt(this.debug ? 1 : 0);
		dest.writeInt(this.scaleToFit ? 1 : 0);
		dest.writeString(this.screenOrientation.name());
		dest.writeString(this.market);
		dest.writeString(this.adType);
		dest.writeString(this.campaign);
		dest.writeString(this.createdDate);
		dest.writeInt(step);
		dest.writeInt(incentive?1:0);
	}
	
	public static final Parcelable.Creator<AdParameters> CREATOR = new Parcelable.Creator<AdParameters>() {
		@Override
		public AdParameters createFromParcel (Parcel p) {
			return new AdParameters (p);
	  }
		@Override
		public AdParameters [] newArray (int size) {
			return new AdParameters [size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Synchronized because the per-instance base key is computed lazily on first call and cached
	 * in key.
	 */
	public synchronized String getUniqueKey(String adspace) {
		if (key == null){
			 // Each part is Base64 coded separately with "%" between, so a "%" inside a value
			 // cannot shift the field boundaries. Every one of these getters must be non-null, or
			 // this throws.
			 key = "%" + Base64.encodeToString(this.getPublisherId().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP) + "%" +
					 Base64.encodeToString(this.getAppKey().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP) + "%" +
					 Base64.encodeToString(this.getPlacementKey().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP)+ "%" +
					 Base64.encodeToString(this.getAffId().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP)+ "%" +
					 Base64.encodeToString(String.valueOf(this.isIncentive()).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
			 String t = sha256(key);
			 // When SHA-256 is unavailable the raw joined string is kept as the key instead.
			 if (t!=null)
				 key = t;
		}
		// The adspace is prefixed to the cached base key and hashed again, so the same parameters
		// give a different key for each adspace.
		String result = Base64.encodeToString(adspace.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP) + key;
		String t = sha256(result);
		if (t!=null)
			result = t;
		return result;
	}

	/**
	 * Returns true if location is known.  
	 * @return true if location is known; otherwise, false.
	 */
	public boolean hasLocation() {
		return this.getLatitude() != null && this.getLongitude() != null;
	}
	

	@Override
	public Object clone(){
		try {
			// Shallow copy: all fields are final and immutable or enums, apart from the cached
			// key, which the copy shares as it stands.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("publisherId", publisherId);
		bundle.putString("appKey", appKey);
		bundle.putString("placementKey", placementKey);
		bundle.putString("affId", affId);
		bundle.putInt("age", age);
		bundle.putString("gender", gender.name());
		// Coordinates are left out when null, so fromBundle can tell them apart from 0 by the NaN
		// default.
		if (latitude!=null)
			bundle.putDouble("latitude", latitude);
		if (longitude != null)
			bundle.putDouble("longitude", longitude);
		bundle.putSerializable("size", size);
		bundle.putBoolean("debug", debug);
		bundle.putBoolean("scaleToFit",scaleToFit);
		// Orientation is stored as a Serializable enum, while gender is stored by name; fromBundle
		// reads each in the matching way.
		bundle.putSerializable("orientation", screenOrientation);
		bundle.putString("market", market);
		bundle.putString("ad_type", adType);
		bundle.putString("campaign", campaign);
		bundle.putString("created_date", createdDate);
		bundle.putInt("step",step);
		bundle.putBoolean("incentive", incentive);
		return bundle;
	}
	/**
	 * Returns url params (ad.json) converted to map
	 */
	public Map<String, String> toMap(){
		final Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("aff", getAffId());
		paramsMap.put("pub", getPublisherId());
		paramsMap.put("app", getAppKey());
		paramsMap.put("placement", getPlacementKey());
		// A null size throws here.
		paramsMap.put("ad_width", Integer.toString(getSize().getWidth()));
		paramsMap.put("ad_height", Integer.toString(getSize().getHeight()));
		paramsMap.put("market", getMarket());
		paramsMap.put("ad_type", getAdType());
		paramsMap.put("step", Integer.toString(getStep()));
		paramsMap.put("campaign", getCampaign());
		paramsMap.put("created_date", getCreatedDate());
		//optional parameters
		Double latitude = getLatitude();
		Double longitude = getLongitude();
		// Location is sent only when both coordinates are set.
		if (latitude!=null && longitude!=null){
			paramsMap.put("lat", Double.toString(latitude));
			paramsMap.put("lon", Double.toString(longitude));
		}
		// Age 0 or below is treated as unknown and left out.
		if (getAge() > 0)
			paramsMap.put("age", Integer.toString(getAge()));
		if (gender!= Gender.UNKNOWN){
			paramsMap.put("gender", (gender==Gender.MALE)?"male":"female");
		}
		if (screenOrientation!= ScreenOrientation.UNKNOWN){
			paramsMap.put("orientation", ((screenOrientation==ScreenOrientation.LANDSCAPE)?"landscape":"portrait"));
		}
		// "step" was already put above; this overwrites it with the same value.
		paramsMap.put("step", String.valueOf(getStep()));
		paramsMap.put("incentive", String.valueOf(isIncentive()));
		return paramsMap;
	}
	/**
	 * Returns url params (ad.json) converted to map
	 */
	public Map<String, String> toUrlMap(){
		final Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("aff", getAffId());
		paramsMap.put("pub", getPublisherId());
		paramsMap.put("app", getAppKey());
		paramsMap.put("placement", getPlacementKey());
		paramsMap.put("ad_width", Integer.toString(getSize().getWidth()));
		paramsMap.put("ad_height", Integer.toString(getSize().getHeight()));
		paramsMap.put("market", getMarket());
		paramsMap.put("ad_type", getAdType());
		paramsMap.put("campaign", getCampaign());
		paramsMap.put("created_date", getCreatedDate());
		//optional parameters
		Double latitude = getLatitude();
		Double longitude = getLongitude();
		if (latitude!=null && longitude!=null){
			paramsMap.put("lat", Double.toString(latitude));
			paramsMap.put("lon", Double.toString(longitude));
		}
		if (getAge() > 0)
			paramsMap.put("age", Integer.toString(getAge()));
		if (gender!= Gender.UNKNOWN){
			paramsMap.put("gender", (gender==Gender.MALE)?"male":"female");
		}
		if (screenOrientation!= ScreenOrientation.UNKNOWN){
			paramsMap.put("orientation", ((screenOrientation==ScreenOrientation.LANDSCAPE)?"landscape":"portrait"));
		}
		paramsMap.put("step", String.valueOf(getStep()));
		paramsMap.put("incentive", String.valueOf(isIncentive()));
		return paramsMap;
	}
}
