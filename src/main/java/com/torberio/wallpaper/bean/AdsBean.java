/*
 * Plain data holder for one advertisement: five text fields and an int count, each exposed through
 * a matching getter and setter that read or write the field directly with no checks, so strings
 * stay null and the count stays 0 until set.
 */
package com.torberio.wallpaper.bean;

public class AdsBean {
	private String adsDetails;// 广告详情
	private String adsName;// 广告名称
	private String adsPicUrl;// 广告图片链接
	private String adsApkUrl;// 广告apk下载地址
	private String adsLocation;// 广告位置
	private int adsCount;// 广告数量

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
