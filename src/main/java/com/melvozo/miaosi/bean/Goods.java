/*
 * Holds one goods item together with its owner's profile fields, its image paths, prices, stock
 * count, social counters and nested content, comment and liked-user lists. It is a plain mutable
 * bean with no validation: object fields start null and numeric fields start at zero until a
 * setter runs. The portfolio list adapter reads headImg, title, availableNum, material, itemId,
 * uid and userHeadImg from it to build and link each row.
 */
package com.melvozo.miaosi.bean;

import java.util.List;

public class Goods extends BaseEntity {
	private String nickname;
	/**
	 * The owner's user id, passed as a decimal string to the details screen together with itemId.
	 */
	private int uid;
	private String mobile;
	private String bgImg;
	private String description;
	private int tokenTime;
	private String cdate;
	private String userHeadImg;
	/**
	 * The id passed to the details screen when the item's image is tapped.
	 */
	private int itemId;
	private String title;
	/**
	 * The portfolio adapter appends the jpg suffix to this path outside its try block, so it must
	 * be non-null for a row to bind.
	 */
	private String headImg;
	/**
	 * Stays null until set; the other two list fields behave the same way, so callers must check
	 * for null before iterating.
	 */
	private List<Content> content;
	private int isMaster;
	private int ctime;
	private int utime;
	/**
	 * Both prices are doubles; the int overloads of their setters widen whole numbers, so
	 * setListPrice(99) stores 99.0.
	 */
	private double listPrice;
	private double price;
	/**
	 * The portfolio adapter treats any value above zero as in stock and zero or below as sold out.
	 */
	private int availableNum;
	private int likedCount;
	private int isLiked;
	private int commentCount;
	private List<RecentComments> recentComments;
	private List<RecentLikedUsers> recentLikedUsers;
	/**
	 * May be null; the portfolio adapter catches the resulting exception and leaves the material
	 * text empty.
	 */
	private String material;
	private double postage;
	public String getNickname() {
		return nickname;
	}
	public int getUid() {
		return uid;
	}
	public String getMobile() {
		return mobile;
	}
	public String getBgImg() {
		return bgImg;
	}
	public String getDescription() {
		return description;
	}
	public int getTokenTime() {
		return tokenTime;
	}
	public String getCdate() {
		return cdate;
	}
	public String getUserHeadImg() {
		return userHeadImg;
	}
	public int getItemId() {
		return itemId;
	}
	public String getTitle() {
		return title;
	}
	public String getHeadImg() {
		return headImg;
	}
	public List<Content> getContent() {
		return content;
	}
	public int getIsMaster() {
		return isMaster;
	}
	public int getCtime() {
		return ctime;
	}
	public int getUtime() {
		return utime;
	}
	public double getListPrice() {
		return listPrice;
	}
	public double getPrice() {
		return price;
	}
	public int getAvailableNum() {
		return availableNum;
	}
	public int getLikedCount() {
		return likedCount;
	}
	public int getIsLiked() {
		return isLiked;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public List<RecentComments> getRecentComments() {
		return recentComments;
	}
	public List<RecentLikedUsers> getRecentLikedUsers() {
		return recentLikedUsers;
	}
	public String getMaterial() {
		return material;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setBgImg(String bgImg) {
		this.bgImg = bgImg;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setTokenTime(int tokenTime) {
		this.tokenTime = tokenTime;
	}
	public void setCdate(String cdate) {
		this.cdate = cdate;
	}
	public void setUserHeadImg(String userHeadImg) {
		this.userHeadImg = userHeadImg;
	}
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
	public void setContent(List<Content> content) {
		this.content = content;
	}
	public void setIsMaster(int isMaster) {
		this.isMaster = isMaster;
	}
	public void setCtime(int ctime) {
		this.ctime = ctime;
	}
	public void setUtime(int utime) {
		this.utime = utime;
	}
	public void setListPrice(double listPrice) {
		this.listPrice = listPrice;
	}
	/**
	 * Overload for whole-number input; Java widens the int to double before storing it.
	 */
	public void setListPrice(int listPrice) {
		this.listPrice = listPrice;
	}
	/**
	 * Same widening as the int list-price setter, so setPrice(5) stores 5.0.
	 */
	public void setPrice(int price) {
		this.price = price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public void setAvailableNum(int availableNum) {
		this.availableNum = availableNum;
	}
	public void setLikedCount(int likedCount) {
		this.likedCount = likedCount;
	}
	public void setIsLiked(int isLiked) {
		this.isLiked = isLiked;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public void setRecentComments(List<RecentComments> recentComments) {
		this.recentComments = recentComments;
	}
	public void setRecentLikedUsers(List<RecentLikedUsers> recentLikedUsers) {
		this.recentLikedUsers = recentLikedUsers;
	}
	public void setMaterial(String material) {
		this.material = material;
	}
	public double getPostage() {
		return postage;
	}
	public void setPostage(double postage) {
		this.postage = postage;
	}
	/**
	 * Builds the text with string concatenation, so null fields print as "null" and the nested
	 * lists print through their own toString.
	 */
	@Override
	public String toString() {
		return "Goods [nickname=" + nickname + ", uid=" + uid + ", mobile="
				+ mobile + ", bgImg=" + bgImg + ", description=" + description
				+ ", tokenTime=" + tokenTime + ", cdate=" + cdate
				+ ", userHeadImg=" + userHeadImg + ", itemId=" + itemId
				+ ", title=" + title + ", headImg=" + headImg + ", content="
				+ content + ", isMaster=" + isMaster + ", ctime=" + ctime
				+ ", utime=" + utime + ", listPrice=" + listPrice + ", price="
				+ price + ", availableNum=" + availableNum + ", likedCount="
				+ likedCount + ", isLiked=" + isLiked + ", commentCount="
				+ commentCount + ", recentComments=" + recentComments
				+ ", recentLikedUsers=" + recentLikedUsers + ", material="
				+ material + "]";
	}

}
