package com.melvozo.miaosi.activity;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Locks the get-code button of BindPhoneActivity or RegisterActivity for 60 s. Each tick disables
 * it and shows the seconds left, for example 59000 ms shows "59秒". On finish it is re-enabled.
 */
class TimeCount extends CountDownTimer {
	final Button button;

	public TimeCount(BindPhoneActivity activity, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		this.button = activity.btn_get_code_bind;
	}

	public TimeCount(RegisterActivity registerActivity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		button = registerActivity.btn_get_code_register_activity;
	}

	@Override
	public void onFinish() {// 计时完毕时触发
		button.setText("重新验证");
		button.setClickable(true);

	}

	@Override
	public void onTick(long millisUntilFinished) {// 计时过程显示
		button.setClickable(false);
		// Integer division drops the fraction, so 59500 ms shows as "59秒".
		button.setText(millisUntilFinished / 1000 + "秒");
	}
}
