/*
 * Drives DetailsActivity and CollectActivity under Robolectric against the test server from
 * AppTestBase, checking what the screens show once the server has answered. Each test opens a work
 * through the same setIntent path the app uses and waits for the title to fill in. It then acts
 * through clicks, pulls and scrolls, and reads back view texts, toasts and the activity started
 * next. Some steps change server data directly with post(), so later counts build on the numbers
 * the server data already held.
 */
package com.melvozo.miaosi.works;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.SharedPreferenceUtils;
import com.melvozo.miaosi.activity.AddOrderActivity;
import com.melvozo.miaosi.activity.CollectActivity;
import com.melvozo.miaosi.activity.DetailsActivity;
import com.melvozo.miaosi.activity.LoginActivity;
import com.melvozo.miaosi.activity.PortfolioActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** DetailsActivity (work, likes, comments, buy) and CollectActivity (the liked works). */
public class DetailsTest extends WorksBase {

    /** Opens a work of designer 1 as the home feed does. */
    static DetailsActivity open(String itemId) {
        // Returns right after setup, before the detail reply arrives; the unknown-item case in the
        // buy test relies on this.
        return via(DetailsActivity.class, from -> DetailsActivity.setIntent(from, itemId, "1", ""));
    }

    static DetailsActivity loaded(String itemId) {
        DetailsActivity a = open(itemId);
        // The title stays empty until the detail reply is bound, so a non-empty title marks when
        // the other detail fields can be read.
        waitFor(() -> !text(a, R.id.tv_detail_title).isEmpty());
        return a;
    }

    @Test
    public void detailShowsTheWorkItsTabsAndReloads() {
        DetailsActivity a = loaded("101");
        // Item 101 has 12 left, 3 likes, price 299.0 and 3 comments in the server data; the
        // comment tab label carries that count.
        assertEquals(List.of("月光银戒", "林小满", "剩余12件", "3", "￥299.0", "评论(3)"),
                List.of(text(a, R.id.tv_detail_title), text(a, R.id.tv_listDetails_username),
                        text(a, R.id.tv_listDetails_availableNum), text(a, R.id.tv_listDetails_likedCount),
                        text(a, R.id.price), text(a, R.id.rb_detail_comment)));
        assertTrue(text(a, R.id.sstv_det_intro).startsWith("以月光下的湖面为灵感"));
        // The intro starts collapsed to three lines.
        assertEquals(3, ((TextView) a.findViewById(R.id.sstv_det_intro)).getMaxLines());
        assertTrue(a.findViewById(R.id.buy_button).isEnabled());
        View tags = a.findViewById(R.id.material_tag);
        // The tag view turns visible only after the detail is shown, so the test waits for it
        // before reading its texts.
        waitFor(() -> tags.getVisibility() == View.VISIBLE);
        assertEquals(List.of("925银", "手工锻打"), texts(tags));
        assertEquals(List.of("戒面手工锻打，每一枚的纹理都不相同。", "可免费调整戒圈，下单时在备注里写上尺寸即可。"),
                texts(a.findViewById(R.id.lv_listDetails)));

        // The content and comment panes are fragments tagged "0" and "1"; switching tabs hides one
        // and shows the other instead of replacing them.
        FragmentManager fm = a.getSupportFragmentManager();
        click(a, R.id.rb_detail_comment);
        assertTrue(fm.findFragmentByTag("0").isHidden() && !fm.findFragmentByTag("1").isHidden());
        click(a, R.id.rb_detail_content);
        assertTrue(!fm.findFragmentByTag("0").isHidden() && fm.findFragmentByTag("1").isHidden());

        a.findViewById(R.id.imv_listDetails_headicon).performClick();
        // The avatar opens the portfolio of the designer uid this screen was opened with.
        Intent designer = opened(a, PortfolioActivity.class);
        assertEquals("1", designer.getStringExtra("uid"));

        login();
        // Adds a fourth comment on the server side, so only the reload through the pull can bring
        // the label to 4.
        post("comment/add", "{\"itemId\":\"101\",\"comment\":\"好看\"}");
        pull(a);
        waitFor(() -> text(a, R.id.rb_detail_comment).equals("评论(4)"));

        // Item 104 has no stock, so the buy button must start disabled.
        DetailsActivity soldOut = loaded("104");
        assertEquals("剩余0件", text(soldOut, R.id.tv_listDetails_availableNum));
        assertFalse(soldOut.findViewById(R.id.buy_button).isEnabled());
    }

    @Test
    public void likeNeedsLoginAndTogglesAfterTheServerAnswers() {
        DetailsActivity a = loaded("102");
        View row = a.findViewById(R.id.ll_likedClick);
        ImageView icon = (ImageView) a.findViewById(R.id.imv_listDetails_liked);
        // Before login the tap opens the login screen instead of sending a like.
        row.performClick();
        opened(a, LoginActivity.class);

        login();
        row.performClick();
        // While the request is out, the row is disabled and the count unchanged; the count moves
        // from 1 to 2 only after the server answers.
        assertFalse(row.isEnabled());
        assertEquals("1", text(a, R.id.tv_listDetails_likedCount));
        waitFor(() -> row.isEnabled());
        assertEquals("2", text(a, R.id.tv_listDetails_likedCount));
        assertEquals(" 收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.like, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The like is also stored on the server for user 6 and item 102.
        assertTrue(server.store.isLiked(6, 102));

        row.performClick();
        waitFor(() -> row.isEnabled());
        assertEquals("1", text(a, R.id.tv_listDetails_likedCount));
        assertEquals(" 取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.unlike, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertFalse(server.store.isLiked(6, 102));

        // A bad token makes the server reject the request; the count must stay at 1 and a failure
        // toast shows.
        SharedPreferenceUtils.putString("token_sp", "expired");
        row.performClick();
        waitFor(() -> row.isEnabled());
        assertEquals("收藏请求失败", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(a, R.id.tv_listDetails_likedCount));
    }

    @Test
    public void commentsAreListedPostedAndAnswered() {
        DetailsActivity a = loaded("101");
        click(a, R.id.rb_detail_comment);
        ListView lv = (ListView) a.findViewById(R.id.lv_frg_comment);
        // Item 101 starts with three comments; row 1 is by the designer, whose nickname is drawn
        // in muse_red, unlike the other commenter's.
        waitFor(() -> count(lv) == 3);
        int red = a.getResources().getColor(R.color.muse_red);
        TextView designer = (TextView) row(lv, 1).findViewById(R.id.tv_item_comment_nickname);
        assertEquals("林小满", designer.getText().toString());
        assertEquals(red, designer.getCurrentTextColor());
        assertNotEquals(red, ((TextView) row(lv, 2).findViewById(R.id.tv_item_comment_nickname)).getCurrentTextColor());

        View send = a.findViewById(R.id.circularButton_sendcomment);
        set(a, R.id.edt_comment, "请问可以刻字吗");
        send.performClick();
        // Sending before login opens the login screen.
        opened(a, LoginActivity.class);

        login();
        set(a, R.id.edt_comment, "");
        // An empty comment is refused with a toast.
        send.performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

        set(a, R.id.edt_comment, "请问可以刻字吗");
        send.performClick();
        waitFor(() -> count(lv) == 4);
        // New comments go to the top, so row 0 holds the one just sent and the count becomes 4.
        assertEquals(List.of("小雨", "请问可以刻字吗"), texts(row(lv, 0)));
        assertEquals("评论(4)", text(a, R.id.rb_detail_comment));

        // Tapping a comment turns the next send into a reply to its author, shown as the input's
        // hint; the reply row then shows both names.
        lv.performItemClick(row(lv, 2), 2, 2);
        assertEquals("@林小满:  ", ((TextView) a.findViewById(R.id.edt_comment)).getHint().toString());
        set(a, R.id.edt_comment, "谢谢");
        send.performClick();
        waitFor(() -> count(lv) == 5);
        assertEquals(List.of("小雨", "回复", "林小满", "谢谢"), texts(row(lv, 0)));
    }

    @Test
    public void buyOpensTheOrderFormOnlyOnceTheDetailLoaded() {
        DetailsActivity a = loaded("101");
        // Title, item id, image URL built from the server URL, price and postage are checked
        // together as one joined string.
        a.findViewById(R.id.buy_button).performClick();
        Intent order = opened(a, AddOrderActivity.class);
        assertEquals("月光银戒 101 " + server.url() + "img/w101.png 299.0 0.0", order.getStringExtra("title") + " "
                + order.getStringExtra("itemId") + " " + order.getStringExtra("headImg") + " "
                + order.getDoubleExtra("itemPrice", -1) + " " + order.getDoubleExtra("postage", -1));

        // Item 999 is unknown to the server, so the load fails and the reload button appears;
        // buying then gives only a toast instead of opening the order form.
        DetailsActivity missing = open("999");
        View reload = missing.findViewById(R.id.btn_reload);
        waitFor(() -> reload.getVisibility() == View.VISIBLE);
        missing.findViewById(R.id.buy_button).performClick();
        assertEquals("数据加载失败,请重新进入该页面", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesListTheLikedWorksPagedAndOpenOne() {
        login();
        // Likes 18 works, 108 to 126 without 114; with the three the user already liked, that
        // makes 21 in all, so the first page holds 20.
        for (int id = 108; id <= 126; id++) {
            if (id != 114) {
                post("item/like", "{\"itemId\":\"" + id + "\"}");
            }
        }
        CollectActivity a = Robolectric.buildActivity(CollectActivity.class).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.listView_collent_fragment);
        waitFor(() -> count(lv) == 20);
        assertEquals(List.of("木质首饰盒", "陈一禾", "1"), texts(row(lv, 18)));

        // The newest like comes first: row 0 is item 126, whose designer is uid 5.
        row(lv, 0).findViewById(R.id.ll_item_collent_fragment).performClick();
        Intent detail = opened(a, DetailsActivity.class);
        assertEquals("126", detail.getStringExtra("itemId"));
        assertEquals("5", detail.getStringExtra("uid"));

        // The first end-of-list loads the one remaining work; the next finds nothing, toasts and
        // leaves the count at 21.
        scrollToEnd(lv);
        waitFor(() -> count(lv) == 21);
        assertEquals("月光银戒", texts(row(lv, 20)).get(0));
        scrollToEnd(lv);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(21, count(lv));
    }
}
