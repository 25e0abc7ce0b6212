/*
 * Drives the launch path: StartActivity sets up, records the screen metrics, starts MenuActivity
 * and finishes, and MenuActivity then fills its home list with the seeded works.
 */
package com.melvozo.miaosi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.avos.avoscloud.PushService;
import com.melvozo.miaosi.activity.MenuActivity;
import com.melvozo.miaosi.activity.StartActivity;
import com.melvozo.miaosi.bean.TelephoneInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

public class StartTest extends AppTestBase {

    @Test
    public void startOpensTheMenuWithTheSeededWorks() throws Exception {
        // The push default callback is cleared by reflection first, so the later check proves this
        // launch set it to MenuActivity.
        Field push = PushService.class.getDeclaredField("defaultPushCallback");
        push.setAccessible(true);
        push.set(null, null);
        // Zeroed for the same reason: the asserts after setup prove StartActivity measured the
        // screen itself.
        TelephoneInfo.setScreenWidth(0);
        TelephoneInfo.setScreenHeight(0);
        TelephoneInfo.setDensity(0);
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(TelephoneInfo.getScreenWidth() > 0 && TelephoneInfo.getScreenHeight() > 0);
        assertTrue(TelephoneInfo.getDensity() > 0);
        // Runs 2.5 seconds of main-looper time, enough for delayed tasks StartActivity posted,
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = nextStarted(start.get());
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.get().isFinishing());

        final MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
        final ListView list = (ListView) menu.findViewById(R.id.works_home_fragment_listView);
        // Replies arrive from other threads, so waitFor keeps pumping the main looper until the
        // adapter has more than one row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MenuActivity.class, push.get(null));
        assertFalse(menu.isFinishing());
        List<String> shown = texts(list);
        // The shown texts form the failure message, so a failure reports what the list held
        // instead.
        assertTrue(shown.toString(), shown.contains("月光银戒"));
    }
}
