/*
 * Holds a user's uid, nickname, head image and intro. Only nickname has a setter, so it is the
 * only field that can change after parsing.
 */
package com.melvozo.miaosi.bean;

/**
 * 设计师 / 用户
 */
public class User extends BaseEntity {
	private int uid;
	private String nickname;
	private String userHeadImg;
	private String intro;

	public int getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserHeadImg() {
		return userHeadImg;
	}

	public String getIntro() {
		return intro;
	}
}
