package com.melvozo.miaosi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.SharedPreferenceUtils;
import com.melvozo.miaosi.activity.LoginActivity;
import com.melvozo.miaosi.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class RegisterTest extends AccountTestBase {

    private static final String NEW_MOBILE = "13700000001";
    private LoginActivity login;

    /** Opens registration as a user does: from the login screen. */
    private RegisterActivity open() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_register_login);
        Intent next = nextStarted(login);
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
    }

    private void requestCode(RegisterActivity reg) {
        type(reg, R.id.edt_phone_number_register_activity, NEW_MOBILE);
        click(reg, R.id.btn_get_code_register_activity);
        waitForToast("获取验证码成功，请耐心等待");
    }

    @Test
    public void codeThenRegisterLogsInAndCloses() {
        RegisterActivity reg = open();
        requestCode(reg);
        Button code = (Button) reg.findViewById(R.id.btn_get_code_register_activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(code.getText().toString(), code.getText().toString().endsWith("秒"));
        assertFalse(code.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新验证", code.getText().toString());
        assertTrue(code.isClickable());

        type(reg, R.id.edt_phone_code_register_activity, server.lastCode(NEW_MOBILE));
        type(reg, R.id.edt_password_register_activity, "secret1");
        click(reg, R.id.btn_user_register_register_activity);
        waitFor(reg::isFinishing);

        int uid = server.store.userByMobile(NEW_MOBILE).uid;
        assertEquals("islogin", SharedPreferenceUtils.getString("login"));
        assertEquals(String.valueOf(uid), SharedPreferenceUtils.getString("uid_sp"));
        assertEquals(NEW_MOBILE, SharedPreferenceUtils.getString("mobile_sp"));
        assertEquals(Integer.valueOf(uid), server.store.tokens.get(SharedPreferenceUtils.getString("token_sp")));
        assertTrue(login.isFinishing());
    }

    /** A login reply with a null field (a new user without an intro) is reported and stores no session. */
    @Test
    public void aLoginReplyWithANullFieldIsReported() throws Exception {
        RegisterActivity reg = open();
        requestCode(reg);
        type(reg, R.id.edt_phone_code_register_activity, server.lastCode(NEW_MOBILE));
        type(reg, R.id.edt_password_register_activity, "secret1");
        click(reg, R.id.btn_user_register_register_activity);
        for (int i = 0; i < 500 && server.store.userByMobile(NEW_MOBILE) == null; i++) {
            Thread.sleep(20); // registered; the main looper has not yet sent the login
        }
        server.store.userByMobile(NEW_MOBILE).intro = null;
        waitForToast("登录失败，请手动登录");
        assertFalse(reg.isFinishing());
        assertEquals("", SharedPreferenceUtils.getString("login"));
    }

    @Test
    public void badInputIsRefusedBeforeAnyRequest() {
        RegisterActivity reg = open();
        click(reg, R.id.btn_get_code_register_activity);
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.edt_phone_number_register_activity, "1370000");
        click(reg, R.id.btn_get_code_register_activity);
        assertEquals("手机号码不为11的数字", ShadowToast.getTextOfLatestToast());

        type(reg, R.id.edt_phone_number_register_activity, NEW_MOBILE);
        type(reg, R.id.edt_phone_code_register_activity, "1234");
        type(reg, R.id.edt_password_register_activity, "12345");
        click(reg, R.id.btn_user_register_register_activity);
        assertEquals("密码不能小于六位", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.edt_phone_code_register_activity, "");
        type(reg, R.id.edt_password_register_activity, "secret1");
        click(reg, R.id.btn_user_register_register_activity);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        assertNull(server.lastCode(NEW_MOBILE));
        assertNull(server.store.userByMobile(NEW_MOBILE));
    }

    @Test
    public void wrongCodeShowsTheServerMessage() {
        RegisterActivity reg = open();
        requestCode(reg);
        type(reg, R.id.edt_phone_code_register_activity, "0000");
        type(reg, R.id.edt_password_register_activity, "secret1");
        click(reg, R.id.btn_user_register_register_activity);
        waitForToast("验证码错误");

        assertFalse(reg.isFinishing());
        assertNull(server.store.userByMobile(NEW_MOBILE));
        assertEquals("", SharedPreferenceUtils.getString("login"));
    }
}
