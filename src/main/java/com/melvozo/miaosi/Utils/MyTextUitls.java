/*
 * Small string helpers: an empty-field check for form input, and splitting material text into
 * tags.
 */
package com.melvozo.miaosi.Utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MyTextUitls {

	/**
	 * 有任何一项为 null 或空串时返回 true
	 */
	public static boolean isnullAllString(List<String> strings) {
		// An empty list has nothing to fail, so it returns false.
		for (String s : strings) {
			if (TextUtils.isEmpty(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 把材质文本按逗号、顿号、分号或空白拆成标签，去掉空项
	 */
	public static String[] toMaterialsArray(String material) {
		List<String> list = new ArrayList<String>();
		// A run of separators counts as one split point. A leading separator still yields a
		// leading empty item, which the check below drops. Example: ",棉，麻；" splits to "", "棉", "麻"
		// and returns ["棉", "麻"]. material must not be null.
		for (String s : material.split("[,，、;；\\s]+")) {
			if (!TextUtils.isEmpty(s)) {
				list.add(s);
			}
		}
		return list.toArray(new String[list.size()]);
	}
}
