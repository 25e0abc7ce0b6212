package com.melvozo.miaosi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.SharedPreferenceUtils;
import com.melvozo.miaosi.activity.LoginActivity;
import com.melvozo.miaosi.activity.MenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AccountTestBase {

    @Test
    public void loginStoresTheSessionRefreshesTheMenuAndCloses() {
        MenuActivity menu = menu();
        assertEquals("请登陆", menuName(menu));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_mobile_login, MOBILE);
        type(login, R.id.edt_password_login, PASSWORD);
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);

        assertEquals("islogin", SharedPreferenceUtils.getString("login"));
        assertEquals("6", SharedPreferenceUtils.getString("uid_sp"));
        assertEquals("小雨", SharedPreferenceUtils.getString("nickname_sp"));
        assertTrue(SharedPreferenceUtils.getString("headImg_sp").endsWith("img/head6.png"));
        assertEquals(Integer.valueOf(6), server.store.tokens.get(SharedPreferenceUtils.getString("token_sp")));
        assertEquals("小雨", menuName(menu));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStoresNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_mobile_login, MOBILE);
        type(login, R.id.edt_password_login, "654321");
        click(login, R.id.btn_login);
        waitForToast("手机号或密码错误");

        assertFalse(login.isFinishing());
        assertEquals("", SharedPreferenceUtils.getString("login"));
        assertEquals("", SharedPreferenceUtils.getString("token_sp"));
    }
}
