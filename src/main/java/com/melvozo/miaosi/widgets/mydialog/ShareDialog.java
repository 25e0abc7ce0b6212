/*
 * Bottom sheet of share targets: builder inflates the share layout, makes it at least as wide as
 * the display, wires the back item to close the dialog, and pins the Dialog window to the bottom
 * edge. setonclick then hands one listener to all six share targets, so that listener tells them
 * apart by the clicked view. builder must be called before the setters or show, since they read
 * the view and dialog it creates.
 */
package com.melvozo.miaosi.widgets.mydialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melvozo.miaosi.R;

public class ShareDialog {

	private Context context;

	private Dialog dialog;

	private View view;

	private Display display;

	public ShareDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public ShareDialog builder() {
		// 获取Dialog布局
		view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_share,
				null);

		// 设置Dialog最小宽度为屏幕宽度
		view.setMinimumWidth(display.getWidth());
		
		view.findViewById(R.id.tv_share_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		// Offsets of 0 place the window flush against the bottom edge set by the gravity above.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);

		return this;
	}

	public ShareDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ShareDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/*
	 * 设置分享监听器
	 */
	public ShareDialog setonclick(View.OnClickListener olc){
		view.findViewById(R.id.imb_QQShare).setOnClickListener(olc);
		view.findViewById(R.id.imb_QQzoneShare).setOnClickListener(olc);
		view.findViewById(R.id.imb_weiboShare).setOnClickListener(olc);
		view.findViewById(R.id.imb_weixin_p_Share).setOnClickListener(olc);
		view.findViewById(R.id.imb_weixinShare).setOnClickListener(olc);
		view.findViewById(R.id.imb_copy_link).setOnClickListener(olc);
		return this;
	}

	
	
	public void show() {
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

}
