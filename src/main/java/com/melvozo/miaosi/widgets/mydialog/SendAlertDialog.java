/*
 * Builder-style wrapper around a Dialog for posting text with an image: builder inflates the
 * layout and creates the Dialog, the setters configure the buttons, image and flags and return
 * this for chaining, and show opens it. builder must run first, because every other method reads
 * the views or the dialog it creates. The negative button always closes the dialog, either after
 * the caller's listener or on its own when none was given, while the positive button only forwards
 * to the caller's listener, leaving the caller to decide when to dismiss.
 */
package com.melvozo.miaosi.widgets.mydialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvozo.miaosi.R;

public class SendAlertDialog {
	
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private ImageView btn_neg;
	private Button btn_pos;

	private EditText edt_sendDialog;
	private ImageView imv_sendDialog;

    private Display display;
	
	public SendAlertDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public SendAlertDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_send_dialog, null);
		
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		btn_neg = (ImageView) view.findViewById(R.id.btn_neg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		edt_sendDialog = (EditText) view.findViewById(R.id.edt_sendDialog);
		imv_sendDialog = (ImageView) view.findViewById(R.id.imv_sendDialog);
		
		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		// 调整dialog背景大小
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		return this;
	}
	
	public EditText getEdt(){
		return edt_sendDialog;
	}
	
	public SendAlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public SendAlertDialog setCanceledOnTouchOutside(boolean ischeckhide) {
		dialog.setCanceledOnTouchOutside(ischeckhide);
		return this;
	}

	public SendAlertDialog setPositiveButton(String text,
			final View.OnClickListener listener) {
		// Only an exact empty string falls back to the default label 发布; any other text,
		// whitespace included, is shown as given.
		if("".equals(text)){
			btn_pos.setText("发布");
		}else{
			btn_pos.setText(text);
		}
		
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
		return this;
	}

	public SendAlertDialog setImg(String img) {
		// A null or empty URL leaves the image view as inflated, and any exception from the loader
		// is caught so the chain still returns this.
		if(!TextUtils.isEmpty(img)){
			try {
				ImageLoader.getInstance().displayImage(img, imv_sendDialog);
			} catch (Exception e) {
			}
		}
		return this;
	}
	public void setpos_Text(String str){
		if(!TextUtils.isEmpty(str)){
			btn_pos.setText(str);
		}
	}
	public SendAlertDialog setNegativeButton(final View.OnClickListener listener) {
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller's listener runs before the dismiss, so it can still read the text
				// through getEdt.
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	private void setLayout() {
		// A listener from setNegativeButton stays; without one the button only closes the dialog.
		if (!btn_neg.hasOnClickListeners())
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void show() {
		// Runs on every show, after the setters, so it can see whether setNegativeButton already
		// attached a listener.
		setLayout();
		dialog.show();
	}

	public void dismiss(){
		// The isShowing check makes a call on a closed or never-shown dialog do nothing.
		if (dialog.isShowing())
		dialog.dismiss();
	}
}
