/*
 * Checks a server response for the not-logged-in code. When it finds it, it wipes the stored login
 * and sends the user to LoginActivity.
 */
package com.melvozo.miaosi.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melvozo.miaosi.activity.LoginActivity;

/**
 * 服务器用 error_code 401 表示没有登录或登录已过期：
 * 这时清除保存的登录信息并打开登录界面，其他返回不处理。
 */
public class RequireLogin {

	private static final String NOT_LOGIN_CODE = "401";

	/**
	 * 返回 false 表示这次返回说登录已失效
	 */
	public static boolean isLogin(Context context, String json) {
		Object code = ParseJson.parseJsonDeatil(json).get("error_code");
		// Compared as text, so both a numeric 401 (an Integer after ParseJson) and a string "401"
		// match. A response without error_code counts as logged in.
		if (code == null || !NOT_LOGIN_CODE.equals(code.toString())) {
			return true;
		}
		// Cleared before the login screen opens, so isLogin and getToken already report a
		// logged-out state.
		SharedPreferenceUtils.clearFileContent(context, SharedPreferenceUtils.FILE_NAME);
		Intent intent = new Intent(context, LoginActivity.class);
		if (!(context instanceof Activity)) {
			// Starting an activity from a context that is not an activity needs a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return false;
	}
}
