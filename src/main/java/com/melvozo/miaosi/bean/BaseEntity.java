package com.melvozo.miaosi.bean;

/**
 * 所有由 CallBack / CallBackForJsonArray 解析的实体的父类，error 为服务器返回的错误说明
 */
public class BaseEntity {
	private String error;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
