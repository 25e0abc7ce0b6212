package com.melvozo.miaosi.address.widget;

/**
 * Notified with the previous and the new item index when the wheel's current item changes.
 */
public interface OnWheelChangedListener {
	/**
	 * 滚轮偏移回调
	 *
	 * @param wheel
	 *            滚轮
	 * @param oldValue old滚轮位置
	 * @param newValue new滚轮位置
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
