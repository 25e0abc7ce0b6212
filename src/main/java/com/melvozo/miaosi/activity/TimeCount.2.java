package com.melvozo.miaosi.activity;

import android.os.CountDownTimer;

/**
 * Drives the verification-code button while a code request is cooling down.
 */
class TimeCount extends CountDownTimer {
	final RegisterActivity activity;

	public TimeCount(RegisterActivity registerActivity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		activity = registerActivity;
	}

	@Override
	public void onFinish() {
		activity.btn_get_code_register_activity.setText("重新验证");
		activity.btn_get_code_register_activity.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		activity.btn_get_code_register_activity.setClickable(false);
		// Integer division drops the fraction, so 59500 ms shows as "59秒".
		activity.btn_get_code_register_activity.setText(millisUntilFinished / 1000 + "秒");
	}
}
