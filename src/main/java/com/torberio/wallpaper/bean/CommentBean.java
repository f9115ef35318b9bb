/*
 * Mutable data holder for one user comment: ids, the like count and floor are ints that default to
 * 0, while time, avatar, nickname and text are strings that default to null. Every accessor reads
 * or writes its field directly, with no validation or formatting, so the add time stays whatever
 * string it was given and is never parsed.
 */
package com.torberio.wallpaper.bean;

public class CommentBean {
	private int markId;
	private int ispraise;// 赞的个数
	private int commentId;
	private int userId;
	private int floor;
	private String commentAddTime;// 用户评论的具体时间
	/** 头像 */
	private String userIcon;
	private String userName;// 评论用户的昵称
	private String commentDesc;

	public int getMarkId() {
		return markId;
	}

	public void setMarkId(int markId) {
		this.markId = markId;
	}

	public void setIspraise(int ispraise) {
		this.ispraise = ispraise;
	}

	public int getIspraise() {
		return ispraise;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public int getCommentId() {
		return commentId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public int getFloor() {
		return floor;
	}

	public void setCommentAddTime(String commentAddTime) {
		this.commentAddTime = commentAddTime;
	}

	public String getCommentAddTime() {
		return commentAddTime;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setCommentDesc(String commentDesc) {
		this.commentDesc = commentDesc;
	}

	public String getCommentDesc() {
		return commentDesc;
	}
}
