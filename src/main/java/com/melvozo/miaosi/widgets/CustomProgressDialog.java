/*
 * createDialog applies the app's dialog style and sets the progress layout. A dialog built with
 * the constructor alone has no content view set.
 */
package com.melvozo.miaosi.widgets;

import android.app.Dialog;
import android.content.Context;

import com.melvozo.miaosi.R;

/**
 * 加载中的对话框，显示一个转动的进度圈
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context,
				R.style.AlertDialogStyle);
		dialog.setContentView(R.layout.custom_progress_dialog);
		return dialog;
	}

}
