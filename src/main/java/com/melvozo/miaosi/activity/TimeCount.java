package com.melvozo.miaosi.activity;

import android.os.CountDownTimer;

/**
 * Locks the get-code button for 60 s. Each tick disables it and shows the seconds left, for
 * example 59000 ms shows "59秒". On finish it is re-enabled.
 */
class TimeCount extends CountDownTimer {
	final BindPhoneActivity activity;

	public TimeCount(BindPhoneActivity activity, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		this.activity = activity;
	}

	@Override
	public void onFinish() {// 计时完毕时触发
		activity.btn_get_code_bind.setText("重新验证");
		activity.btn_get_code_bind.setClickable(true);

	}

	@Override
	public void onTick(long millisUntilFinished) {// 计时过程显示
		activity.btn_get_code_bind.setClickable(false);
		activity.btn_get_code_bind.setText(millisUntilFinished / 1000 + "秒");
	}
}
