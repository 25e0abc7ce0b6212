/*
 * Handles sign-up by phone number. One button asks the server to text a verification code; the
 * other posts phone, password and code, and on success logs in with the same phone and password
 * and stores the returned profile. Each request goes through HttpUtil.loadData with a JSON body.
 * Each callback treats a null reply as a network failure and a reply containing "error_code" as a
 * server error. The progress dialog is shown before each request and dismissed in every branch of
 * those callbacks.
 */
package com.melvozo.miaosi.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.EditTextUtils;
import com.melvozo.miaosi.Utils.ErrorUtil;
import com.melvozo.miaosi.Utils.HttpUtil;
import com.melvozo.miaosi.Utils.ParseJson;
import com.melvozo.miaosi.Utils.SharedPreferenceUtils;
import com.melvozo.miaosi.eventbean.RefreshRight;
import com.melvozo.miaosi.widgets.CustomProgressDialog;
import com.melvozo.miaosi.widgets.WinToast;
import de.greenrobot.event.EventBus;

public class RegisterActivity extends BaseActivity {
	private EditText edt_phone_number_register_activity, edt_phone_code_register_activity, edt_password_register_activity;
	/**
	 * One JSON body serves the whole screen, so both requests reuse the same object and
	 * addProperty replaces a key each time it is set again.
	 */
	private JsonObject strJson;
	TimeCount time;
	String mobile_value = null, password_value = null;
	private String verificationCode_value = null;
	Button btn_get_code_register_activity;
	CustomProgressDialog myDialog;

	@Override
	protected void onCreate() {
		notUseLoading();
		setTittleText("注册");
		setContentLayout(R.layout.register_activity);
		findView();
		EditTextUtils.editTextLinster(edt_phone_code_register_activity);
		EditTextUtils.editTextLinster(edt_password_register_activity);
	}

	private void findView() {
		edt_phone_number_register_activity = (EditText) findViewById(R.id.edt_phone_number_register_activity);
		edt_phone_code_register_activity = (EditText) findViewById(R.id.edt_phone_code_register_activity);
		btn_get_code_register_activity = (Button) findViewById(R.id.btn_get_code_register_activity);
		edt_password_register_activity = (EditText) findViewById(R.id.edt_password_register_activity);
		strJson = new JsonObject();
		// Built here with 60000 and 1000, but only started once the server accepts a code request.
		time = new TimeCount(this, 60000, 1000);
		myDialog = CustomProgressDialog.createDialog(this);
		// Touches outside the dialog do not dismiss it, so it stays until a callback dismisses it.
		myDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Chooses the action by the clicked view's id; any other id matches no case and does nothing.
	 */
	public void myClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_code_register_activity:// 获取验证码的点击事件
			mobile_value = edt_phone_number_register_activity.getText().toString();
			if (mobile_value.equals("")) {
				WinToast.toast(this, "手机号码不能为空");
				return;
			}
			// Only emptiness and length are checked, so "13800000000" passes while "1380000" stops
			// here with a toast and no request.
			if (mobile_value.length() != 11) {
				WinToast.toast(this, "手机号码不为11的数字");
				return;
			}
			strJson.addProperty("mobile", mobile_value);
			myDialog.show();
			HttpUtil.loadData(AppConstant.REGISTER_CODE, strJson.toString(), null, null, new HttpUtil.CallbackResponse() {

				public void getjsonString(String jsonString) {
					if (jsonString == null) {
						WinToast.toast(RegisterActivity.this, R.string.erro_net);
						myDialog.dismiss();
					} else if (ParseJson.parseJsonDeatil(jsonString).containsKey("error_code")) {
						ErrorUtil.tostError(jsonString);
						myDialog.dismiss();
					} else {
						WinToast.toast(RegisterActivity.this, "获取验证码成功，请耐心等待");
						myDialog.dismiss();
						// The countdown starts only after a successful reply, so a failed request
						// leaves it unstarted.
						time.start();
					}
				}
			});
			break;
		case R.id.btn_user_register_register_activity:// 注册按钮的点击事件
			mobile_value = edt_phone_number_register_activity.getText().toString();
			password_value = edt_password_register_activity.getText().toString();
			verificationCode_value = edt_phone_code_register_activity.getText().toString();
			// The body is filled before validation, so values from a rejected click remain in
			// strJson for the next request.
			strJson.addProperty("mobile", mobile_value);
			strJson.addProperty("password", password_value);
			strJson.addProperty("verificationCode", verificationCode_value);
			// Checks run in this order, so a 5-character password stops here even if the code is
			// also empty.
			if (password_value.length() < 6) {
				WinToast.toast(this, "密码不能小于六位");
				return;
			}
			if (verificationCode_value.equals("")) {
				WinToast.toast(this, "验证码不能为空");
				return;
			}
			myDialog.show();
			HttpUtil.loadData(AppConstant.REGISTER, strJson.toString(), null, null, new HttpUtil.CallbackResponse() {
				public void getjsonString(String jsonString) {
					if (jsonString == null) {
						WinToast.toast(RegisterActivity.this, R.string.erro_net);
						myDialog.dismiss();
					} else if (ParseJson.parseJsonDeatil(jsonString).containsKey("error_code")) {
						ErrorUtil.tostError(jsonString);
						myDialog.dismiss();
					} else {
						Toast.makeText(RegisterActivity.this, "注册成功正在自动登录，请稍后", Toast.LENGTH_LONG).show();
						// Login uses the same field values that the register request just sent.
						autoLogin(mobile_value, password_value);
						// The dialog closes right after login starts, without waiting for the
						// login reply.
						myDialog.dismiss();
					}
				}

			});
			break;
		}
	}

	/**
	 * Builds a fresh local body from the mobile_value and password_value fields and posts it to
	 * the login address. On success it empties "user_info_pre" before saveData writes the new
	 * session.
	 */
	public void autoLogin(String strPhone, String strPass) {
		JsonObject strJson = new JsonObject();
		strJson.addProperty("mobile", mobile_value);
		strJson.addProperty("password", password_value);
		HttpUtil.loadData(AppConstant.LOGIN, strJson.toString(), null, null, new HttpUtil.CallbackResponse() {

			@Override
			public void getjsonString(String jsonString) {
				if (ParseJson.parseJsonDeatil(jsonString).containsKey("error_code")) {
					ErrorUtil.tostError(jsonString);
					Toast.makeText(RegisterActivity.this, "登录失败，请手动登录", Toast.LENGTH_LONG).show();
				} else {
					SharedPreferenceUtils.clearFileContent(RegisterActivity.this, "user_info_pre");
					saveData(jsonString);
				}
			}
		});
	}

	/**
	 * Follows the EventBus naming form for receiving RefreshRight events on the main thread. The
	 * body is empty.
	 */
	public void onEventMainThread(RefreshRight event) {

	}

	/**
	 * Parses the reply again for each key, reading uid, mobile, type, nickname, headImg, bgImg,
	 * intro, token and cdate in turn.
	 */
	public void saveData(String jsonString) {
		try {
			// If any read throws, the remaining writes, the events and finish() are skipped, and the
			// catch clears the keys already written and asks the user to log in by hand.
			SharedPreferenceUtils.putString("login", "islogin");
			SharedPreferenceUtils.putString("uid_sp", ParseJson.parseJsonDeatil(jsonString).get("uid").toString());
			SharedPreferenceUtils.putString("mobile_sp", ParseJson.parseJsonDeatil(jsonString).get("mobile").toString());
			SharedPreferenceUtils.putString("type_sp", ParseJson.parseJsonDeatil(jsonString).get("type").toString());
			SharedPreferenceUtils.putString("nickname_sp", ParseJson.parseJsonDeatil(jsonString).get("nickname").toString());
			SharedPreferenceUtils.putString("headImg_sp", ParseJson.parseJsonDeatil(jsonString).get("headImg").toString());
			SharedPreferenceUtils.putString("bgImg_sp", ParseJson.parseJsonDeatil(jsonString).get("bgImg").toString());
			SharedPreferenceUtils.putString("intro_sp", ParseJson.parseJsonDeatil(jsonString).get("intro").toString());
			SharedPreferenceUtils.putString("token_sp", ParseJson.parseJsonDeatil(jsonString).get("token").toString());
			SharedPreferenceUtils.putString("cdate_sp", ParseJson.parseJsonDeatil(jsonString).get("cdate").toString());
			// Posts RefreshRight events with 1 and then 5 before closing this screen.
			EventBus.getDefault().post(new RefreshRight(1));
			EventBus.getDefault().post(new RefreshRight(5));
			finish();
		} catch (Exception e) {
			SharedPreferenceUtils.clearFileContent(RegisterActivity.this, "user_info_pre");
			Toast.makeText(RegisterActivity.this, "登录失败，请手动登录", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Left empty: this screen loads nothing when it opens.
	 */
	@Override
	protected void getdata() {

	}

}
