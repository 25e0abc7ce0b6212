package com.melvozo.miaosi.address.viewadpter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮数据
 * 
 */
public interface WheelViewAdapter {
	/**
	 * 滚轮条目数
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Returns view for specified wheel item
	 * 
	 * 获取视图
	 * 
	 * @param index
	 *            滚轮条目位置
	 * @param convertView
	 *            the old view to reuse if possible
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the wheel item view
	 */
	public View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Returns view for empty wheel item
	 * 
	 * 获取空视图
	 * 
	 * @param convertView
	 *            the old view to reuse if possible
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the empty item view
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * 注册数据观察者
	 * 
	 * @param observer
	 *            the observer to be registered
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 注销数据观察者
	 * 
	 * @param observer
	 *            the observer to be unregistered
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
