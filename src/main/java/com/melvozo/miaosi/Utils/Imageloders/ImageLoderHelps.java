/*
 * Builds and holds the app's Universal Image Loader instance and its display options in static
 * fields that every caller shares.
 */
package com.melvozo.miaosi.Utils.Imageloders;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.melvozo.miaosi.R;

public class ImageLoderHelps {
	private static ImageLoader imageLoader;
	private static ImageLoaderConfiguration imgeLoderConfig;
	private static DisplayImageOptions options;

	/**
	 * The loader is set up only on the first call; later calls return the cached instance and do
	 * not reconfigure it.
	 */
	public static ImageLoader getDefaultImageLoader(Context context) {
		if (imageLoader == null) {
			imageLoader = getImageLoader(context, R.drawable.bitmap_nodata);
		}
		return imageLoader;
	}

	public static ImageLoader getImageLoader(Context context,
			int defualt_resouce) {
		// Each call builds a default configuration from the context, initializes the library's
		// singleton with it and stores that singleton in the shared field.
		imgeLoderConfig = new ImageLoaderConfiguration.Builder(context).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(imgeLoderConfig);
		return imageLoader;
	}

	/**
	 * A new options object is built on every call and overwrites the field. One placeholder
	 * drawable covers loading, an empty URI and failure. Images are cached in memory and on disk,
	 * and RGB_565 decodes at 2 bytes per pixel instead of 4.
	 */
	public static DisplayImageOptions getOptions() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bitmap_nodata)
				.showImageForEmptyUri(R.drawable.bitmap_nodata)
				.showImageOnFail(R.drawable.bitmap_nodata).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(100))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(20))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}
}
