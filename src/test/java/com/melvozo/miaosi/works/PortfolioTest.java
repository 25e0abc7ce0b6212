/*
 * Tests PortfolioActivity and its demand form tab, the NeedActivity list of sent demands, and
 * PortfolioActivity2 with the PortfolioFragmentMake2 form. Screens are opened through their
 * setIntent and read after the test server answers. The demand tests walk the form through photo,
 * date and fields, publish it, then check through WorksBase what the server stored and how the
 * form resets. The needs test writes statuses straight into the server's store, because no request
 * here sets them.
 */
package com.melvozo.miaosi.works;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvozo.miaosi.R;
import com.melvozo.miaosi.UiSteps;
import com.melvozo.miaosi.activity.DetailsActivity;
import com.melvozo.miaosi.activity.LoginActivity;
import com.melvozo.miaosi.activity.NeedActivity;
import com.melvozo.miaosi.activity.PortfolioActivity;
import com.melvozo.miaosi.activity.PortfolioActivity2;
import com.melvozo.miaosi.fragment.PortfolioFragmentMake2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import server.Store;

/** PortfolioActivity, its demand tab, NeedActivity; PortfolioActivity2 and PortfolioFragmentMake2. */
public class PortfolioTest extends WorksBase {

    /** Opens designer 1 as an avatar tap does. */
    static PortfolioActivity open() {
        return via(PortfolioActivity.class, from -> PortfolioActivity.setIntent(from, "1", ""));
    }

    /**
     * The click idles the main looper, so the tab switch has run before the caller touches the
     * form's views.
     */
    static PortfolioActivity makeTab() {
        PortfolioActivity a = open();
        click(a, R.id.rb_Portfolio_make);
        return a;
    }

    @Test
    public void portfolioShowsTheDesignerAndWorksAndReloads() {
        PortfolioActivity a = open();
        TextView name = (TextView) a.findViewById(R.id.tv_listPortfolio_username);
        ViewGroup works = (ViewGroup) a.findViewById(R.id.lv_listPortfolio);
        // Designer 1 has six works; the name and the six child views appear once the portfolio
        // reply is bound.
        waitFor(() -> name.length() > 0 && works.getChildCount() == 6);
        assertEquals("林小满", name.getText().toString());
        assertTrue(text(a, R.id.sstv_por_intro).startsWith("独立银饰设计师"));
        assertEquals("月光银戒", texts(works.getChildAt(0)).get(0));
        // The fourth work is sold out, which shows in its second text.
        assertEquals("售罄", texts(works.getChildAt(3)).get(1));

        works.getChildAt(1).findViewById(R.id.imv_item_portolio).performClick();
        Intent detail = opened(a, DetailsActivity.class);
        assertEquals("102", detail.getStringExtra("itemId"));
        assertEquals("1", detail.getStringExtra("uid"));

        TextView intro = (TextView) a.findViewById(R.id.sstv_por_intro);
        // Tapping the intro expands it without a line limit; a pull must both collapse it back to
        // three and rebuild the work views, seen as a new first child.
        intro.performClick();
        assertEquals(Integer.MAX_VALUE, intro.getMaxLines());
        View before = works.getChildAt(0);
        pull(a);
        waitFor(() -> intro.getMaxLines() == 3 && works.getChildAt(0) != before);
    }

    @Test
    public void demandWithPickedPhotoIsPublishedThenNeedsOpen() throws Exception {
        login();
        PortfolioActivity a = makeTab();
        // The fragment at index 1 is the demand form, visible after makeTab.
        Fragment make = a.getSupportFragmentManager().getFragments().get(1);
        assertFalse(make.isHidden());

        a.findViewById(R.id.add_photo_make).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
        // Picking from the gallery starts ACTION_OPEN_DOCUMENT; feeding back the temp file must
        // make the app start the crop on that file's URI.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        File picked = File.createTempFile("photo", ".jpg");
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        cropped(a, crop);

        // Calendar counts months from 0, so the month field must show MONTH plus 1, e.g. 2 is
        // shown as 3.
        Calendar day = pickDate(a);
        assertEquals(String.valueOf(day.get(Calendar.MONTH) + 1), text(a, R.id.edt_make_finishDate_moon));
        publishesTheDemand(a, day);
        // After publishing, the screen returns to the content tab and hides the form.
        assertTrue(((RadioButton) a.findViewById(R.id.rb_Portfolio_content)).isChecked());
        assertTrue(make.isHidden());
        assertFalse(a.getSupportFragmentManager().findFragmentByTag("0").isHidden());
    }

    @Test
    public void publishingNeedsLoginAnElevenDigitPhoneAndEveryField() {
        // Not logged in yet, so publishing leads to login.
        PortfolioActivity a = makeTab();
        fill(a, MOBILE);
        publish(a);
        opened(a, LoginActivity.class);

        login();
        // Ten digits, one short of eleven, gets the phone-number toast.
        fill(a, "1380000000");
        publish(a);
        assertEquals("请输入11位正确的手机号码", ShadowToast.getTextOfLatestToast());

        fill(a, MOBILE);
        publish(a);
        // Every text is filled but no date is picked, so publishing is refused; after a date,
        // clearing the title is refused the same way.
        assertEquals("请先完善输入框里的数据", ShadowToast.getTextOfLatestToast());
        pickDate(a);
        set(a, R.id.edt_make_title, "");
        publish(a);
        assertEquals("请先完善输入框里的数据", ShadowToast.getTextOfLatestToast());
        // None of these attempts reached the server.
        assertTrue(server.store.demands.isEmpty());
    }

    /** Nothing in this version opens it: it starts through its setIntent. */
    static PortfolioActivity2 open2() {
        return via(PortfolioActivity2.class, from -> PortfolioActivity2.setIntent(from, "1", ""));
    }

    @Test
    public void portfolio2ShowsHeaderAndWorksToTheEnd() {
        PortfolioActivity2 a = open2();
        ListView lv = (ListView) a.findViewById(R.id.lv_listPortfolio2);
        // Row 0 is the designer header, so 7 rows are the header plus six works.
        waitFor(() -> count(lv) == 7 && texts(row(lv, 0)).contains("林小满"));
        assertTrue(texts(row(lv, 0)).get(1).startsWith("独立银饰设计师"));
        assertEquals("月光银戒", texts(row(lv, 1)).get(0));
        row(lv, 2).findViewById(R.id.imv_item_portolio).performClick();
        Intent detail = opened(a, DetailsActivity.class);
        assertEquals("102", detail.getStringExtra("itemId"));
        // All six works fit on one page, so reaching the end gives only the no-more toast.
        scrollToEnd(lv);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(7, count(lv));
    }

    @Test
    public void portfolio2HeaderStaysOnceInTheListOnBothTabsAndOnPull() {
        PortfolioActivity2 a = open2();
        ListView lv = (ListView) a.findViewById(R.id.lv_listPortfolio2);
        waitFor(() -> count(lv) == 7);
        UiSteps.frames(100); // a layout pass
        assertEquals(1, Collections.frequency(texts(a.getWindow().getDecorView()), "工作室")); // one header
        // The header's radio buttons switch tabs: rb_1 leaves only the header row, count 1, and
        // rb_0 brings back the six works.
        View head = row(lv, 0);
        head.findViewById(R.id.rb_1).performClick();
        assertTrue(lv.isShown());
        assertEquals(1, count(lv));
        head.findViewById(R.id.rb_0).performClick();
        assertEquals(7, count(lv));
        // A pull must swap in new list data, seen as a different item at position 1, and still end
        // with 7 rows, so the header is not added twice.
        Object first = lv.getAdapter().getItem(1);
        pull(a);
        waitFor(() -> count(lv) != 7 || lv.getAdapter().getItem(1) != first);
        assertEquals(7, count(lv));
    }

    @Test
    public void make2InAPortfolio2PublishesADemandWithATakenPhoto() {
        login();
        PortfolioActivity2 a = open2();
        // The form is added by hand over the content view with uid 1 as its argument; commitNow
        // attaches it before takePhoto looks up its views.
        PortfolioFragmentMake2 make = new PortfolioFragmentMake2();
        Bundle args = new Bundle();
        args.putString("uid", "1");
        make.setArguments(args);
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, make).commitNow();
        takePhoto(a);
        publishesTheDemand(a, pickDate(a));
    }

    @Test
    public void needsShowDesignerTimeAndStatusPaged() {
        login();
        // Twenty-one demands to designer 1 make one full page of 20 and one more.
        for (int i = 1; i <= 21; i++) {
            post("demand/add", "{\"sellerUid\":\"1\",\"title\":\"需求" + i + "\",\"telephone\":\"13800000000\"}");
        }
        synchronized (server.store) { // the designer's side, which no endpoint here covers
            // Demand 21 gets status 1 and demand 20 status 2; the rest keep 0; all get order id
            // 9001.
            for (Store.Demand d : server.store.demands.values()) {
                d.status = d.title.equals("需求21") ? 1 : d.title.equals("需求20") ? 2 : 0;
                d.orderId = "9001";
            }
        }
        NeedActivity a = Robolectric.buildActivity(NeedActivity.class).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.listView_need_activity);
        waitFor(() -> count(lv) == 20);
        List<String> accepted = texts(row(lv, 0));
        // Newest first, so row 0 is demand 21 with status 1; its fifth text is the time as
        // yyyy-MM-dd HH:mm.
        assertEquals(List.of("需求21", "申请已接受", "设计师：林小满", "订单号：9001"), accepted.subList(0, 4));
        assertTrue(accepted.get(4).matches("申请时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(List.of("需求20", "申请已取消", "设计师：林小满"), texts(row(lv, 1)).subList(0, 3));
        assertEquals(List.of("需求19", "等待设计师接单", "设计师：林小满"), texts(row(lv, 2)).subList(0, 3));
        // A status 0 demand has no order line, so its row has four texts instead of five.
        assertEquals(4, texts(row(lv, 2)).size());

        scrollToEnd(lv);
        scrollToEnd(lv); // stops at the bottom again before the reply
        waitFor(() -> count(lv) == 21);
        settle(); // time for a second reply to come in
        // The second end-of-list while page 2 was loading must not have added it twice.
        assertEquals(21, count(lv));
        assertEquals("需求1", texts(row(lv, 20)).get(0));
        scrollToEnd(lv);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
    }
}
