package com.melvozo.miaosi.address.widget;

/**
 * Unlike WheelViewAdapter, items here are strings, and a maximum item length is reported.
 */
public interface WheelAdapter {
	/**
	 * Gets items count
	 * @return the count of wheel items
	 *
	 * 项数
	 */
	public int getItemsCount();

	/**
	 * Gets a wheel item by index.
	 * @param index the item index
	 * @return the wheel item text
	 *
	 * 获取项
	 */
	public String getItem(int index);

	/**
	 * Gets maximum item length.
	 * @return the maximum item length
	 *
	 * 获取项最大长度
	 */
	public int getMaximumLength();
}
