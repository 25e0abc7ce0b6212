/*
 * Checks the user information screen reached from a logged-in menu. It shows the nickname, mobile
 * number and a rounded avatar, and opens the nickname change screen. Logging out clears the stored
 * login and token, and afterwards each of the menu's account entries leads to login instead.
 * Before each test, the user is logged in and then the menu is built, so the menu starts out
 * showing the logged-in name.
 */
package com.melvozo.miaosi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.SharedPreferenceUtils;
import com.melvozo.miaosi.activity.LoginActivity;
import com.melvozo.miaosi.activity.MenuActivity;
import com.melvozo.miaosi.activity.ReSetNickNameActivity;
import com.melvozo.miaosi.activity.UserInformationActivity;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class UserInformationTest extends AccountTestBase {

    private MenuActivity menu;

    @Before
    public void loggedIn() {
        // The login has to happen before the menu is built, so the menu reads a logged-in state
        // and the first assertion can expect the nickname rather than the login prompt.
        login();
        menu = menu();
    }

    /** Opens the user information screen as a user does: the name on the menu's right panel. */
    private UserInformationActivity open() {
        menu.getWindow().getDecorView().findViewById(R.id.right_mune_user_information).performClick();
        Intent next = nextStarted(menu);
        assertEquals(UserInformationActivity.class.getName(), next.getComponent().getClassName());
        // Builds the screen from the exact intent the menu started, so any extras the menu passes
        // reach it as they would on a device.
        return Robolectric.buildActivity(UserInformationActivity.class, next).setup().get();
    }

    @Test
    public void showsAvatarNicknameAndMobileAndOpensNicknameChange() {
        UserInformationActivity info = open();
        assertEquals("小雨", ((TextView) info.findViewById(R.id.tv_nickname_user_info)).getText().toString());
        assertEquals(MOBILE, ((TextView) info.findViewById(R.id.tv_mobile_user_info)).getText().toString());
        ImageView head = (ImageView) info.findViewById(R.id.imv_head_user_info);
        // The avatar arrives asynchronously. A RoundedDrawable appears only once an image has been
        // loaded and handed through the rounded displayer.
        waitFor(() -> head.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

        click(info, R.id.ll_nickname_user_info);
        assertEquals(ReSetNickNameActivity.class.getName(), nextStarted(info).getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheLoginAndTheMenuAsksForLoginAgain() {
        assertEquals("小雨", menuName(menu));
        UserInformationActivity info = open();
        click(info, R.id.btn_exit_user_info);

        assertTrue(info.isFinishing());
        assertEquals("", SharedPreferenceUtils.getString("login"));
        assertEquals("", SharedPreferenceUtils.getString("token_sp"));
        // This is the same menu instance built before logout. The new label shows that the menu
        // reacts to the logout without being rebuilt.
        assertEquals("请登陆", menuName(menu));
        // After logout, each of these four entries must start LoginActivity rather than its own
        // screen.
        for (int id : new int[] {R.id.right_mune_user_information, R.id.right_mune_indent,
                R.id.right_mune_collent, R.id.right_mune_need}) {
            menu.getWindow().getDecorView().findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
        }
    }
}
