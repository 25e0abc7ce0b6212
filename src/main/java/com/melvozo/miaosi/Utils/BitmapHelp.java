/*
 * Hands out two lazily created, process-wide xUtils loaders, one for work images and one for head
 * icons. Lists share these loaders instead of building one per screen.
 */
package com.melvozo.miaosi.Utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 列表共用的 xUtils 图片加载器：一个用于作品图片，一个用于头像
 */
public class BitmapHelp {

	private static BitmapUtils bitmapUtils;
	private static BitmapUtils headIconBitmapUtils;

	public static BitmapUtils getDefaultBitmapUtils(Context context) {
		if (bitmapUtils == null) {
			// The application context is stored, so the shared loader does not keep an activity
			// alive.
			bitmapUtils = new BitmapUtils(context.getApplicationContext());
		}
		return bitmapUtils;
	}

	public static BitmapUtils getDefaultHeadIconBitmapUtils(Context context) {
		if (headIconBitmapUtils == null) {
			headIconBitmapUtils = new BitmapUtils(context.getApplicationContext());
		}
		return headIconBitmapUtils;
	}
}
