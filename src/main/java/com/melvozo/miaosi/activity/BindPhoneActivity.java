/*
 * Binds a phone number to an account identified by an accessToken and a uid. setIntent starts the
 * screen with both values as extras, and getdata reads them back. myClick, chosen by the id of the
 * clicked view, checks the number. It then either asks the server to send an SMS code, starting a
 * one-minute lock on the code button, or posts the number, code and credentials to the bind
 * endpoint. saveData writes a successful bind to SharedPreferences, posts a RefreshRight event and
 * closes the screen.
 */
package com.melvozo.miaosi.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.EditTextUtils;
import com.melvozo.miaosi.Utils.ErrorUtil;
import com.melvozo.miaosi.Utils.HttpUtil;
import com.melvozo.miaosi.Utils.ParseJson;
import com.melvozo.miaosi.Utils.SharedPreferenceUtils;
import com.melvozo.miaosi.eventbean.RefreshRight;
import com.melvozo.miaosi.widgets.WinToast;
import de.greenrobot.event.EventBus;

public class BindPhoneActivity extends BaseActivity {

	private static Intent intent;
	private String accessToken;
	private String uid;
	private String mobile_value = null;
	private EditText edt_phone_bind;
	private JsonObject strJson;
	private EditText edt_verificationCode_bind;
	private String verificationCode_value = null;
	Button btn_get_code_bind;
	TimeCount time;

	private void findView() {
		edt_phone_bind = (EditText) findViewById(R.id.edt_phone_bind);
		edt_verificationCode_bind = (EditText) findViewById(R.id.edt_verificationCode_bind);
		btn_get_code_bind = (Button) findViewById(R.id.btn_get_code_bind);
		// TimeCount reads btn_get_code_bind in its constructor, so the button must be found before
		// this line. 60000 ms with 1000 ms ticks locks the button for one minute and updates the
		// text each second.
		time = new TimeCount(this, 60000, 1000);
	}

	/**
	 * Keeps the Intent in a static field and starts the activity at once. The extra names must
	 * match the keys getdata reads.
	 */
	public static void setIntent(Context c, String accessToken, String uid) {
		intent = new Intent(c, BindPhoneActivity.class);
		intent.putExtra("accessToken", accessToken);
		intent.putExtra("uid", uid);
		c.startActivity(intent);
	}

	@Override
	protected void getdata() {

		try {
			accessToken = getIntent().getStringExtra("accessToken");
			uid = getIntent().getStringExtra("uid");
		} catch (Exception e) {
			WinToast.toast(this, R.string.intent_erro);

		}

	}

	/**
	 * Both actions require a non-empty 11-character number, so a bind is refused until the number
	 * passes. The length check counts characters only. A new JsonObject is built on each click, so
	 * fields from an earlier click never reach a new request.
	 */
	public void myClick(View v) {
		mobile_value = edt_phone_bind.getText().toString();
		if (mobile_value.equals("")) {
			WinToast.toast(this, "手机号码不能为空");
		} else {
			if (mobile_value.length() != 11) {
				WinToast.toast(this, "手机号码不为11的数字");
			} else {
				strJson = new JsonObject();
				switch (v.getId()) {
				case R.id.btn_get_code_bind:
					// 获取验证码的接口
					strJson.addProperty("mobile", mobile_value);
					HttpUtil.loadData(AppConstant.REGISTER_CODE,
							strJson.toString(), null, null,
							new HttpUtil.CallbackResponse() {

								@Override
								public void getjsonString(String json) {
									// A reply that contains error_code is shown through ErrorUtil.
									// The countdown starts only otherwise, so after a failed
									// request the button stays usable.
									if (ParseJson.parseJsonDeatil(json)
											.containsKey("error_code")) {
										ErrorUtil.tostError(json);
									} else {
										WinToast.toast(BindPhoneActivity.this,
												"验证码已发送，请耐心等待");
										time.start();
									}

								}
							});

					break;

				case R.id.btn_weiboBind:
					// 绑定手机号
					verificationCode_value = edt_verificationCode_bind
							.getText().toString();
					strJson.addProperty("accessToken", accessToken);
					strJson.addProperty("uid", uid);
					strJson.addProperty("mobile", mobile_value);
					strJson.addProperty("verificationCode",
							verificationCode_value);
					// The request body is already built, but nothing is sent while the code field
					// is empty.
					if (!TextUtils.isEmpty(verificationCode_value)) {
						HttpUtil.loadData(AppConstant.BindPhone,
								strJson.toString(), null, null,
								new HttpUtil.CallbackResponse() {

									@Override
									public void getjsonString(String json) {
										if (ParseJson.parseJsonDeatil(json)
												.containsKey("error_code")) {
											ErrorUtil.tostError(json);
										} else {
											saveData(json);
										}

									}
								});
					} else {
						WinToast.toast(this, "请输入验证码");
					}
					break;
				default:
					break;
				}
			}
		}

	}

	@Override
	protected void onCreate() {
		//设置无加载页面
		notUseLoading();
		// notUseLoading runs first so the base overlay and pull-to-refresh are off.
		// setContentLayout must come before findView, because the fields are looked up in the
		// inflated layout.
		setTittleText("绑定手机");
		setContentLayout(R.layout.bind_phone_activity);
		findView();
		EditTextUtils.editTextLinster(edt_phone_bind);
		EditTextUtils.editTextLinster(edt_verificationCode_bind);
	}

	// 保存记录
	public void saveData(String json) {
		// Each field is read again from the same reply JSON. If any read or write throws, the
		// catch shows the failure toast and the screen stays open, but keys written before that
		// point stay saved.
		try {
			// 保存个人资料到本地
			SharedPreferenceUtils.putString("login", "islogin");
			SharedPreferenceUtils
					.putString("uid_sp",
							ParseJson.parseJsonDeatil(json).get("uid")
									.toString());

			SharedPreferenceUtils.putString("mobile_sp",
					ParseJson.parseJsonDeatil(json).get("mobile").toString());
			SharedPreferenceUtils.putString("type_sp",
					ParseJson.parseJsonDeatil(json).get("type").toString());
			SharedPreferenceUtils.putString("nickname_sp",
					ParseJson.parseJsonDeatil(json).get("nickname").toString());
			SharedPreferenceUtils
					.putString("headImg_sp",
							ParseJson.parseJsonDeatil(json).get("headImg")
									.toString());
			SharedPreferenceUtils.putString("bgImg_sp",
					ParseJson.parseJsonDeatil(json).get("bgImg").toString());
			SharedPreferenceUtils.putString("intro_sp",
					ParseJson.parseJsonDeatil(json).get("intro").toString());
			SharedPreferenceUtils.putString("token_sp",
					ParseJson.parseJsonDeatil(json).get("token").toString());
			SharedPreferenceUtils.putString("cdate_sp",
					ParseJson.parseJsonDeatil(json).get("cdate").toString());

			// 绑定成功后通知刷新布局
			EventBus.getDefault().post(new RefreshRight(1));
			WinToast.toast(this, "绑定成功");

			finish();
		} catch (Exception e) {
			WinToast.toast(this, "绑定失败");
		}
	}

}
