/*
 * Pages through a list of image URLs: each page is an ImageView created on demand, added to the
 * pager and filled by Universal Image Loader with the application's shared display options, then
 * removed when the pager destroys it.
 */
package com.melvozo.miaosi.widgets.gallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvozo.miaosi.MuseApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 每页一张网络图片
 */
public class UrlPagerAdapter extends PagerAdapter {

	private Context context;
	private List<String> resources;

	public UrlPagerAdapter(Context context, List<String> resources) {
		this.context = context;
		this.resources = resources;
	}

	@Override
	public int getCount() {
		return resources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object returned by instantiateItem is the ImageView itself, so identity
		// comparison matches a page to its view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		ImageLoader.getInstance().displayImage(resources.get(position),
				imageView, MuseApplication.getOptions());
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
