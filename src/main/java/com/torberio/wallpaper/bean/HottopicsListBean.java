/*
 * Mutable data holder for one topic entry, with one int and eight string fields, each reached
 * through a plain getter and setter. The image count and the time are kept as strings, not
 * numbers, so callers must parse them if they need arithmetic. Accessor names keep the field's
 * leading m as it stands, as in getmRec and getmIdString.
 */
package com.torberio.wallpaper.bean;

public class HottopicsListBean {
	private int mRec;
	private String mIdString;
	private String imageUrlString;
	private String decString;
	private String timeString;
	private String imageCountString;
	private String nameString;
	private String promptString;
	private String topicThumbImg;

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

	public String getPromptString() {
		return promptString;
	}

	public void setPromptString(String promptString) {
		this.promptString = promptString;
	}

	public String getTopicThumbImg() {
		return topicThumbImg;
	}

	public void setTopicThumbImg(String topicThumbImg) {
		this.topicThumbImg = topicThumbImg;
	}
}
