/*
 * Read-only pair of an image reference and a text, exposed through getters only.
 */
package com.melvozo.miaosi.bean;

/**
 * 作品详情里的一段：一张图片和一段文字
 */
public class Content {
	private String image;
	private String text;

	public String getImage() {
		return image;
	}

	public String getText() {
		return text;
	}
}
