/*
 * Hides the soft keyboard for a given activity.
 */
package com.melvozo.miaosi.Utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class InputUtil {

	private Activity activity;

	private InputUtil(Activity activity) {
		this.activity = activity;
	}

	public static InputUtil getInstance(Activity activity) {
		// Each call returns a new wrapper, so nothing is kept between uses.
		return new InputUtil(activity);
	}

	/**
	 * 隐藏软键盘
	 */
	public void hide() {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// Falls back to the window's decor view when nothing has focus, because hiding needs a
			// window token from some view in the window.
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
