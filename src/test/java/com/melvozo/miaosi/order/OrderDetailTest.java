/*
 * Tests the order detail screen for each status: the fields shown, the pay-now row that is visible
 * only while unpaid, and the single action button whose text and result follow the status (cancel,
 * confirm receipt, refund, return). Orders are placed with placeOrder and moved between states
 * with setStatus before the screen opens. Each check waits for the status text, so the screen has
 * loaded its answer first.
 */
package com.melvozo.miaosi.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melvozo.miaosi.R;
import com.melvozo.miaosi.activity.OrderDetailAcitvity;
import com.melvozo.miaosi.activity.PayActivity;
import com.melvozo.miaosi.activity.RefundActivity;
import com.melvozo.miaosi.widgets.buttonprogress.CircularProgressButton;

import org.junit.Test;

import server.Store;

public class OrderDetailTest extends OrderTestBase {

    /** Opens the detail of the order as the orders list does and waits for the shown status. */
    static OrderDetailAcitvity detail(int orderId, String status) {
        Activity from = from();
        // setIntent takes the id as a String.
        OrderDetailAcitvity d = openFrom(from, () -> OrderDetailAcitvity.setIntent(from, "" + orderId));
        waitForStatus(d, status);
        return d;
    }

    static void waitForStatus(OrderDetailAcitvity d, String status) {
        waitFor(() -> status.equals(shown(d, R.id.tv_status)));
    }

    static CircularProgressButton button(Activity a) {
        return (CircularProgressButton) a.findViewById(R.id.circularButton_free);
    }

    @Test
    public void showsEveryFieldOfAnUnpaidOrder() {
        login();
        int id = placeOrder(102);
        OrderDetailAcitvity d = detail(id, "待付款");
        // Money is formatted differently per field: the price with ￥ and the postage and total
        // with 元, the total being 368 + 10 = 378.
        assertEquals("小雀项链|￥368.0|10.0元|378.0元|张三|13911112222|浙江省杭州市西湖区|文三路1号|订单编号:"
                + order(id).orderNum + "|下单手机号:" + MOBILE, shown(d, R.id.tv_title, R.id.tv_itemPrice,
                R.id.tv_postage, R.id.tv_totalAmount, R.id.tv_addressName, R.id.tv_addressMobile,
                R.id.tv_addressPCA, R.id.tv_addressDetail, R.id.tv_orderId, R.id.tv_MyPhone));
        // The time is shown as yyyy-MM-dd HH:mm, without seconds.
        assertTrue(shown(d, R.id.tv_ctime).matches("下单时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("取消订单", button(d).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.rl_buy_orderDetail).getVisibility());

        click(d, R.id.pay_now);
        Intent pay = nextStarted(d);
        assertOpens(PayActivity.class, pay);
        assertEquals("" + id, pay.getStringExtra("orderId"));
    }

    @Test
    public void cancelClosesTheOrder() {
        login();
        int id = placeOrder(102);
        OrderDetailAcitvity d = detail(id, "待付款");
        button(d).performClick();
        waitForStatus(d, "订单关闭");
        assertEquals(Store.CLOSED, order(id).status);
        // Once closed, both the action button and the pay row are hidden.
        assertEquals(View.GONE, button(d).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.rl_buy_orderDetail).getVisibility());
    }

    @Test
    public void confirmReceiptCompletesAShippedOrder() {
        login();
        int id = placeOrder(102);
        setStatus(id, Store.SHIPPED);
        OrderDetailAcitvity d = detail(id, "待确认收货");
        assertEquals("确认收货", button(d).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.rl_buy_orderDetail).getVisibility());
        button(d).performClick();
        waitForStatus(d, "订单完成");
        assertEquals(Store.DONE, order(id).status);
        // After completion the same button offers a return.
        assertEquals("申请退货", button(d).getText().toString());
    }

    @Test
    public void refundAndReturnOpenTheRefundScreen() {
        login();
        int id = placeOrder(102);
        setStatus(id, Store.PAID);
        OrderDetailAcitvity d = detail(id, "待发货");
        assertEquals("申请退款", button(d).getText().toString());
        button(d).performClick();
        Intent refund = nextStarted(d);
        assertOpens(RefundActivity.class, refund);
        // A paid, unshipped order asks for refund mode 1.
        assertEquals(1, refund.getIntExtra("refundMode", 0));

        setStatus(id, Store.DONE);
        // A fresh screen is opened because the earlier one still shows the paid status.
        d = detail(id, "订单完成");
        button(d).performClick();
        Intent ret = nextStarted(d);
        assertEquals(3, ret.getIntExtra("refundMode", 0));
        assertEquals("" + id, ret.getStringExtra("orderId"));
    }

    @Test
    public void aFailedActionShowsTheErrorStateAndTheNextTapResetsIt() {
        login();
        int id = placeOrder(102);
        final OrderDetailAcitvity d = detail(id, "待付款");
        // The status changes after the screen has loaded, so it still offers cancel while the
        // server refuses it.
        setStatus(id, Store.PAID); // paid meanwhile: the stand-in refuses to cancel
        button(d).performClick();
        // Progress -1 is the button's error state.
        waitFor(() -> button(d).getProgress() == -1);
        button(d).performClick();
        // The next tap only resets the button to progress 0 and its original text, and the order
        // stays paid.
        assertEquals(0, button(d).getProgress());
        assertEquals("取消订单", button(d).getText().toString());
        assertEquals(Store.PAID, order(id).status);
    }
}
