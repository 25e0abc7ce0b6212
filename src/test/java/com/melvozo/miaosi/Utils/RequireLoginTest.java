package com.melvozo.miaosi.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequireLoginTest {

	private Application app;

	@Before
	public void login() {
		app = RuntimeEnvironment.getApplication();
		SharedPreferenceUtils.putString("login", "islogin");
		SharedPreferenceUtils.putString("uid_sp", "3");
		SharedPreferenceUtils.putString("token_sp", "tok");
		SharedPreferenceUtils.putString("nickname_sp", "小明");
	}

	@Test
	public void expiredLoginClearsStoredLoginAndOpensLogin() {
		assertTrue(MuseApplication.isLogin());
		boolean stillLoggedIn = RequireLogin.isLogin(app, "{\"error_code\":401,\"error\":\"请先登录\"}");

		assertFalse(stillLoggedIn);
		assertFalse(MuseApplication.isLogin());
		assertEquals("", SharedPreferenceUtils.getString("uid_sp"));
		assertEquals("", SharedPreferenceUtils.getString("token_sp"));
		assertEquals("", SharedPreferenceUtils.getString("nickname_sp"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void otherResponsesDoNothing() {
		assertTrue(RequireLogin.isLogin(app, "{\"error_code\":400,\"error\":\"昵称已经存在\"}"));
		assertTrue(RequireLogin.isLogin(app, "[{\"itemId\":1}]"));
		assertTrue(RequireLogin.isLogin(app, "{\"commentCount\":3}"));
		assertTrue(RequireLogin.isLogin(app, null));

		assertTrue(MuseApplication.isLogin());
		assertEquals("3", SharedPreferenceUtils.getString("uid_sp"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
