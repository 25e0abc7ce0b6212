/*
 * Sets up process-wide services when the app starts, and gives static access to the stored login
 * data and the image display settings. onCreate records the instance first. It then configures
 * Universal Image Loader with getOptions as the default and prepares the three share clients.
 * isLogin, getUid and getToken read through SharedPreferenceUtils, which reaches the preferences
 * through getInstance, so these calls work only after onCreate has run.
 */
package com.melvozo.miaosi;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.melvozo.miaosi.Utils.ShareUtlis;
import com.melvozo.miaosi.Utils.SharedPreferenceUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 应用入口：初始化图片加载器和分享接口，并提供登录信息和图片显示参数
 */
public class MuseApplication extends Application {

	/**
	 * Set once in onCreate; it is null until the framework creates the application.
	 */
	private static MuseApplication instance;
	/**
	 * Built lazily by getOptions and then shared by every caller, including the loader's own
	 * default options.
	 */
	private static DisplayImageOptions options;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else, so code reached from the calls that follow can already
		// use getInstance.
		instance = this;
		initImageLoader(this);
		// 分享接口在启动时建好，之后每个界面都可直接分享
		ShareUtlis.initTencent();
		ShareUtlis.initWeiBo();
		ShareUtlis.initWeixin();
	}

	public static MuseApplication getInstance() {
		return instance;
	}

	private static void initImageLoader(Context context) {
		// Loader threads run two steps below normal priority. Disk files are named by the MD5 of
		// the URL, and the disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes. LIFO
		// serves the newest request first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(getOptions())
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 已登录：保存的 login 为 "islogin"
	 */
	public static boolean isLogin() {
		// A missing key reads as "", so a fresh install counts as logged out.
		return "islogin".equals(SharedPreferenceUtils.getString("login"));
	}

	public static String getUid() {
		return SharedPreferenceUtils.getString("uid_sp");
	}

	public static String getToken() {
		return SharedPreferenceUtils.getString("token_sp");
	}

	/**
	 * 普通图片的显示参数，加载中、地址为空和失败时都显示 bitmap_nodata
	 */
	public static DisplayImageOptions getOptions() {
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.bitmap_nodata)
					.showImageForEmptyUri(R.drawable.bitmap_nodata)
					.showImageOnFail(R.drawable.bitmap_nodata)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return options;
	}

	/**
	 * 头像的显示参数：默认头像 user_head，圆角半径为 radius 像素
	 */
	public static DisplayImageOptions getOptionsForHead(int radius) {
		// Each call builds a new options object around the given radius; callers in this code pass
		// 30 or 35.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_head)
				.showImageForEmptyUri(R.drawable.user_head)
				.showImageOnFail(R.drawable.user_head)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(radius))
				.build();
	}
}
