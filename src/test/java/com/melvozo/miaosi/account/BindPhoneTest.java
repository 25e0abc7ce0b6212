package com.melvozo.miaosi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.SharedPreferenceUtils;
import com.melvozo.miaosi.activity.BindPhoneActivity;
import com.melvozo.miaosi.activity.LoginActivity;
import com.melvozo.miaosi.activity.MenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class BindPhoneTest extends AccountTestBase {

    /** Started through its setIntent, as the weibo login of the login screen would. */
    private BindPhoneActivity open() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        BindPhoneActivity.setIntent(login, "weibo-token", "wb42");
        Intent next = nextStarted(login);
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, next).setup().get();
        type(bind, R.id.edt_phone_bind, MOBILE);
        return bind;
    }

    @Test
    public void codeThenBindStoresTheSessionAndCloses() {
        MenuActivity menu = menu();
        BindPhoneActivity bind = open();
        click(bind, R.id.btn_get_code_bind);
        waitForToast("验证码已发送，请耐心等待");
        Button code = (Button) bind.findViewById(R.id.btn_get_code_bind);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(code.getText().toString(), code.getText().toString().endsWith("秒"));
        assertFalse(code.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新验证", code.getText().toString());

        type(bind, R.id.edt_verificationCode_bind, server.lastCode(MOBILE));
        click(bind, R.id.btn_weiboBind);
        waitFor(bind::isFinishing);

        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("wb42", server.store.users.get(6).thirdUid);
        assertEquals("islogin", SharedPreferenceUtils.getString("login"));
        assertEquals("6", SharedPreferenceUtils.getString("uid_sp"));
        assertEquals(Integer.valueOf(6), server.store.tokens.get(SharedPreferenceUtils.getString("token_sp")));
        assertEquals("小雨", menuName(menu));
    }

    @Test
    public void emptyCodeAsksForTheCode() {
        BindPhoneActivity bind = open();
        click(bind, R.id.btn_weiboBind);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
    }
}
