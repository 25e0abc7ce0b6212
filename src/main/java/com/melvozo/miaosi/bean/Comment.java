/*
 * Read-only holder for one comment. There are no setters or constructor arguments, so the getters
 * only return what a deserializer wrote into the fields.
 */
package com.melvozo.miaosi.bean;

/**
 * 一条评论；toUid / toNickname 为被回复的人，不是回复时为 0 / 空
 */
public class Comment {
	private int uid;
	private String nickname;
	private String headImg;
	private String comment;
	private int toUid;
	private String toNickname;

	public int getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadImg() {
		return headImg;
	}

	public String getComment() {
		return comment;
	}

	public int getToUid() {
		return toUid;
	}

	public String getToNickname() {
		return toNickname;
	}
}
