/*
 * Holds one image's fields as the server sends them: ids, several urls, text, resolution, size and
 * topic links. Setters store values without checks, so any string may be null, and width and
 * height stay 0 until set.
 */
package com.torberio.wallpaper.bean;

/**
 * One image as the server lists it. propertyImage is "NOIMAGE" unless the server gives one.
 */
public class ImageDetail {
	private String imageId;
	private String imageUrl;
	private String thumbnailUrl;
	/**
	 * Its accessors are getSUrl and setSUrl, with an upper-case S.
	 */
	private String sUrl;
	private String attach;
	private String describe;
	private String propertyImage = "NOIMAGE";
	/**
	 * Resolution as a string, kept apart from the int width and height; nothing here keeps them in
	 * agreement.
	 */
	private String imageReso;
	private int width;
	private int height;
	private String name;
	/**
	 * A string, not a number; nothing here parses it.
	 */
	private String maxCount;
	/**
	 * The three topic fields are set independently, so one can be present without the others.
	 */
	private String topicId;
	private String topicUrl;
	private String topicName;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getSUrl() {
		return sUrl;
	}

	public void setSUrl(String sUrl) {
		this.sUrl = sUrl;
	}

	public String getAttach() {
		return attach;
	}

	public void setAttach(String attach) {
		this.attach = attach;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getPropertyImage() {
		return propertyImage;
	}

	public void setPropertyImage(String propertyImage) {
		this.propertyImage = propertyImage;
	}

	public String getImageReso() {
		return imageReso;
	}

	public void setImageReso(String imageReso) {
		this.imageReso = imageReso;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(String maxCount) {
		this.maxCount = maxCount;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getTopicUrl() {
		return topicUrl;
	}

	public void setTopicUrl(String topicUrl) {
		this.topicUrl = topicUrl;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}
}
