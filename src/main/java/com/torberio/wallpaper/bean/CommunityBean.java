/*
 * Holds one community post: author, text, time, praise and favorite state and counts, plus the
 * post's images. Fields start at Java defaults and change only through setters, which store values
 * without checks.
 */
package com.torberio.wallpaper.bean;

import java.util.List;

/**
 * One post of the community with its images.
 */
public class CommunityBean {
	private int postsId;
	private int markId;
	private int userId;
	private String userName;
	private String userIcon;
	private String desc;
	/**
	 * Kept as the server string; Util.getShortTime reads the form yyyy-MM-dd HH:mm:ss and returns
	 * anything else unchanged.
	 */
	private String addTime;
	/**
	 * isPraise and isFavorite are ints, not booleans, kept as given.
	 */
	private int isPraise;
	private int praiseCount;
	private int isFavorite;
	private int commentCount;
	/**
	 * Null until setSubImageList is called, unlike DailyImageBean's list, which starts empty; the
	 * setter keeps the caller's list itself.
	 */
	private List<ImageDetail> subImageList;

	public int getPostsId() {
		return postsId;
	}

	public void setPostsId(int postsId) {
		this.postsId = postsId;
	}

	public int getMarkId() {
		return markId;
	}

	public void setMarkId(int markId) {
		this.markId = markId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public int getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public List<ImageDetail> getSubImageList() {
		return subImageList;
	}

	public void setSubImageList(List<ImageDetail> subImageList) {
		this.subImageList = subImageList;
	}
}
