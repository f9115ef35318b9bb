/*
 * Holds one entry of a topic list: an id, image address, description, time, image count and topic
 * name, plus an int field mRec. The accessors store and return values unchanged, with no parsing
 * or checks.
 */
package com.torberio.wallpaper.data.bean;

public class HottopicsListBean {
	private int mRec;
	private String mIdString; // ID

	private String imageUrlString; // 图片地址
	
	private String decString; // 描述

	private String timeString; // 时间
	
	/**
	 * Kept as a string, like the time, so any arithmetic on it needs parsing first.
	 */
	private String imageCountString; // 图片数量

	private String nameString; // 专题名称

	
	/**
	 * Accessor names follow the field names literally, keeping the m prefix, as in getmRec and
	 * getmIdString.
	 */
	public int getmRec() {
		return mRec;
	}

	public void setmRec(int mRec) {
		this.mRec = mRec;
	}

	public String getmIdString() {
		return mIdString;
	}

	public void setmIdString(String mIdString) {
		this.mIdString = mIdString;
	}

	public String getImageUrlString() {
		return imageUrlString;
	}

	public void setImageUrlString(String imageUrlString) {
		this.imageUrlString = imageUrlString;
	}

	public String getDecString() {
		return decString;
	}

	public void setDecString(String decString) {
		this.decString = decString;
	}

	public String getTimeString() {
		return timeString;
	}

	public void setTimeString(String timeString) {
		this.timeString = timeString;
	}

	public String getImageCountString() {
		return imageCountString;
	}

	public void setImageCountString(String imageCountString) {
		this.imageCountString = imageCountString;
	}

	public String getNameString() {
		return nameString;
	}

	public void setNameString(String nameString) {
		this.nameString = nameString;
	}
}
