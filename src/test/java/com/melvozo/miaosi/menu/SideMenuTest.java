/*
 * Drives the menu screen under Robolectric and checks the left list of star designers, the right
 * user panel both logged out and logged in, the feedback mail, the about page with the back key,
 * and that only one side menu opens at a time. Each test builds the activity through open(), which
 * stores controller and menu; the helpers opened, name and avatarRes read from those fields, and
 * close() destroys the activity after the test. freshEventBus drops the default EventBus before
 * each test, so the events a test posts reach only its own activity. Between steps the tests edit
 * server.store to change what the app is answered.
 */
package com.melvozo.miaosi.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvozo.miaosi.AppTestBase;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.SharedPreferenceUtils;
import com.melvozo.miaosi.activity.CollectActivity;
import com.melvozo.miaosi.activity.LoginActivity;
import com.melvozo.miaosi.activity.MenuActivity;
import com.melvozo.miaosi.activity.MoreDesignerActivity;
import com.melvozo.miaosi.activity.NeedActivity;
import com.melvozo.miaosi.activity.OrderListActivity;
import com.melvozo.miaosi.activity.PortfolioActivity;
import com.melvozo.miaosi.activity.UserInformationActivity;
import com.melvozo.miaosi.eventbean.IsExit;
import com.melvozo.miaosi.eventbean.RefreshRight;
import com.melvozo.miaosi.fragment.AboutFragment;
import com.melvozo.miaosi.fragment.HomeFragment;
import com.melvozo.miaosi.widgets.residemenu.ResideMenuItem_list;
import com.melvozo.miaosi.widgets.residemenu.ResideMenuItem_right;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import de.greenrobot.event.EventBus;
import server.Store;

public class SideMenuTest extends AppTestBase {

    /**
     * Kept so close() can destroy the activity. It stays null in a test that never opens a menu,
     * which close() checks.
     */
    private ActivityController<MenuActivity> controller;
    private MenuActivity menu;

    /**
     * setup() takes the activity through create, start and resume. The controller and activity are
     * then shared through the fields.
     */
    private MenuActivity open() {
        controller = Robolectric.buildActivity(MenuActivity.class).setup();
        return menu = controller.get();
    }

    /** MenuActivities that earlier tests left open stay registered on the default bus. */
    @Before
    public void freshEventBus() throws Exception {
        // Setting the static field to null makes the next EventBus.getDefault() build a new bus.
        // The name must match the library's private field, or getDeclaredField throws
        // NoSuchFieldException and every test fails before it starts.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @After
    public void close() {
        // The null check covers tests that build only widgets, such as
        // menuItemsMadeWithAnIconAndATitleShowThem. A test that replaces controller leaves its
        // last activity here for destruction.
        if (controller != null) controller.destroy();
    }

    /**
     * Clicks the view and answers the class name of the next started intent, or null when the
     * click started nothing.
     */
    private String opened(int id) {
        menu.findViewById(id).performClick();
        Intent next = nextStarted(menu);
        return next == null ? null : next.getComponent().getClassName();
    }

    private String name() {
        return ((TextView) menu.findViewById(R.id.right_mune_user_information)).getText().toString();
    }

    private int avatarRes() {
        ImageView avatar = (ImageView) menu.findViewById(R.id.right_mune_user_image);
        // 0 stands for no drawable at all. Robolectric's shadow reports -1 for a drawable that was
        // not made from a resource id, which the logged-in test waits for once the avatar is
        // replaced.
        return avatar.getDrawable() == null ? 0 : shadowOf(avatar.getDrawable()).getCreatedFromResId();
    }

    private static void idle(long ms) {
        // idleFor moves the paused main looper's clock ahead by ms and runs what was posted for
        // that span, so delayed UI work such as menu animations and fragment commits completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void leftMenuListsStarDesignersAgainFromTheCacheAndOpensThem() {
        open();
        final ListView stars = (ListView) menu.findViewById(R.id.lv_resitem);
        waitFor(() -> stars.getAdapter().getCount() == 3);
        // Gives the three rows time to lay out before texts and getChildAt read them.
        idle(100);
        assertEquals("[林小满, 苏木, 陈一禾]", texts(stars).toString());
        // The second row belongs to the user with uid "2", which the portfolio intent must carry.
        stars.getChildAt(1).performClick();
        Intent portfolio = nextStarted(menu);
        assertEquals(PortfolioActivity.class.getName(), portfolio.getComponent().getClassName());
        assertEquals("2", portfolio.getStringExtra("uid"));
        assertEquals(MoreDesignerActivity.class.getName(), opened(R.id.more_Designer));
        // The first activity is destroyed before a second one is built for the same test.
        controller.destroy();

        server.store.users.get(3).star = false;
        // Only create() runs, so the count of 3 read next comes before the new request answers.
        // The later wait for 2 shows the new answer, without user 3, replaces the rows.
        controller = Robolectric.buildActivity(MenuActivity.class).create();
        menu = controller.get();
        ListView cached = (ListView) menu.findViewById(R.id.lv_resitem);
        assertEquals(3, cached.getAdapter().getCount());
        waitFor(() -> cached.getAdapter().getCount() == 2);
    }

    @Test
    public void anEmptyStarListOffersARetry() {
        // With no star users, the first answer is empty and the list gives way to the retry text.
        for (Store.User u : server.store.users.values()) u.star = false;
        open();
        final TextView retry = (TextView) menu.findViewById(R.id.tv_resList_nodata);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("现在还有明星设计师,点击重试", retry.getText().toString());
        assertEquals(View.GONE, menu.findViewById(R.id.lv_resitem).getVisibility());

        // One user is made a star again, so the retry click must reload the list and show exactly
        // one row.
        server.store.users.get(1).star = true;
        retry.performClick();
        final ListView stars = (ListView) menu.findViewById(R.id.lv_resitem);
        waitFor(() -> stars.getVisibility() == View.VISIBLE && stars.getAdapter().getCount() == 1);
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void loggedOutTheRightPanelSendsEveryUserEntryToLogin() {
        open();
        assertEquals("请登陆", name());
        assertEquals(R.drawable.user_head, avatarRes());
        // The orders entry goes to login and also shows the "log in first" toast. The other
        // entries below only redirect.
        assertEquals(LoginActivity.class.getName(), opened(R.id.right_mune_indent));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), opened(R.id.right_mune_collent));
        assertEquals(LoginActivity.class.getName(), opened(R.id.right_mune_need));
        assertEquals(LoginActivity.class.getName(), opened(R.id.right_mune_user_image));
        assertEquals(LoginActivity.class.getName(), opened(R.id.right_mune_user_information));
    }

    @Test
    public void loggedInTheRightPanelShowsTheUserAndOpensTheirScreens() {
        // Logging in before open() means the panel is filled while the activity is being created,
        // not by an event.
        login();
        open();
        assertEquals("小雨", name());
        // The name is set at once, but the avatar is replaced later with a drawable that did not
        // come from a resource.
        waitFor(() -> avatarRes() == -1);
        assertEquals(OrderListActivity.class.getName(), opened(R.id.right_mune_indent));
        assertEquals(CollectActivity.class.getName(), opened(R.id.right_mune_collent));
        assertEquals(NeedActivity.class.getName(), opened(R.id.right_mune_need));
        assertEquals(UserInformationActivity.class.getName(), opened(R.id.right_mune_user_image));
        assertEquals(UserInformationActivity.class.getName(), opened(R.id.right_mune_user_information));
    }

    @Test
    public void loginAndLogoutEventsRefillThePanel() {
        // Opened while logged out, so only the posted events can refill the panel.
        open();
        login();
        // The assertions follow the post directly, so the handler has to run within post() on this
        // thread.
        EventBus.getDefault().post(new RefreshRight(1));
        assertEquals("小雨", name());
        assertEquals(CollectActivity.class.getName(), opened(R.id.right_mune_collent));

        // Clearing the user preferences file logs out before IsExit tells the panel to reset.
        SharedPreferenceUtils.clearFileContent(menu, "user_info_pre");
        EventBus.getDefault().post(new IsExit(true));
        assertEquals("请登陆", name());
        assertEquals(R.drawable.user_head, avatarRes());
        assertEquals(LoginActivity.class.getName(), opened(R.id.right_mune_collent));

        login();
        // A second RefreshRight, carrying a different number, fills the panel again.
        EventBus.getDefault().post(new RefreshRight(3));
        assertEquals("小雨", name());
    }

    @Test
    public void feedbackWritesAMailOrSaysThereIsNoMailApp() {
        open();
        menu.findViewById(R.id.right_mune_feedback).performClick();
        Intent mail = nextStarted(menu);
        // Without activity checking, Robolectric records the mailto intent even though nothing
        // handles it.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // checkActivities(true) makes startActivity throw when no activity resolves the intent. No
        // mail app is registered, so the second click must take the toast path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menu.findViewById(R.id.right_mune_feedback).performClick();
        assertEquals("你没有邮箱软件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutReplacesTheFeedAndBackReturnsToIt() {
        // The version name is set before open() so the about page shows it as "V2.3".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.melvozo.miaosi").versionName = "2.3";
        open();
        TextView title = (TextView) menu.findViewById(R.id.txt_title_menuActivity);
        menu.findViewById(R.id.right_mune_about).performClick();
        // Lets the fragment replacement commit before the tag lookup.
        idle(100);
        assertTrue(menu.getSupportFragmentManager().findFragmentByTag("fragment") instanceof AboutFragment);
        assertEquals("关于", title.getText().toString());
        assertEquals("V2.3", ((TextView) menu.findViewById(R.id.version)).getText().toString());

        // Back on the about page returns to the home fragment and title, and must not show the
        // exit dialog.
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(100);
        assertTrue(menu.getSupportFragmentManager().findFragmentByTag("fragment") instanceof HomeFragment);
        assertEquals("妙思", title.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backOnTheFeedAsksBeforeLeavingAndTheMenuKeyDoesNothing() {
        open();
        // The menu key is consumed (true) and opens nothing.
        assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertNull(ShadowDialog.getLatestDialog());

        // Each pass presses back and uses the newest dialog. The negative button only dismisses it
        // and the activity stays, while the positive button finishes it.
        for (int button : new int[] {R.id.ios_dialog_neg, R.id.ios_dialog_pos}) {
            menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(texts(dialog.getWindow().getDecorView()).contains("是否要退出 妙思?"));
            assertFalse(menu.isFinishing());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        assertTrue(menu.isFinishing());
    }

    @Test
    public void onlyOneSideMenuOpensAtATime() {
        open();
        View left = menu.findViewById(R.id.title_bar_left_menu);
        View right = menu.findViewById(R.id.title_bar_right_menu);
        // Opening the left menu disables the right title button until the menu closes again.
        left.performClick();
        idle(300);
        assertFalse(right.isEnabled());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.sv_residemenu_left).getVisibility());

        View root = menu.getWindow().getDecorView();
        // The tap lands at three quarters of the width, away from the left menu. After it both
        // buttons are enabled again, so the menu has closed.
        float x = root.getWidth() * 0.75f, y = root.getHeight() * 0.5f;
        long t = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP at the same point, 50 ms apart, form a tap.
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
        assertTrue(left.isEnabled() && right.isEnabled());

        right.performClick();
        idle(300);
        assertFalse(left.isEnabled());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.sv_residemenu_right).getVisibility());
        // With the right menu open, the left menu's scroll view is invisible and the left button
        // is disabled.
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.sv_residemenu_left).getVisibility());
    }

    @Test
    public void menuItemsMadeWithAnIconAndATitleShowThem() {
        // The items are built with the application context and no activity. The list item takes
        // its title as a String and the right item as a string resource, which setTitle can later
        // replace.
        ResideMenuItem_list stars = new ResideMenuItem_list(RuntimeEnvironment.getApplication(), R.drawable.icon, "设计师");
        ResideMenuItem_right mine = new ResideMenuItem_right(RuntimeEnvironment.getApplication(), R.drawable.icon, R.string.app_name);
        assertTrue(texts(stars).contains("设计师"));
        assertTrue(texts(mine).contains("妙思"));
        mine.setTitle("我的");
        assertTrue(texts(mine).contains("我的"));
        ImageView icon = (ImageView) stars.findViewById(R.id.iv_icon);
        assertEquals(R.drawable.icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
