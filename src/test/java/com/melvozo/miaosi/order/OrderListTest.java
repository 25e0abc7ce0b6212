/*
 * Tests the orders list: each row's time, status, title, total and quantity; the pay button, shown
 * only on unpaid rows; the taps that open payment or the detail; and paging. The first page holds
 * 20 orders, and the next page loads when scrolling stops on the last row. A stop with nothing
 * more to load gives the "no more" toast.
 */
package com.melvozo.miaosi.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.melvozo.miaosi.R;
import com.melvozo.miaosi.activity.OrderDetailAcitvity;
import com.melvozo.miaosi.activity.OrderListActivity;
import com.melvozo.miaosi.activity.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import server.Store;

public class OrderListTest extends OrderTestBase {

    private ListView list(OrderListActivity a, int rows) {
        final ListView lv = (ListView) a.findViewById(R.id.lv_orderlist);
        // The wait also needs laid-out children, because the tests read rows through getChildAt.
        waitFor(() -> lv.getAdapter().getCount() == rows && lv.getChildCount() > 0);
        return lv;
    }

    @Test
    public void showsTheOrdersAndOpensPaymentAndDetail() {
        login();
        int paid = placeOrder(102);
        setStatus(paid, Store.PAID);
        // Placed second but shown first, so the list puts the newest order on top.
        int unpaid = placeOrder(113);
        OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        ListView lv = list(a, 2);

        View first = lv.getChildAt(0);
        List<String> row = texts(first);
        assertTrue(row.toString(), row.get(0).startsWith("下单时间："));
        assertEquals(row.toString(), "待付款", row.get(1));
        assertTrue(row.toString(), row.containsAll(java.util.Arrays.asList("樱桃木汤匙", "总价：58", "数量：1")));
        // The paid row hides its pay button.
        assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.btn_pay_item_indent_fragment).getVisibility());
        assertTrue(texts(lv.getChildAt(1)).contains("待发货"));

        first.findViewById(R.id.btn_pay_item_indent_fragment).performClick();
        Intent pay = nextStarted(a);
        assertOpens(PayActivity.class, pay);
        assertEquals("" + unpaid, pay.getStringExtra("orderId"));

        lv.getChildAt(1).findViewById(R.id.ll_OrderDetail_indent_activity).performClick();
        Intent detail = nextStarted(a);
        assertOpens(OrderDetailAcitvity.class, detail);
        assertEquals("" + paid, detail.getStringExtra("orderId"));
    }

    @Test
    public void theNextPageLoadsAtTheBottom() {
        login();
        // 21 orders make a full first page of 20 and a second page of one.
        for (int i = 0; i < 21; i++) {
            placeOrder(113);
        }
        OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        ListView lv = list(a, 20);
        // The list's private scroll listener is read by reflection so scroll stops can be fed to
        // it directly.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(lv, "mOnScrollListener");
        lv.setSelection(19);
        waitFor(() -> lv.getLastVisiblePosition() == 19);
        // Stopping twice before the reply asks for the page once.
        scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // After the reply and settle() the count is still 21, so the second stop added no
        // duplicate rows.
        list(a, 21);
        settle();
        assertEquals(21, lv.getAdapter().getCount());

        lv.setSelection(20);
        waitFor(() -> lv.getLastVisiblePosition() == 20);
        // A stop at row 21 with every order loaded shows the not_more toast.
        scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(a.getString(R.string.not_more), ShadowToast.getTextOfLatestToast());
    }
}
