/*
 * Event with the chosen province, city and district names. The no-argument constructor leaves all
 * three null, and the other sets them once, since there are no setters.
 */
package com.melvozo.miaosi.eventbean;

/**
 * 选好的省市区
 */
public class MyAddress {
	private String addressProvince;
	private String addressCity;
	private String addressArea;

	public MyAddress() {
	}

	public MyAddress(String addressProvince, String addressCity, String addressArea) {
		this.addressProvince = addressProvince;
		this.addressCity = addressCity;
		this.addressArea = addressArea;
	}

	public String getAddressProvince() {
		return addressProvince;
	}

	public String getAddressCity() {
		return addressCity;
	}

	public String getAddressArea() {
		return addressArea;
	}
}
