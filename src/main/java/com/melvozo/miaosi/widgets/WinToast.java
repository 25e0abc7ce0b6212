/*
 * Static helpers that show a toast for a message string or a string resource id, with a short or
 * long duration; each call builds and shows a new Toast.
 */
package com.melvozo.miaosi.widgets;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示框
 */
public class WinToast {

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toast_long(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void toast_long(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

}
