/*
 * Switches a TextView on each click between a folded state, limited to three lines and ending in
 * an ellipsis, and an unfolded state with no line limit. isFolded records which state is showing.
 */
package com.melvozo.miaosi.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 可伸缩的简介文字：长文字收起为几行，点击展开，再点击收起
 */
public class ShenSuoTextView extends TextView {

	private static final int FOLDED_LINES = 3;
	private boolean isFolded = true;

	public ShenSuoTextView(Context context) {
		super(context);
		// Every constructor starts folded and installs the click toggle.
		init();
	}

	public ShenSuoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShenSuoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		fold();
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFolded) {
					isFolded = false;
					setMaxLines(Integer.MAX_VALUE);
					setEllipsize(null);
				} else {
					fold();
				}
			}
		});
	}

	private void fold() {
		isFolded = true;
		setMaxLines(FOLDED_LINES);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	/**
	 * 设置新的文字后先收起
	 */
	public void setText(String text) {
		super.setText(text);
		fold();
	}

}
