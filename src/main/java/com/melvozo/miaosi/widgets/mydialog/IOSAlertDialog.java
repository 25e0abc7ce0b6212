/*
 * Builds a dialog from the ios_alert_dialog layout with a title, a message and up to two buttons.
 * builder() inflates the views and creates the Dialog, so every other method needs it called
 * first; the setters store text and mark each part as used, and show() turns those marks into view
 * visibility just before showing. Button listeners close the dialog before running the caller's
 * code.
 */
package com.melvozo.miaosi.widgets.mydialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvozo.miaosi.R;

/**
 * 提示对话框。builder()要在其他方法之前调用；标题、内容和按钮只显示设置过的
 */
public class IOSAlertDialog {

	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private TextView txt_title;
	private TextView txt_msg;
	private View topline;
	private LinearLayout ll_buttons;
	private TextView btn_neg;
	private View btn_line;
	private TextView btn_pos;
	/**
	 * Set by the setters and read only in setLayout; a part that was never set stays GONE.
	 */
	private boolean showTitle, showMsg, showPosBtn, showNegBtn;

	public IOSAlertDialog(Context context) {
		this.context = context;
	}

	public IOSAlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.ios_alert_dialog, null);
		lLayout_bg = (LinearLayout) view.findViewById(R.id.ios_dialog_bg);
		txt_title = (TextView) view.findViewById(R.id.ios_dialog_title);
		txt_msg = (TextView) view.findViewById(R.id.ios_dialog_msg);
		topline = view.findViewById(R.id.ios_dialog_topline);
		ll_buttons = (LinearLayout) view.findViewById(R.id.ios_dialog_buttons);
		btn_neg = (TextView) view.findViewById(R.id.ios_dialog_neg);
		btn_line = view.findViewById(R.id.ios_dialog_line);
		btn_pos = (TextView) view.findViewById(R.id.ios_dialog_pos);

		// Example for the width below: a screen 1080 pixels wide gives a panel 864 pixels wide,
		// while the height follows the content.
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		// 对话框宽度为屏幕宽度的80%
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public IOSAlertDialog setTitle(String title) {
		showTitle = true;
		txt_title.setText(title);
		return this;
	}

	public IOSAlertDialog setMsg(String msg) {
		showMsg = true;
		txt_msg.setText(msg);
		return this;
	}

	/**
	 * Like the setters, this needs builder() first, since dialog is null until then.
	 */
	public IOSAlertDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * The dialog closes first, then the listener runs.
	 */
	public IOSAlertDialog setPositiveButton(String text,
			final View.OnClickListener listener) {
		showPosBtn = true;
		btn_pos.setText(text);
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(v);
			}
		});
		return this;
	}

	public IOSAlertDialog setNegativeButton(String text,
			final View.OnClickListener listener) {
		showNegBtn = true;
		btn_neg.setText(text);
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(v);
			}
		});
		return this;
	}

	private void setLayout() {
		txt_title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
		txt_msg.setVisibility(showMsg ? View.VISIBLE : View.GONE);
		// Without buttons the dialog only shows its text and is closed through dismiss().
		boolean hasButton = showPosBtn || showNegBtn;
		topline.setVisibility(hasButton ? View.VISIBLE : View.GONE);
		ll_buttons.setVisibility(hasButton ? View.VISIBLE : View.GONE);
		btn_pos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
		btn_neg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
		// The divider between the two buttons shows only when both are present, since it separates
		// them.
		btn_line.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * Visibility is worked out on each show, so setters called between two shows take effect on
	 * the next one.
	 */
	public void show() {
		setLayout();
		dialog.show();
	}

	public void dismiss() {
		// The isShowing check makes this do nothing after a button has already closed the dialog.
		if (dialog.isShowing())
			dialog.dismiss();
	}

}
