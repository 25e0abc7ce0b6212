/*
 * A ViewPager that only passes its constructors through, so it behaves as the plain ViewPager and
 * can be named in layouts.
 */
package com.melvozo.miaosi.widgets.gallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图片详情的翻页控件
 */
public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
