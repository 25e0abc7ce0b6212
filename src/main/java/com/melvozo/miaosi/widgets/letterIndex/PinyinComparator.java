/*
 * Orders users by one sort letter taken from the start of their nickname by getSortLetter, with #
 * after every letter.
 */
package com.melvozo.miaosi.widgets.letterIndex;

import com.melvozo.miaosi.bean.User;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Comparator;

/**
 * 按昵称拼音首字母给设计师排序，首字不是字母或汉字的归到#，排在最后
 */
public class PinyinComparator implements Comparator<User> {

	@Override
	public int compare(User o1, User o2) {
		String s1 = getSortLetter(o1.getNickname());
		String s2 = getSortLetter(o2.getNickname());
		// Equal letters compare as 0, so users with the same initial get no finer order; # is
		// checked before compareTo because '#' sorts before 'A' in char order.
		if (s1.equals(s2)) {
			return 0;
		} else if (s1.equals("#")) {
			return 1;
		} else if (s2.equals("#")) {
			return -1;
		}
		return s1.compareTo(s2);
	}

	/**
	 * 昵称的首字母（大写A到Z），汉字取拼音的首字母，其他的返回#
	 */
	public static String getSortLetter(String nickname) {
		if (nickname == null || nickname.length() == 0) {
			return "#";
		}
		char c = nickname.charAt(0);
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
			c = pinyin[0].charAt(0);
		}
		c = Character.toUpperCase(c);
		if (c >= 'A' && c <= 'Z') {
			return String.valueOf(c);
		}
		return "#";
	}

}
