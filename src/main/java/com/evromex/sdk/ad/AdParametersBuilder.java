/*
 * Collects the settings of one ad request in mutable fields, then build() checks and adjusts them
 * and passes them to AdParameters.getInstance to make an AdParameters whose fields are final.
 * Setters return the builder so calls can be chained. The copy constructor loads every value of an
 * existing AdParameters, so a caller can change a few fields and build a new instance.
 * createTypicalBuilder fills the fields from manifest metadata, stored credentials, stored user
 * data and the last known location.
 */
package com.evromex.sdk.ad;

import android.content.Context;
import android.location.Location;

import com.evromex.sdk.utils.AppCredentials;
import com.evromex.sdk.utils.D;
import com.evromex.sdk.utils.LocationHelper;
import com.evromex.sdk.utils.ResourceHelper;
import com.evromex.sdk.utils.StringUtils;

import java.util.HashMap;

/**
 * 
 * Used to create {@link AdParameters}.
 * 
 */
public class AdParametersBuilder {

	/**
	 * These defaults hold only for the no-argument constructor; the copy constructor overwrites
	 * each of them with the target's value.
	 */
	private AdParameters.Gender gender = AdParameters.Gender.UNKNOWN;
	private boolean scaleToFit = false;
	private AdSize size = AdSize.SMART_BANNER;
	private AdParameters.ScreenOrientation screenOrientation = AdParameters.ScreenOrientation.UNKNOWN;
	private String market = "default";
	private String adType = "custom";

	/**
	 * Fields below start as null, 0 or false. publisherId, appKey and affId must be non-null by
	 * the time build() runs, or checkParams throws.
	 */
	private String publisherId;
	private String appKey;
	private String placementKey;
	private String affId;
	private int age;
	/**
	 * A null latitude or longitude means no location; AdParameters then reports hasLocation() as
	 * false and leaves lat and lon out of its maps.
	 */
	private Double latitude;
	private Double longitude;
	private boolean debug;
	private String campaign;
	private String createdDate;
	private int step;
	private boolean incentive;

	public AdParametersBuilder() {
		super();
	}

	/**
	 * Copies values field by field, so the size object is shared with the target rather than
	 * duplicated.
	 */
	public AdParametersBuilder(AdParameters target) {
		this.publisherId = target.getPublisherId();
		this.appKey = target.getAppKey();
		this.placementKey = target.getPlacementKey();
		this.size = target.getSize();
		// optional parameters
		this.affId = target.getAffId();
		this.age = target.getAge();
		this.gender = target.getGender();
		this.latitude = target.getLatitude();
		this.longitude = target.getLongitude();
		this.debug = target.isDebug();
		this.scaleToFit = target.isScaleToFit();
		this.screenOrientation = target.getScreenOrientation();
		this.market = target.getMarket();
		this.adType = target.getAdType();
		this.campaign = target.getCampaign();
		this.createdDate = target.getCreatedDate();
		this.step = target.getStep();
		this.incentive = target.isIncentive();
	}
	/**
	 * Throws NullPointerException when the APPLICATION_KEY metadata entry is absent, before any
	 * other field is set. The placement key starts as "r_game", and a missing MARKET entry falls
	 * back to "default".
	 */
	public static AdParametersBuilder createTypicalBuilder(Context context) {
		final AdParametersBuilder typicalBuilder = new AdParametersBuilder();
		String appKey = ResourceHelper.retreiveMetaData(context,
				"com.evromex.sdk.APPLICATION_KEY");
		if (appKey != null) {
			typicalBuilder.setAppKey(appKey);
		} else {
			throw new NullPointerException("com.evromex.sdk.APPLICATION_KEY"
					+ " value must be set in manifest!");
		}
		typicalBuilder.setPublisherId(AppCredentials.getPub(context));
		typicalBuilder.setAffId(AppCredentials.getAff(context));
		typicalBuilder.setPlacementKey("r_game");
		final String market = ResourceHelper.retreiveMetaData(context,
				"com.evromex.sdk.MARKET");
		typicalBuilder.setMarket((market == null)?"default":market);
		typicalBuilder.setCreatedDate(StringUtils.getCreatedDateField(context));
		typicalBuilder.setCampaign(StringUtils.getCampaignField(context));
		typicalBuilder.setAdType(StringUtils.getAdType(context));
		typicalBuilder.setStep(0);
		typicalBuilder.setIncentive(false);
		final HashMap<String, String> userData = ResourceHelper.getUserData(context);
		// Integer.valueOf throws NumberFormatException if the stored age is null or not numeric,
		// and Gender.valueOf throws unless the stored gender is exactly UNKNOWN, MALE or FEMALE.
		typicalBuilder.setAge(Integer.valueOf(userData.get("age")));
		typicalBuilder.setGender(AdParameters.Gender.valueOf(userData.get("gender")));
		// With no known location, latitude and longitude are left null.
		final Location location = LocationHelper.getLastKnownLocation(context);
		if (location != null) {
			typicalBuilder
			.setLatitude(location.getLatitude())
			.setLongitude(location.getLongitude());
		}
		return typicalBuilder;
	}
	/**
	 * Runs the full typical setup first, then replaces the "r_game" placement key with the one
	 * given.
	 */
	public static AdParametersBuilder createTypicalBuilder(Context context, String placementKey) {
		final AdParametersBuilder typicalBuilder = createTypicalBuilder(context);
		typicalBuilder.setPlacementKey(placementKey);
		return typicalBuilder;
	}

	public AdParameters.ScreenOrientation getScreenOrientation() {
		return screenOrientation;
	}

	public AdParametersBuilder setScreenOrientation(
			AdParameters.ScreenOrientation screenOrientation) {
		this.screenOrientation = screenOrientation;
		return this;
	}

	public AdSize getSize() {
		return size;
	}

	public AdParametersBuilder setSize(AdSize size) {
		this.size = size;
		return this;
	}

	public String getPublisherId() {
		return publisherId;
	}

	public AdParametersBuilder setPublisherId(String publisherId) {
		this.publisherId = publisherId;
		return this;
	}

	public String getAppKey() {
		return appKey;
	}

	public AdParametersBuilder setAppKey(String appKey) {
		this.appKey = appKey;
		return this;
	}

	public String getPlacementKey() {
		return placementKey;
	}

	public AdParametersBuilder setPlacementKey(String placementKey) {
		this.placementKey = placementKey;
		return this;
	}

	public String getAffId() {
		return affId;
	}

	public AdParametersBuilder setAffId(String affId) {
		this.affId = affId;
		return this;
	}
	public int getAge() {
		return age;
	}
	public AdParametersBuilder setAge(int age) {
		this.age = age;
		return this;
	}
	public int getStep() {
		return step;
	}

	public AdParametersBuilder setStep(int step) {
		this.step = step;
		return this;
	}
	public AdParameters.Gender getGender() {
		return gender;
	}
	public AdParametersBuilder setGender(AdParameters.Gender gender) {
		this.gender = gender;
		return this;
	}
	public Double getLatitude() {
		return latitude;
	}
	public AdParametersBuilder setLatitude(Double latitude) {
		this.latitude = latitude;
		return this;
	}
	public Double getLongitude() {
		return longitude;
	}
	public AdParametersBuilder setLongitude(Double longitude) {
		this.longitude = longitude;
		return this;
	}
	/**
	 * Sets whether the ad is scaled to fit
	 */
	public AdParametersBuilder setScaleToFit(boolean scaleToFit) {
		this.scaleToFit = scaleToFit;
		return this;
	}
	/**
	 * Returns whether the ad is scaled to fit
	 */
	public boolean isScaleToFit() {
		return scaleToFit;
	}
	public boolean isDebug() {
		return debug;
	}
	public AdParametersBuilder setDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	/**
	 * Besides validating, this changes the builder's own size, so a later build() sees the swapped
	 * size.
	 */
	public void checkParams() throws IllegalArgumentException{
		if (getAppKey() == null || getPublisherId() == null || getAffId() == null){
			throw new IllegalArgumentException("You must specify publisherId, appKey and affiliateId");
		}
		// In landscape, any size taller than it is wide is replaced by getSize().swap(); for
		// example, a height of 480 and a width of 320 triggers the swap.
		if (getScreenOrientation().equals(AdParameters.ScreenOrientation.LANDSCAPE)){
			if (getSize().getHeight()>getSize().getWidth()){
				D.e("AdSize", "expected landcape size, found"+getSize().getHeight()+" x "+getSize().getWidth());
				setSize(getSize().swap());
			}
		}
		// In portrait, the swap needs both a width greater than the height and a height above 200.
		// A width of 728 with a height of 90 is kept, because 90 is not above 200. A width of 480
		// with a height of 320 is swapped.
		if (getScreenOrientation().equals(AdParameters.ScreenOrientation.PORTRAIT)){
			if (getSize().getHeight()<getSize().getWidth() && getSize().getHeight()>200){
				D.e("AdSize", "expected portarit size, found"+getSize().getHeight()+" x "+getSize().getWidth());
				setSize(getSize().swap());
			}
		}
	}
	
	/**
	 * @return the market
	 */
	public String getMarket() {
		return market;
	}
	/**
	 * @param market the market to set
	 */
	public AdParametersBuilder setMarket(String market) {
		this.market = market;
		return this;
	}
	/**
	 * @return the adType
	 */
	public String getAdType() {
		return adType;
	}
	/**
	 * @param adType the adType to set
	 */
	public AdParametersBuilder setAdType(String adType) {
		this.adType = adType;
		return this;
	}
	

	/**
	 * @return the campaign
	 */
	public String getCampaign() {
		return campaign;
	}
	/**
	 * @param campaign the campaign to set
	 */
	public AdParametersBuilder setCampaign(String campaign) {
		this.campaign = campaign;
		return this;
	}
	
	public String getCreatedDate() {
		return createdDate;
	}
	
	public AdParametersBuilder setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
		return this;
	}
	/**
	 * Build new instance of {@link AdParameters}
	 */
	public AdParameters build(){
	  	// Runs first so missing identifiers throw before any AdParameters exists and the size is
	  	// already adjusted to the orientation.
	  	checkParams();
		// Arguments are positional and several are Strings, so they must stay in the exact order
		// of getInstance's parameters; swapping two String arguments would still compile.
		return AdParameters.getInstance(
				getPublisherId(),
				getAppKey(), 
				getPlacementKey(),
				getAffId(),
				getAge(),
				getGender(),
				getLatitude(),
				getLongitude(),
				getSize(),
				isDebug(),
				isScaleToFit(),
				getScreenOrientation(),
				getMarket(),
				getAdType(),
				getCampaign(),
				getCreatedDate(),
				getStep(),
				getIncentive());
	}
	/**
	 * Returns whether it is incentive
	 */
	public boolean getIncentive(){
		// build() reads this getter to pass the incentive flag to the new AdParameters.
		return incentive;
	}
	public AdParametersBuilder setIncentive(boolean incentive){
		this.incentive = incentive;
		return this;
	}
}
