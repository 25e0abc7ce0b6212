package com.melvozo.miaosi.account;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.melvozo.miaosi.AppTestBase;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.activity.MenuActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Screen helpers shared by the account tests. */
abstract class AccountTestBase extends AppTestBase {

    static MenuActivity menu() {
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    /** The name shown on MenuActivity's right panel. */
    static String menuName(MenuActivity menu) {
        return ((TextView) menu.getWindow().getDecorView().findViewById(R.id.right_mune_user_information))
                .getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Waits for a toast with this text (network answers arrive later). */
    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
