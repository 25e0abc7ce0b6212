package com.melvozo.miaosi.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.SharedPreferenceUtils;
import com.melvozo.miaosi.activity.LoginActivity;
import com.melvozo.miaosi.activity.MenuActivity;
import com.melvozo.miaosi.activity.OrderListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ExpiredLoginTest extends AccountTestBase {

    @Test
    public void unknownTokenOnTheOrdersListClearsTheLoginAndOpensLogin() {
        login();
        SharedPreferenceUtils.putString("token_sp", "expired-token");
        MenuActivity menu = menu();
        menu.getWindow().getDecorView().findViewById(R.id.right_mune_indent).performClick();
        Intent next = nextStarted(menu);
        assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());

        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class, next).setup().get();
        waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextStarted(orders).getComponent().getClassName());
        assertEquals(false, MuseApplication.isLogin());
        assertEquals("", SharedPreferenceUtils.getString("uid_sp"));
        assertEquals("", SharedPreferenceUtils.getString("token_sp"));
    }
}
