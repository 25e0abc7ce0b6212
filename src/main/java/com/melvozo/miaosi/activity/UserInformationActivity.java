/*
 * Profile screen showing the stored head image, mobile number and nickname, with nickname editing
 * and logout. Every value comes from preferences, not the server, so it shows what the last login
 * saved. Logout clears that file and posts IsExit(true), so other screens can switch to the
 * logged-out state.
 */
package com.melvozo.miaosi.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.SharedPreferenceUtils;
import com.melvozo.miaosi.eventbean.IsExit;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

/**
 * 个人资料：头像、昵称、手机号，修改昵称和退出登录。
 */
public class UserInformationActivity extends BaseActivity implements View.OnClickListener {
	private ImageView imv_head_user_info;
	private TextView tv_nickname_user_info, tv_mobile_user_info;
	private LinearLayout ll_nickname_user_info;
	private Button btn_exit_user_info;

	@Override
	protected void onCreate() {
		notUseLoading();
		setTittleText("个人资料");
		setContentLayout(R.layout.user_information_activity);
		findView();
	}

	private void findView() {
		imv_head_user_info = (ImageView) findViewById(R.id.imv_head_user_info);
		tv_nickname_user_info = (TextView) findViewById(R.id.tv_nickname_user_info);
		tv_mobile_user_info = (TextView) findViewById(R.id.tv_mobile_user_info);
		ll_nickname_user_info = (LinearLayout) findViewById(R.id.ll_nickname_user_info);
		btn_exit_user_info = (Button) findViewById(R.id.btn_exit_user_info);
		// The head image gets 35 px rounded corners. An empty stored URL or a failed load shows
		// the default user_head image from the head options.
		ImageLoader.getInstance().displayImage(SharedPreferenceUtils.getString("headImg_sp"),
				imv_head_user_info, MuseApplication.getOptionsForHead(35));
		// The mobile number is read only once here; unlike the nickname, it is not refreshed on
		// resume.
		tv_mobile_user_info.setText(SharedPreferenceUtils.getString("mobile_sp"));
		ll_nickname_user_info.setOnClickListener(this);
		btn_exit_user_info.setOnClickListener(this);
	}

	/**
	 * The nickname is read again each time, so a change made in ReSetNickNameActivity shows on
	 * return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		tv_nickname_user_info.setText(SharedPreferenceUtils.getString("nickname_sp"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_nickname_user_info:
			// The edited nickname appears when this screen resumes.
			startActivity(new Intent(this, ReSetNickNameActivity.class));
			break;
		case R.id.btn_exit_user_info:
			// 退出登录：清除本地保存的登录信息，通知菜单恢复未登录状态
			SharedPreferenceUtils.clearFileContent(this, "user_info_pre");
			// Posted after clearing, so receivers that read preferences already see the logged-out
			// state.
			EventBus.getDefault().post(new IsExit(true));
			finish();
			break;
		}
	}

	@Override
	protected void getdata() {

	}

}
