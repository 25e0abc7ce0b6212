/*
 * Reads device identifiers from the telephony and Wi-Fi system services of the given context. It
 * returns the telephony device id, the Wi-Fi MAC address without separators, and a carrier name
 * chosen from the subscriber id prefix.
 */
package com.melvozo.miaosi.bean;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class SIMCardInfo {
	private TelephonyManager telephonyManager;
	private Context context;

	public SIMCardInfo(Context context) {
		this.context = context;
		this.telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Get the "IMEI" code
	 * 
	 * 获取‘IMEI’代码
	 * 
	 * 
	 * @return IMEI
	 */
	public String getImei() {
		return telephonyManager.getDeviceId();
	}

	/**
	 * 
	 * 获取Mac地址
	 * 
	 * @return the MAC address without colons, or an empty string
	 */
	public String getMacAddress() {
		// The result stays empty when the Wi-Fi service, its connection info or the address is
		// missing, and also when any exception is caught. Otherwise colon-separated hex pairs are
		// joined into one run of hex digits.
		String macAddress = "";
		try {
			final WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			final WifiInfo wifiInfo = (wifiManager == null) ? null
					: wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				if (!TextUtils.isEmpty(wifiInfo.getMacAddress())) {
					macAddress = wifiInfo.getMacAddress();
					macAddress = macAddress.replace(":", "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macAddress;
	}

	/**
	 * "IMSI" （国际移动用户识别码）的前3位是移动国家代码（中国移动的代码是460)， 紧接的两位是网络id
	 * 
	 * @return the carrier name for known IMSI prefixes, or else null
	 */
	public String getProvidersName() {
		String ProvidersName = null;

		// Only the first five digits are checked, and the first matching prefix picks one of three
		// fixed name strings. Any other prefix, or a null subscriber id, returns null.
		String MCC_MNC = telephonyManager.getSubscriberId();

		if (MCC_MNC != null) {
			if (MCC_MNC.startsWith("46000") || MCC_MNC.startsWith("46002")) {
				ProvidersName = "中国移动";
			} else if (MCC_MNC.startsWith("46001")) {
				ProvidersName = "中国联通";
			} else if (MCC_MNC.startsWith("46003")) {
				ProvidersName = "中国电信";
			}
		}

		return ProvidersName;
	}

}
