/*
 * Formats a server timestamp given in whole seconds as a date string precise to the minute.
 */
package com.melvozo.miaosi.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * 把秒数（文本）转成 "yyyy-MM-dd HH:mm"
	 */
	public static String getStrTime(String seconds) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		// Seconds are multiplied by 1000 to get the milliseconds Date needs. Text that is not a
		// number throws NumberFormatException, and the result uses the device's default time zone.
		return format.format(new Date(Long.parseLong(seconds.trim()) * 1000L));
	}
}
