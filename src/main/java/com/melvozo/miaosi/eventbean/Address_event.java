/*
 * Event carrying a full shipping address and a flag. All fields are set once in the constructor,
 * and only the flag has a getter, so receivers can read nothing else.
 */
package com.melvozo.miaosi.eventbean;

/**
 * 收货地址变动的事件；flag 为 true 时地址列表要重新加载
 */
public class Address_event {
	private String name;
	private String mobile;
	private String province;
	private String city;
	private String area;
	private String detail;
	private boolean flag;

	public Address_event(String name, String mobile, String province, String city, String area,
			String detail, boolean flag) {
		this.name = name;
		this.mobile = mobile;
		this.province = province;
		this.city = city;
		this.area = area;
		this.detail = detail;
		this.flag = flag;
	}

	public boolean isFlag() {
		return flag;
	}
}
