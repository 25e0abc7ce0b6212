/*
 * Sends debug messages to logcat under the single tag "miaosi".
 */
package com.melvozo.miaosi.Utils;

import android.util.Log;

/**
 * 调试日志
 */
public class LogInfo {

	private static final String TAG = "miaosi";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}
}
