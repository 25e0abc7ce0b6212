package com.melvozo.miaosi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.SharedPreferenceUtils;
import com.melvozo.miaosi.activity.MenuActivity;
import com.melvozo.miaosi.activity.ReSetNickNameActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NicknameTest extends AccountTestBase {

    private ReSetNickNameActivity screen;

    @Before
    public void open() {
        login();
        screen = Robolectric.buildActivity(ReSetNickNameActivity.class).setup().get();
    }

    private void save(String name) {
        type(screen, R.id.edt_nickname, name);
        click(screen, R.id.btn_reset_nickname_ok);
    }

    @Test
    public void newNameIsSavedShownInTheMenuAndCloses() {
        MenuActivity menu = menu();
        assertEquals("小雨", ((EditText) screen.findViewById(R.id.edt_nickname)).getText().toString());
        save("雨后");
        waitFor(screen::isFinishing);

        assertEquals("雨后", server.store.users.get(6).nickname);
        assertEquals("雨后", SharedPreferenceUtils.getString("nickname_sp"));
        assertEquals("雨后", menuName(menu));
    }

    @Test
    public void emptyAndOneCharacterNamesAreRefusedBeforeAnyRequest() {
        save("");
        assertEquals("请输入你的昵称", ShadowToast.getTextOfLatestToast());
        save("雨");
        assertEquals("你的昵称太短", ShadowToast.getTextOfLatestToast());
        assertEquals("小雨", server.store.users.get(6).nickname);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void nameOfAnotherUserIsTaken() {
        save("林小满");
        waitForToast("昵称已经存在");
        assertEquals("小雨", server.store.users.get(6).nickname);
        assertEquals("小雨", SharedPreferenceUtils.getString("nickname_sp"));
        assertFalse(screen.isFinishing());
    }
}
