/*
 * Covers the puzzle detail screen and sharing. Puzzle 601 loads into a list whose header opens the
 * author's puzzles, while its part rows open either an item's detail or a resource's source page.
 * The share dialog copies a link or sends the puzzle to QQ, WeChat or Weibo. Whether a share app
 * counts as installed depends on packages that install registers with the shadow package manager:
 * without them the screen shows a toast, and with them it starts a send intent.
 * SharePuzzleActivity's buttons are tested the same way.
 */
package com.melvozo.miaosi.puzzle;

import static com.melvozo.miaosi.UiSteps.frames;
import static com.melvozo.miaosi.UiSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import com.melvozo.miaosi.AppTestBase;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.activity.CatalogPuzzleActivity;
import com.melvozo.miaosi.activity.DetailsActivity;
import com.melvozo.miaosi.activity.PuzzleDetailsActivity;
import com.melvozo.miaosi.activity.PuzzleWebView;
import com.melvozo.miaosi.activity.SharePuzzleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class PuzzleDetailsTest extends AppTestBase {

    /**
     * Package names the share code looks up; install registers them.
     */
    private static final String QQ = "com.tencent.mobileqq", WECHAT = "com.tencent.mm", WEIBO = "com.sina.weibo";
    /**
     * The title expected on QQ and WeChat shares; it names the puzzle's author.
     */
    private static final String LOOK = "小雨在妙思上搭配了特美的一身服饰。快来看看吧！";

    private PuzzleDetailsActivity detail;

    /** Opens puzzle 601 (by the buyer 小雨) and waits for its image. */
    private AbsListView open() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PuzzleDetailsActivity.setIntent(host, "周末的茶桌", "601", false);
        detail = Robolectric.buildActivity(PuzzleDetailsActivity.class, nextStarted(host)).setup().get();
        AbsListView list = detail.findViewById(R.id.listView_collent_details_activity);
        // The share button becomes visible only once the load completes, so it serves as the
        // loaded signal.
        waitFor(() -> detail.findViewById(R.id.title_bar_right_share).getVisibility() == View.VISIBLE);
        return list;
    }

    /** Taps the title bar's share button and returns the share dialog. */
    private Dialog share() {
        detail.findViewById(R.id.title_bar_right_share).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static void install(String... packages) {
        for (String name : packages) {
            PackageInfo p = new PackageInfo();
            p.packageName = name;
            // The applicationInfo is filled in as well, so that lookups which read it find the
            // package.
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = name;
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
        }
    }

    private static Intent sent(Activity from, String pkg) {
        // The share must start an ACTION_SEND intent aimed at exactly that package.
        Intent i = nextStarted(from);
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals(pkg, i.getPackage());
        return i;
    }

    @Test
    public void showsThePuzzleAndOpensItsParts() {
        AbsListView list = open();
        // Once loaded, the list holds four rows: the title and author texts plus the puzzle's
        // parts.
        waitFor(() -> list.getCount() == 4);
        assertTrue(texts(list).containsAll(Arrays.asList("周末的茶桌", "作品来自：小雨")));

        detail.findViewById(R.id.rl_puzzle_act).performClick();
        Intent user = nextStarted(detail);
        assertEquals(CatalogPuzzleActivity.class.getName(), user.getComponent().getClassName());
        // The header opens the author's puzzle list; 6 is the buyer's user id.
        assertEquals("6", user.getStringExtra("user_id"));
        // Selecting position 1 lays that row out before its texts are read.
        list.setSelection(1);
        assertEquals(Arrays.asList("青釉茶杯"), texts(row(list, 1)));
        row(list, 1).performClick();
        Intent item = nextStarted(detail);
        assertEquals(DetailsActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("107", item.getStringExtra("itemId"));
        assertEquals(Arrays.asList("米白纸纹"), texts(row(list, 2)));
        row(list, 2).performClick();
        Intent web = nextStarted(detail);
        assertEquals(PuzzleWebView.class.getName(), web.getComponent().getClassName());
        // A part that is not an item opens its source URL in PuzzleWebView.
        assertEquals(server.url() + "res/501", web.getStringExtra("resource_source_url"));
        share();
    }

    @Test
    public void aFailedLoadStopsTheSpinnerAndKeepsTheScreen() {
        // With the backend stopped before opening, the load fails from the start.
        stopBackend();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PuzzleDetailsActivity.setIntent(host, "周末的茶桌", "601", false);
        detail = Robolectric.buildActivity(PuzzleDetailsActivity.class, nextStarted(host)).setup().get();
        SwipeRefreshLayout swipe = detail.findViewById(R.id.swipeLayout);
        waitFor(() -> {
            // Each check advances 100 frames so the refresh indicator can stop.
            frames(100);
            return !swipe.isRefreshing();
        });
        assertFalse(detail.isFinishing());
    }

    @Test
    public void sharingWithTheAppsMissingSaysSo() {
        open();
        Dialog d = share();
        d.findViewById(R.id.imb_copy_link).performClick();
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is AppConstant.JIGSAW followed by the puzzle id.
        assertEquals(AppConstant.JIGSAW + "601", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        int[] buttons = {R.id.imb_QQShare, R.id.imb_QQzoneShare, R.id.imb_weixinShare, R.id.imb_weixin_p_Share};
        String[] toasts = {"您没有安装qq", "您没有安装qq", "您没有安装微信", "您没有安装微信"};
        for (int i = 0; i < buttons.length; i++) {
            frames(1000);
            d.findViewById(buttons[i]).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        frames(1000);
        d.findViewById(R.id.imb_weiboShare).performClick();
        // showedToast searches every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast("微博版本低,请安装新版微博"));
        // With no share app installed, no intent is started.
        assertNull(nextStarted(detail));
    }

    @Test
    public void sharingReachesTheInstalledApps() {
        install(QQ, WECHAT, WEIBO);
        open();
        String link = AppConstant.JIGSAW + "601";
        share().findViewById(R.id.imb_QQShare).performClick();
        Intent qq = sent(detail, QQ);
        assertEquals(link, qq.getStringExtra("targetUrl"));
        assertEquals(LOOK, qq.getStringExtra("title"));
        assertEquals("周末的茶桌", qq.getStringExtra("summary"));
        share().findViewById(R.id.imb_QQzoneShare).performClick();
        assertEquals("qzone", sent(detail, QQ).getStringExtra("scene"));
        share().findViewById(R.id.imb_weixinShare).performClick();
        // The WeChat intent is started from the application, not from the activity, so it is read
        // with nextStartedByApp.
        Intent wx = nextStartedByApp();
        assertEquals(WECHAT, wx.getPackage());
        assertEquals(link, wx.getStringExtra("webpageUrl"));
        assertEquals(LOOK, wx.getStringExtra("title"));
        assertEquals("周末的茶桌", wx.getStringExtra("description"));
        // The WeChat share carries non-empty thumbnail bytes.
        assertTrue(wx.getByteArrayExtra("thumbData").length > 0);
        share().findViewById(R.id.imb_weixin_p_Share).performClick();
        // The moments button sends scene 1.
        assertEquals(1, nextStartedByApp().getIntExtra("scene", -1));
        share().findViewById(R.id.imb_weiboShare).performClick();
        String text = sent(detail, WEIBO).getStringExtra(Intent.EXTRA_TEXT);
        // The Weibo text opens with the app's hashtag and ends with a fixed line followed by the
        // link.
        assertTrue(text, text.startsWith("#妙思#") && text.endsWith("。快来妙思看看我的搭配。" + link));
    }

    @Test
    public void sharePuzzleScreenSharesItsPuzzle() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SharePuzzleActivity.setIntent(host, server.url() + "img/pz601.png", "周末的茶桌", "601");
        SharePuzzleActivity screen = Robolectric.buildActivity(SharePuzzleActivity.class, nextStarted(host)).setup().get();
        assertTrue(texts(screen.getWindow().getDecorView()).contains("周末的茶桌"));
        screen.findViewById(R.id.imb_QQShare).performClick();
        assertEquals("您没有安装qq", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.imb_weixinShare).performClick();
        assertEquals("您没有安装微信", ShadowToast.getTextOfLatestToast());

        install(QQ, WECHAT, WEIBO);
        // The share screen's link is compared with a literal URL, not with AppConstant.JIGSAW.
        String link = "https://share.app.example:907/jigsaw/601";
        screen.findViewById(R.id.imb_QQzoneShare).performClick();
        Intent qq = sent(screen, QQ);
        assertEquals(link, qq.getStringExtra("targetUrl"));
        // The QQ summary here is built from the puzzle id.
        assertEquals("拼图：601", qq.getStringExtra("summary"));
        screen.findViewById(R.id.imb_weixin_p_Share).performClick();
        Intent wx = nextStartedByApp();
        assertEquals(WECHAT, wx.getPackage());
        assertEquals("周末的茶桌", wx.getStringExtra("title"));
        screen.findViewById(R.id.imb_weiboShare).performClick();
        assertEquals(link, sent(screen, WEIBO).getStringExtra(Intent.EXTRA_TEXT));
    }
}
