/*
 * Splash screen that stores the display's width, height and density in TelephoneInfo and plays the
 * start_set animation. After 2500 ms it opens MenuActivity and finishes itself. A static helper
 * separately broadcasts a launcher request for a home-screen shortcut that opens this screen.
 */
package com.melvozo.miaosi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.melvozo.miaosi.R;
import com.melvozo.miaosi.bean.TelephoneInfo;

/**
 * 开始界面
 */
public class StartActivity extends UmengActivity {

	Intent intent;

	SharedPreferences preferences;

	Handler handler;

	/**
	 * 选择页面跳转
	 */
	void choseJump() {
		// Always opens MenuActivity; no branch chooses another screen.
		intent = new Intent(StartActivity.this, MenuActivity.class);
		startActivity(intent);
	}

	/**
	 * The shortcut takes its name from app_name and its image from the icon drawable. Setting
	 * "duplicate" to false asks the launcher not to add a second copy.
	 */
	public static void createSystemSwitcherShortCut(final Context context) {
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		// 需要显示的名称
		int titleId = R.string.app_name;
		// 快捷图片
		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context, R.drawable.icon);
		// 点击快捷图片，运行的程序主入口
		Intent intent = new Intent(context, StartActivity.class);
		// The shortcut is launched from outside any task, so this flag lets the activity start in
		// a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 快捷方式名称
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(titleId));
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		context.sendBroadcast(shortcutintent);
	}

	private void setTelePhoneInfos() {
		DisplayMetrics dm = new DisplayMetrics();
		// Width and height are pixel sizes from the default display; density comes from the
		// resource metrics instead.
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		TelephoneInfo.setScreenHeight(screenHeight);
		TelephoneInfo.setScreenWidth(screenWidth);

		DisplayMetrics dm2 = getResources().getDisplayMetrics();
		float density = dm2.density;
		TelephoneInfo.setDensity(density);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_layout);
		setTelePhoneInfos();

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.start_set);

		ImageView imgView = (ImageView) findViewById(R.id.imv_start);

		// Kept in a field so onDestroy can remove the pending jump.
		handler = new Handler();
		Runnable runnable = new Runnable() {
			public void run() {
				choseJump();
				finish();
			}
		};
		// Because finish() runs right after the jump, pressing back in the menu does not return to
		// this screen.
		handler.postDelayed(runnable, 2500);
		imgView.startAnimation(anim);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Back during the delay closes this screen, so the pending jump to the menu is dropped.
		handler.removeCallbacksAndMessages(null);
	}

}
