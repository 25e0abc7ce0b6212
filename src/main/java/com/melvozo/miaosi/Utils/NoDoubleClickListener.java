/*
 * Base for click handlers that should run at most once per second; subclasses put their work in
 * onNoDoubleClick.
 */
package com.melvozo.miaosi.Utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连续点击：上一次处理的点击之后 1 秒内的点击被忽略
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

	private static final int MIN_CLICK_DELAY_TIME = 1000;

	/**
	 * Starting at minus the delay lets the first click through even when elapsedRealtime is still
	 * below 1000.
	 */
	private long lastClickTime = -MIN_CLICK_DELAY_TIME;

	@Override
	public void onClick(View v) {
		long currentTime = SystemClock.elapsedRealtime();
		// Example: clicks at 5000, 5600 and 6000 ms. The second is dropped (600 < 1000) and the
		// third runs (exactly 1000). The gap is measured from the last handled click, not the last
		// one received.
		if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			onNoDoubleClick(v);
		}
	}

	public abstract void onNoDoubleClick(View v);
}
