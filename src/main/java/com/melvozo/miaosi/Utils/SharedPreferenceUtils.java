/*
 * Reads and writes string entries in one private preferences file shared across the app. getString
 * and putString go to FILE_NAME through the application instance. The clear and remove helpers
 * instead take a context and a file name from the caller.
 */
package com.melvozo.miaosi.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvozo.miaosi.MuseApplication;

/**
 * 用户信息和缓存都存在同一个文件 user_info_pre 里
 */
public class SharedPreferenceUtils {

	/**
	 * Package-private so RequireLogin can clear the same file; other callers pass the literal
	 * "user_info_pre".
	 */
	static final String FILE_NAME = "user_info_pre";

	private static SharedPreferences getPreferences() {
		return MuseApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 没有这个键时返回 ""
	 */
	public static String getString(String key) {
		return getPreferences().getString(key, "");
	}

	public static void putString(String key, String value) {
		// commit blocks until the value is written, and its boolean result is ignored here.
		getPreferences().edit().putString(key, value).commit();
	}

	/**
	 * 清空整个文件
	 */
	public static void clearFileContent(Context context, String fileName) {
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * 删除一个键，返回是否删除了
	 */
	public static boolean removeOneData(Context context, String fileName, String key) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		if (!sp.contains(key)) {
			return false;
		}
		// Checking contains first makes a missing key report false instead of a successful commit.
		return sp.edit().remove(key).commit();
	}
}
