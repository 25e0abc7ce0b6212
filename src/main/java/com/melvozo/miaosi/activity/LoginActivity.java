/*
 * Login screen. It checks the phone and password fields, posts them to the login endpoint, and on
 * success stores the returned profile in preferences. The HttpUtil callback picks one of three
 * outcomes: no response, an error body, or a profile. saveData writes the keys other screens read,
 * such as uid_sp and token_sp, then posts RefreshRight(1) and closes. The screen also closes when
 * RegisterActivity posts RefreshRight(5).
 */
package com.melvozo.miaosi.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.ErrorUtil;
import com.melvozo.miaosi.Utils.HttpUtil;
import com.melvozo.miaosi.Utils.ParseJson;
import com.melvozo.miaosi.Utils.SharedPreferenceUtils;
import com.melvozo.miaosi.eventbean.RefreshRight;
import com.melvozo.miaosi.widgets.WinToast;

import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 登录：手机号和密码登录，成功后保存个人资料，通知刷新并关闭；注册入口打开RegisterActivity。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText edt_mobile_login, edt_password_login;
	private Button btn_login;
	private TextView tv_register_login;

	@Override
	protected void onCreate() {
		notUseLoading();
		setTittleText("登录");
		setContentLayout(R.layout.login_activity);
		findView();
	}

	private void findView() {
		edt_mobile_login = (EditText) findViewById(R.id.edt_mobile_login);
		edt_password_login = (EditText) findViewById(R.id.edt_password_login);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_register_login = (TextView) findViewById(R.id.tv_register_login);
		btn_login.setOnClickListener(this);
		tv_register_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_register_login:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		}
	}

	private void login() {
		String mobile = edt_mobile_login.getText().toString();
		String password = edt_password_login.getText().toString();
		// Empty fields are rejected here, so no request is sent and the toast names the missing
		// field.
		if (TextUtils.isEmpty(mobile)) {
			WinToast.toast(this, "手机号码不能为空");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			WinToast.toast(this, "密码不能为空");
			return;
		}
		JsonObject strJson = new JsonObject();
		strJson.addProperty("mobile", mobile);
		strJson.addProperty("password", password);
		// Passing null for uid and token makes HttpUtil fall back to the stored values, which are
		// "" when nobody is logged in.
		HttpUtil.loadData(AppConstant.LOGIN, strJson.toString(), null, null, new HttpUtil.CallbackResponse() {

			@Override
			public void getjsonString(String jsonString) {
				// null is what HttpUtil delivers when the request itself failed.
				if (jsonString == null) {
					WinToast.toast(LoginActivity.this, R.string.erro_net);
				} else if (ParseJson.parseJsonDeatil(jsonString).containsKey("error_code")) {
					ErrorUtil.tostError(jsonString);
				} else {
					// 与注册后的自动登录一样：先清掉旧的资料再保存
					SharedPreferenceUtils.clearFileContent(LoginActivity.this, "user_info_pre");
					saveData(jsonString);
				}
			}
		});
	}

	/**
	 * Stores the login response under the same keys as RegisterActivity.saveData, then tells the
	 * menus to refresh and closes this screen.
	 */
	private void saveData(String jsonString) {
		try {
			Map<?, ?> user = ParseJson.parseJsonDeatil(jsonString);
			SharedPreferenceUtils.putString("login", "islogin");
			// Each get(...).toString() throws NullPointerException when a field is missing or JSON
			// null, and the catch below turns that into the "登录失败" toast. ParseJson returns uid as
			// an Integer, so toString gives "12", not "12.0".
			SharedPreferenceUtils.putString("uid_sp", user.get("uid").toString());
			SharedPreferenceUtils.putString("mobile_sp", user.get("mobile").toString());
			SharedPreferenceUtils.putString("type_sp", user.get("type").toString());
			SharedPreferenceUtils.putString("nickname_sp", user.get("nickname").toString());
			SharedPreferenceUtils.putString("headImg_sp", user.get("headImg").toString());
			SharedPreferenceUtils.putString("bgImg_sp", user.get("bgImg").toString());
			SharedPreferenceUtils.putString("intro_sp", user.get("intro").toString());
			SharedPreferenceUtils.putString("token_sp", user.get("token").toString());
			SharedPreferenceUtils.putString("cdate_sp", user.get("cdate").toString());
			// Posted only after every key is written, so a receiver that reads preferences sees
			// the full profile.
			EventBus.getDefault().post(new RefreshRight(1));
			finish();
		} catch (Exception e) {
			WinToast.toast(this, "登录失败");
		}
	}

	/**
	 * RegisterActivity posts RefreshRight(5) once it has registered and logged in, so this screen
	 * under it closes too.
	 */
	public void onEventMainThread(RefreshRight event) {
		// Other RefreshRight values, including the 1 this screen posts itself, are ignored here.
		if (event.getIsResfresh() == 5) {
			finish();
		}
	}

	@Override
	protected void getdata() {

	}

}
