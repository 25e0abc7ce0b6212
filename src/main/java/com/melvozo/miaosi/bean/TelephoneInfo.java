/*
 * Holds device and app facts in static fields for the whole process, with one getter and one
 * setter per fact. These facts are screen density and size, model, system version, IMEI, carrier
 * name, version name, device id, app name and channel. Nothing fills them here: numeric fields
 * read 0 and strings read null until some caller runs the setters. There is no synchronization, so
 * writes from one thread are not guaranteed to be seen by another.
 */
package com.melvozo.miaosi.bean;

public class TelephoneInfo {
	/**
	 * Reads 0 until setDensity runs, so anything that multiplies or divides by it before then gets
	 * 0 or a division error.
	 */
	private static float density;// 屏幕密度
	private static int screenWidth;// 屏幕宽度
	private static int screenHeight;// 屏幕高度
	private static String model;// 机型
	private static String system;// 系统版本
	/**
	 * Kept apart from deviceId; setting one does not change the other.
	 */
	private static String imei;// imei
	/**
	 * May hold null, for example when the value it was set from had no known prefix.
	 */
	private static String providersName;// 运营商
	private static String versionName;// 版本
	private static String deviceId;//设备号
	private static String appName;//应用名
	private static String channel;//渠道
	
	public static float getDensity() {
		return density;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static String getModel() {
		return model;
	}

	public static String getSystem() {
		return system;
	}

	public static String getImei() {
		return imei;
	}

	public static String getProvidersName() {
		return providersName;
	}

	public static String getVersionName() {
		return versionName;
	}

	public static void setDensity(float density) {
		TelephoneInfo.density = density;
	}

	public static void setScreenWidth(int screenWidth) {
		TelephoneInfo.screenWidth = screenWidth;
	}

	public static void setScreenHeight(int screenHeight) {
		TelephoneInfo.screenHeight = screenHeight;
	}

	public static void setModel(String model) {
		TelephoneInfo.model = model;
	}

	public static void setSystem(String system) {
		TelephoneInfo.system = system;
	}

	public static void setImei(String imei) {
		TelephoneInfo.imei = imei;
	}

	public static void setProvidersName(String providersName) {
		TelephoneInfo.providersName = providersName;
	}

	public static void setVersionName(String versionName) {
		TelephoneInfo.versionName = versionName;
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static void setDeviceId(String deviceId) {
		TelephoneInfo.deviceId = deviceId;
	}

	public static String getAppName() {
		return appName;
	}

	public static String getChannel() {
		return channel;
	}

	public static void setAppName(String appName) {
		TelephoneInfo.appName = appName;
	}

	public static void setChannel(String channel) {
		TelephoneInfo.channel = channel;
	}
}
