/*
 * Gives a WheelView one centred, single-line TextView per string, reusing the passed view when it
 * is already a TextView. Blank rows outside the array use the same kind of view with empty text.
 * Data-set observers are kept in a DataSetObservable so a wheel can register and unregister as its
 * adapter changes.
 */
package com.melvozo.miaosi.address.viewadpter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字滚轮数据：每一条是一行居中的文字
 */
public class ArrayWheelAdapter implements WheelViewAdapter {
	private final Context context;
	private final String[] items;
	private final DataSetObservable observable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView textView = getTextView(convertView);
		// index must lie in 0..items.length-1. WheelView asks only for indexes inside that range
		// and uses getEmptyItem for the rest.
		textView.setText(items[index]);
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView textView = getTextView(convertView);
		textView.setText("");
		return textView;
	}

	private TextView getTextView(View convertView) {
		// Anything that is not a TextView, null included, leads to a new view.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		// Ten dp of padding above and below. At a density of 2.0 this is 20 pixels.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		TextView textView = new TextView(context);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setGravity(Gravity.CENTER);
		textView.setMaxLines(1);
		textView.setTextSize(16);
		textView.setTextColor(0xFF333333);
		textView.setPadding(0, padding, 0, padding);
		return textView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
