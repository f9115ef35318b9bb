/*
 * Holds one day of daily images: the date as three strings, a description, a download count, one
 * main image and the other images as a list.
 */
package com.torberio.wallpaper.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of the daily images: a main image and its sub images.
 */
public class DailyImageBean {
	/**
	 * Year, month and day are separate strings as given; no date is parsed here.
	 */
	private String year;
	private String month;
	private String day;
	private String desc;
	private int downloadTimes;
	private ImageDetail mainImage;
	/**
	 * Starts empty so getSubImageList never returns null unless null is passed to the setter,
	 * which stores the given list itself.
	 */
	private List<ImageDetail> subImageList = new ArrayList<ImageDetail>();

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getDownloadTimes() {
		return downloadTimes;
	}

	public void setDownloadTimes(int downloadTimes) {
		this.downloadTimes = downloadTimes;
	}

	public ImageDetail getMainImage() {
		return mainImage;
	}

	public void setMainImage(ImageDetail mainImage) {
		this.mainImage = mainImage;
	}

	public List<ImageDetail> getSubImageList() {
		return subImageList;
	}

	public void setSubImageList(List<ImageDetail> subImageList) {
		this.subImageList = subImageList;
	}
}
