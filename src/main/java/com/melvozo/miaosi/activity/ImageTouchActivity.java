/*
 * Shows a single image from a URL in a swipeable gallery pager. setIntent puts the URL in the
 * "imagesurl" extra and starts the activity; onCreate reads it back in getdata, wraps it in a
 * one-item list for UrlPagerAdapter and attaches that to the GalleryViewPager.
 */
package com.melvozo.miaosi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.melvozo.miaosi.R;
import com.melvozo.miaosi.widgets.WinToast;
import com.melvozo.miaosi.widgets.gallery.GalleryWidget.GalleryViewPager;
import com.melvozo.miaosi.widgets.gallery.GalleryWidget.UrlPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片详情
 */
public class ImageTouchActivity extends UmengActivity {
	private List<String> list = new ArrayList<String>();
	private String imagesurl;
	/**
	 * Holds the last intent built by setIntent; it is shared by every instance, since it is
	 * static.
	 */
	static Intent intent;
	private GalleryViewPager mViewPager;

	private void getdata() {
		try {
			imagesurl = getIntent().getStringExtra("imagesurl");
			// Appending "" lets a null URL log as "null".
			Log.i("images", imagesurl + "");

		} catch (Exception e) {
			// If reading the extra throws, a toast is shown and the activity is asked to finish.
			WinToast.toast(this, R.string.intent_erro);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagetouch_activity);
		getdata();
		// The pager gets exactly one page, this URL.
		list.add(imagesurl);
		UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, list);
		mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
		// Keeps up to three pages on each side alive; with a single page this has no visible
		// effect.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(pagerAdapter);
	}

	/**
	 * 打开图片详情
	 * @param context
	 * @param imagesurl
	 */
	public static void setIntent(Context context, String imagesurl) {
		intent = new Intent(context, ImageTouchActivity.class);
		intent.putExtra("imagesurl", imagesurl);
		context.startActivity(intent);
	}

}
