/*
 * Plain data holder for one advertisement entry: a name, details, picture and package download
 * URLs, a count and a location string. Each field is set and read through its own accessor with no
 * validation, so null strings and any int count are stored exactly as given.
 */
package com.torberio.wallpaper.data.bean;

public class AdsBean {

	private String adsDetails;
	private String adsName;
	private String adsPicUrl;
	private String adsApkUrl;
	private int adsCount;
	private String adsLocation;
	
	public String getAdsDetails() {
		return adsDetails;
	}
	public void setAdsDetails(String adsDetails) {
		this.adsDetails = adsDetails;
	}
	public String getAdsName() {
		return adsName;
	}
	public void setAdsName(String adsName) {
		this.adsName = adsName;
	}
	public String getAdsPicUrl() {
		return adsPicUrl;
	}
	public void setAdsPicUrl(String adsPicUrl) {
		this.adsPicUrl = adsPicUrl;
	}
	public String getAdsApkUrl() {
		return adsApkUrl;
	}
	public void setAdsApkUrl(String adsApkUrl) {
		this.adsApkUrl = adsApkUrl;
	}
	public String getAdsLocation() {
		return adsLocation;
	}
	public void setAdsLocation(String adsLocation) {
		this.adsLocation = adsLocation;
	}
	public int getAdsCount() {
		return adsCount;
	}
	public void setAdsCount(int adsCount) {
		this.adsCount = adsCount;
	}

	
	
}
