/*
 * Shows an adapter's rows as plain children of a vertical LinearLayout, so every row is created at
 * once and none are recycled.
 */
package com.melvozo.miaosi.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 用LinearLayout纵向排列adapter的每一行，放在ScrollView里时显示全部行
 */
public class LinearLayoutForListView extends LinearLayout {

	public LinearLayoutForListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Replaces the rows laid out before with one view per adapter row.
	 */
	public void setAdapter(BaseAdapter adapter) {
		removeAllViews();
		// Each row is built once with no view to reuse. Later adapter changes appear only after
		// another setAdapter call.
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}

}
