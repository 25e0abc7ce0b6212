/*
 * Turns the button into a status display driven by setProgress, where the number picks the text
 * and whether the button can be tapped. Leaving 0 saves the current text so that returning to 0
 * restores it, and mStateText keeps the last status text to tell whether the caller changed the
 * text meanwhile.
 */
package com.melvozo.miaosi.widgets.buttonprogress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 带进度状态的按钮：0 空闲，显示按钮本身的文字；1到99 进行中；100 完成；-1 失败
 */
public class CircularProgressButton extends Button {

	private static final String TEXT_COMPLETE = "完成";
	private static final String TEXT_ERROR = "失败";
	private static final String TEXT_INDETERMINATE = "请稍候...";

	private int mProgress;
	private boolean mIndeterminateProgressMode;
	/**
	 * 空闲状态的文字，离开空闲状态时记下，回到空闲状态时还原
	 */
	private CharSequence mIdleText;
	/**
	 * 本按钮最后一次显示的状态文字
	 */
	private CharSequence mStateText;

	public CircularProgressButton(Context context) {
		super(context);
	}

	public CircularProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularProgressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getProgress() {
		return mProgress;
	}

	/**
	 * 进行中时不再显示百分比，只显示等待文字
	 */
	public void setIndeterminateProgressMode(boolean indeterminateProgressMode) {
		mIndeterminateProgressMode = indeterminateProgressMode;
	}

	/**
	 * Example: with text Save, setProgress(40) stores Save, shows 40% and disables the button;
	 * setProgress(100) shows 完成 and enables it; setProgress(0) puts Save back.
	 */
	public void setProgress(int progress) {
		// The idle text is captured only while the current state is idle, so moving between two
		// busy states keeps the first saved text.
		if (mProgress == 0) {
			mIdleText = getText();
		}
		mProgress = progress;
		if (progress == 0) {
			// Text set by the caller while the button was busy, done or failed becomes the new
			// idle text; otherwise the text from before is put back.
			if (mStateText != null && !mStateText.toString().equals(getText().toString())) {
				mIdleText = getText();
			}
			mStateText = null;
			setText(mIdleText);
			setEnabled(true);
			return;
		}
		if (progress == -1) {
			mStateText = TEXT_ERROR;
			setEnabled(true);
		} else if (progress >= 100) {
			mStateText = TEXT_COMPLETE;
			setEnabled(true);
		} else {
			mStateText = mIndeterminateProgressMode ? TEXT_INDETERMINATE : progress + "%";
			setEnabled(false);
		}
		setText(mStateText);
	}

}
