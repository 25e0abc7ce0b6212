/*
 * Pulls the "error" message from a server error response and shows it as a toast.
 */
package com.melvozo.miaosi.Utils;

import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.widgets.WinToast;

/**
 * 错误返回形如 {"error_code": 400, "error": "说明"}，说明取自 "error"
 */
public class ErrorUtil {

	/**
	 * 返回服务器给出的错误说明，没有时返回 ""
	 */
	public static String getErrorMesfromJson(String json) {
		// Text that is null or not a JSON object parses to an empty map, so it also yields "".
		Object error = ParseJson.parseJsonDeatil(json).get("error");
		if (error == null) {
			return "";
		}
		return error.toString();
	}

	public static void tostError(String json) {
		// Uses the application context, so it can be called from any callback without an activity.
		WinToast.toast(MuseApplication.getInstance(), getErrorMesfromJson(json));
	}
}
