/*
 * Server record with an id, a name and two image URLs, icon_url and image_url, kept under the
 * server's snake_case field names.
 */
package com.melvozo.miaosi.bean;

/**
 * 拼图的分类，或分类下的一个素材
 */
public class The_value_of_catalog extends BaseEntity {
	private int id;
	private String name;
	private String icon_url;
	private String image_url;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public String getImage_url() {
		return image_url;
	}
}
