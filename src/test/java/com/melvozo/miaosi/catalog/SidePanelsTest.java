/*
 * Tests the left menu of star designers, the user panel in logged-out and logged-in states, and
 * the feedback entries. show() sets the shared host field, which tapOpens and nickname() then
 * read, so every test calls show() first. Login gating is checked by tapping each item in
 * NEED_LOGIN and reading the next started intent and the latest toast. Feedback is checked with
 * Robolectric's activity check turned on, so a mail intent starts only once a resolving app is
 * registered.
 */
package com.melvozo.miaosi.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvozo.miaosi.AppTestBase;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.SharedPreferenceUtils;
import com.melvozo.miaosi.activity.AboutActivity;
import com.melvozo.miaosi.activity.CollectActivity;
import com.melvozo.miaosi.activity.LoginActivity;
import com.melvozo.miaosi.activity.MoreDesignerActivity;
import com.melvozo.miaosi.activity.NeedActivity;
import com.melvozo.miaosi.activity.OrderListActivity;
import com.melvozo.miaosi.activity.PuzzleActivity;
import com.melvozo.miaosi.activity.UserInformationActivity;
import com.melvozo.miaosi.eventbean.IsExit;
import com.melvozo.miaosi.eventbean.RefreshRight;
import com.melvozo.miaosi.fragment.FeedbackFragment;
import com.melvozo.miaosi.fragment.LeftResideMenu;
import com.melvozo.miaosi.fragment.UserFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import server.Store;

public class SidePanelsTest extends AppTestBase {

    /**
     * The four panel items that require login; their order matches the screens array in the
     * logged-in test.
     */
    private static final int[] NEED_LOGIN = {R.id.ll_indent_fragment, R.id.ll_collent_fragment, R.id.ll_need_fragment,
            R.id.ll_make_image_fragment};

    private FragmentActivity host;

    private FragmentActivity show(Fragment fragment) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    private void tapOpens(int id, Class<?> screen) {
        host.findViewById(id).performClick();
        assertEquals(screen.getName(), nextStarted(host).getComponent().getClassName());
    }

    private String nickname() {
        return ((TextView) host.findViewById(R.id.txt_user_nickname_fragment)).getText().toString();
    }

    @Test
    public void leftMenuListsStarDesignersWithRetryAndLinksToAll() {
        // Clears every user's star flag under the store's lock, so the star request comes back
        // empty and the retry text shows.
        synchronized (server.store) {
            for (Store.User u : server.store.users.values()) u.star = false;
        }
        show(new LeftResideMenu());
        TextView retry = host.findViewById(R.id.tv_resList_nodata);
        AbsListView stars = host.findViewById(R.id.lv_resitem);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("现在还有明星设计师,点击重试", retry.getText().toString());
        assertEquals(View.GONE, stars.getVisibility());

        // After the reset the retry is expected to return three star designers.
        server.reset();
        retry.performClick();
        waitFor(() -> stars.getVisibility() == View.VISIBLE && stars.getCount() == 3);
        assertTrue(texts(stars).contains("林小满"));
        tapOpens(R.id.more_Designer, MoreDesignerActivity.class);
    }

    @Test
    public void userPanelLoggedOutAsksToLogIn() {
        show(new UserFragment());
        assertEquals("昵称", nickname());
        for (int id : NEED_LOGIN) {
            // Logged out, each gated item opens LoginActivity and shows the login toast.
            tapOpens(id, LoginActivity.class);
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
        tapOpens(R.id.user_image_fragment, LoginActivity.class);
        // About opens without a login.
        tapOpens(R.id.ll_about_fragment, AboutActivity.class);
    }

    @Test
    public void userPanelLoggedInOpensTheUsersScreens() {
        login();
        show(new UserFragment());
        assertEquals("小雨", nickname());
        Class<?>[] screens = {OrderListActivity.class, CollectActivity.class, NeedActivity.class, PuzzleActivity.class};
        for (int i = 0; i < NEED_LOGIN.length; i++) {
            tapOpens(NEED_LOGIN[i], screens[i]);
        }
        tapOpens(R.id.user_image_fragment, UserInformationActivity.class);
    }

    @Test
    public void userPanelFollowsRefreshAndExitEvents() {
        login();
        show(new UserFragment());
        ImageView avatar = host.findViewById(R.id.user_image_fragment);
        String newAvatar = server.url() + "img/new_head.png";
        // The new nickname and avatar are written to preferences before the events, which then
        // make the panel read them.
        SharedPreferenceUtils.putString("nickname_sp", "小雨点");
        SharedPreferenceUtils.putString("headImg_sp", newAvatar);
        // RefreshRight(3) updates the avatar only, so the nickname stays unchanged;
        // RefreshRight(1) then updates the nickname.
        EventBus.getDefault().post(new RefreshRight(3));
        assertEquals("小雨", nickname());
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(avatar).startsWith(newAvatar));
        EventBus.getDefault().post(new RefreshRight(1));
        assertEquals("小雨点", nickname());
        // IsExit(true) resets the nickname to the placeholder shown when logged out.
        EventBus.getDefault().post(new IsExit(true));
        assertEquals("昵称", nickname());
    }

    @Test
    public void feedbackMailsOrSaysThereIsNoMailApp() {
        show(new UserFragment());
        // With checkActivities on, starting an intent that no activity resolves fails, which is
        // how the "no mail app" toast is reached.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        host.findViewById(R.id.ll_feedback_fragment).performClick();
        assertEquals("你没有邮箱软件", ShadowToast.getTextOfLatestToast());

        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:service@feedback.example"));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.mail";
        app.activityInfo.name = "Compose";
        // Registers a mail app for exactly this mailto intent, so the second tap resolves and
        // starts it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(mail, app);
        host.findViewById(R.id.ll_feedback_fragment).performClick();
        assertEquals(mail.getData(), nextStarted(host).getData());
    }

    @Test
    public void feedbackPanelSubmitStartsAMail() {
        // Submitting starts a SENDTO intent with a fixed mailto address.
        show(new FeedbackFragment());
        host.findViewById(R.id.btn_submit_feedback_fragment).performClick();
        Intent mail = nextStarted(host);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@company.example", mail.getDataString());
    }
}
