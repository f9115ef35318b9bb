/*
 * Data holder for one album, filled through setters and read through getters with no checks;
 * strings start null and ints start at 0.
 */
package com.torberio.wallpaper.bean;

import java.io.Serializable;

/**
 * One album (category) of the album tree; level 0, 1 or 2.
 */
public class AlbumBean implements Serializable {
	/**
	 * Fixed at 1 so serialized copies, such as Serializable extras, read back while the field list
	 * is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String albumId;
	private String albumName;
	private String nameEN;
	private String albumUrl;
	private int albumCount;
	/**
	 * Level, recommend and color are stored as given; nothing here limits their range.
	 */
	private int albumLevel;
	private int recommend;
	private int color;

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getNameEN() {
		return nameEN;
	}

	public void setNameEN(String nameEN) {
		this.nameEN = nameEN;
	}

	public String getAlbumUrl() {
		return albumUrl;
	}

	public void setAlbumUrl(String albumUrl) {
		this.albumUrl = albumUrl;
	}

	public int getAlbumCount() {
		return albumCount;
	}

	public void setAlbumCount(int albumCount) {
		this.albumCount = albumCount;
	}

	public int getAlbumLevel() {
		return albumLevel;
	}

	public void setAlbumLevel(int albumLevel) {
		this.albumLevel = albumLevel;
	}

	public int getRecommend() {
		return recommend;
	}

	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
