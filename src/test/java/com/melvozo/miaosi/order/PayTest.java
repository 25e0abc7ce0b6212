/*
 * Tests the payment screen. It loads the server's pay page for the order in a WebView and finishes
 * with a toast when the page navigates to the back link. Back on a just-placed order opens that
 * order's detail. An order that cannot be paid shows the server's message and closes the screen.
 */
package com.melvozo.miaosi.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.activity.OrderDetailAcitvity;
import com.melvozo.miaosi.activity.PayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class PayTest extends OrderTestBase {

    private PayActivity pay(int orderId, int source) {
        Activity from = from();
        // The source number passed here is 1 in the first two tests and 0 in the last.
        return openFrom(from, () -> PayActivity.setIntent(from, "" + orderId, source));
    }

    @Test
    public void loadsThePaymentPageAndEndsOnTheBackLink() {
        login();
        int id = placeOrder(102);
        PayActivity pay = pay(id, 1);
        final WebView web = (WebView) pay.findViewById(R.id.webView_home);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The page URL carries the order id as a query parameter.
        assertEquals(server.url() + "pay/page?orderId=" + id, shadowOf(web).getLastLoadedUrl());

        // The user follows the page's link back to the app: the page took no money.
        shadowOf(web).getWebViewClient().onPageStarted(web,
                server.url() + AppConstant.BACK_STR + "?orderId=" + id, null);
        assertEquals("支付完成", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        // Finishing does not change the order: it stays unpaid.
        assertEquals(Store.UNPAID, order(id).status);
    }

    @Test
    public void backFromAJustPlacedOrderOpensItsDetail() {
        login();
        int id = placeOrder(102);
        PayActivity pay = pay(id, 1);
        // The back key is consumed, and it opens the order's detail instead of only closing.
        assertTrue(pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        android.content.Intent detail = nextStarted(pay);
        assertOpens(OrderDetailAcitvity.class, detail);
        assertEquals("" + id, detail.getStringExtra("orderId"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void anErrorAnswerShowsItsMessageAndCloses() {
        login();
        int id = placeOrder(102);
        // Once paid, the order's pay request is refused, so the screen shows the error and closes.
        setStatus(id, Store.PAID);
        final PayActivity pay = pay(id, 0);
        waitFor(pay::isFinishing);
        assertEquals("获取付款连载失败订单当前状态不能付款", ShadowToast.getTextOfLatestToast());
        // No other screen is started on the error path.
        assertFalse(shadowOf(pay).peekNextStartedActivity() != null);
    }
}
