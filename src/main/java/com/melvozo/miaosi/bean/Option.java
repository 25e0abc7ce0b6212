/*
 * Plain data holder on BaseEntity for one option: an available count, a combine id, a display name
 * and a price, each with a getter and setter that store values without checks.
 */
package com.melvozo.miaosi.bean;

public class Option extends BaseEntity {
	private int available_num;
	private int combine_id;
	private String display_name;
	private double price;

	public int getAvailable_num() {
		return available_num;
	}

	public void setAvailable_num(int available_num) {
		this.available_num = available_num;
	}

	public int getCombine_id() {
		return combine_id;
	}

	public void setCombine_id(int combine_id) {
		this.combine_id = combine_id;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

}
