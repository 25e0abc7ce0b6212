/*
 * Lets the user change their nickname. The field starts with the nickname saved under nickname_sp,
 * and MyClick checks the length before posting the new nickname to the update endpoint under a
 * progress dialog. A reply with error_code 400 is shown as a taken nickname, while other errors go
 * to ErrorUtil, and RequireLogin sees every error reply. On success the stored nickname is
 * replaced, RefreshRight(1) is posted and the screen finishes.
 */
package com.melvozo.miaosi.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.EditTextUtils;
import com.melvozo.miaosi.Utils.ErrorUtil;
import com.melvozo.miaosi.Utils.HttpUtil;
import com.melvozo.miaosi.Utils.ParseJson;
import com.melvozo.miaosi.Utils.RequireLogin;
import com.melvozo.miaosi.Utils.SharedPreferenceUtils;
import com.melvozo.miaosi.eventbean.RefreshRight;
import com.melvozo.miaosi.widgets.CustomProgressDialog;
import com.melvozo.miaosi.widgets.WinToast;
import de.greenrobot.event.EventBus;

/**
 * 修改昵称
 */
public class ReSetNickNameActivity extends BaseActivity {
    EditText edt_nickname;
    private JsonObject json;
    CustomProgressDialog myDialog;
    String nickname;

    private void findView() {
        edt_nickname = (EditText) findViewById(R.id.edt_nickname);
        // Pre-filled with the nickname stored under nickname_sp.
        edt_nickname.setText(SharedPreferenceUtils.getString("nickname_sp"));
        myDialog = CustomProgressDialog.createDialog(this);
        myDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate() {
        notUseLoading();
        setTittleText("修改昵称");
        setContentLayout(R.layout.reset_nickname_activity);
        findView();
        EditTextUtils.editTextLinster(edt_nickname);
    }

    public void MyClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reset_nickname_ok:
                nickname = edt_nickname.getText().toString();
                // Empty text and text of one character only show a toast. Length counts UTF-16
                // chars, so "a" or a single Chinese character is rejected and "ab" is sent.
                if (TextUtils.isEmpty(nickname)) {
                    WinToast.toast(this, "请输入你的昵称");
                } else if (nickname.length() < 2) {
                    WinToast.toast(this, "你的昵称太短");
                } else {
                    myDialog.show();
                    json = new JsonObject();
                    json.addProperty("nickname", nickname);
                    HttpUtil.loadData(AppConstant.UPDATE, json.toString(), null, null,
                            new HttpUtil.CallbackResponse() {
                                @Override
                                public void getjsonString(String jsonString) {
                                    if (ParseJson.parseJsonDeatil(jsonString).containsKey("error_code")) {
                                        // error_code is turned into a string and parsed as an int;
                                        // 400 means the nickname is taken, and any other code goes
                                        // to ErrorUtil.
                                        if (Integer.parseInt(ParseJson.parseJsonDeatil(jsonString).get("error_code").toString()) == 400) {
                                            WinToast.toast(ReSetNickNameActivity.this, "昵称已经存在");
                                        } else {
                                            ErrorUtil.tostError(jsonString);
                                        }
                                        // Runs for every error reply, after the toast.
                                        RequireLogin.isLogin(ReSetNickNameActivity.this, jsonString);
                                        myDialog.dismiss();
                                    } else {
                                        WinToast.toast(ReSetNickNameActivity.this, "修改昵称成功");
                                        // The new nickname is saved, shown and announced, and the
                                        // screen closed, only if removing the old key from
                                        // user_info_pre succeeds. Otherwise only the dialog is
                                        // dismissed and the screen stays open.
                                        if (SharedPreferenceUtils
                                                .removeOneData(ReSetNickNameActivity.this,
                                                        "user_info_pre", "nickname_sp")) {
                                            SharedPreferenceUtils.putString("nickname_sp", nickname);
                                            edt_nickname.setText(nickname);
                                            EventBus.getDefault().post(new RefreshRight(1));
                                            finish();
                                        }
                                        myDialog.dismiss();
                                    }
                                }
                            });
                }
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(RefreshRight refreshRight) {
    }
    @Override
    protected void getdata() {

    }
}
