/*
 * Tests the order form opened from a work's detail screen. It covers the shown prices and total,
 * picking a region through the address chooser, the validation toasts, the login redirect and the
 * back-key dialog. A valid form creates an unpaid order in server.store and opens payment. Native
 * graphics mode lets the chooser's screen be drawn into a real bitmap before its wheels are
 * turned.
 */
package com.melvozo.miaosi.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvozo.miaosi.R;
import com.melvozo.miaosi.activity.AddOrderActivity;
import com.melvozo.miaosi.activity.DetailsActivity;
import com.melvozo.miaosi.activity.LoginActivity;
import com.melvozo.miaosi.activity.PayActivity;
import com.melvozo.miaosi.address.AddressChoseActivity;
import com.melvozo.miaosi.address.widget.WheelView;
import com.melvozo.miaosi.eventbean.MyAddress;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import server.Store;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddOrderTest extends OrderTestBase {

    /** The order form for work 102 (368 + postage 10), opened by the work's buy button. */
    private AddOrderActivity openForm() {
        Activity from = from();
        final DetailsActivity details = openFrom(from, () -> DetailsActivity.setIntent(from, "102", "1", ""));
        // The buy button is clicked inside the condition, again on each check, because a click may
        // start nothing until the details have loaded.
        waitFor(() -> {
            click(details, R.id.buy_button);
            return shadowOf(details).peekNextStartedActivity() != null;
        });
        // The started intent is opened as a new activity, so the form receives the work's extras.
        return open(nextStarted(details));
    }

    /** Draws AddressChoseActivity, picks a region on its wheels, which posts it back to the form. */
    private void pickRegion(AddOrderActivity form, int province, int city, int area) {
        click(form, R.id.gps_addor);
        AddressChoseActivity chose = open(nextStarted(form));
        View screen = chose.getWindow().getDecorView();
        // The chooser is drawn once into a bitmap of its own size before its wheels are moved.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        wheel(chose, R.id.wv_province).setCurrentItem(province);
        wheel(chose, R.id.wv_city).setCurrentItem(city);
        wheel(chose, R.id.wv_area).setCurrentItem(area);
        click(chose, R.id.btn_confirm_address_chose);
        // Confirming finishes the chooser. The form gets the region through the posted event, not
        // through the chooser's result.
        assertTrue(chose.isFinishing());
    }

    private static WheelView wheel(Activity a, int id) {
        return (WheelView) a.findViewById(id);
    }

    private static void type(AddOrderActivity form, String name, String mobile, String detail) {
        ((EditText) form.findViewById(R.id.edt_addor_addressName)).setText(name);
        ((EditText) form.findViewById(R.id.edt_addor_addressMobile)).setText(mobile);
        ((EditText) form.findViewById(R.id.edt_addor_addressDetail)).setText(detail);
    }

    @Test
    public void aGoodOrderIsCreatedAndOpensPayment() {
        login();
        final AddOrderActivity form = openForm();
        // The total is price plus postage: 368.0 + 10.0 = 378.0.
        assertEquals("小雀项链|￥368.0|￥10.0|￥378.0", shown(form, R.id.tv_addor_title, R.id.tv_addor_itemPrice,
                R.id.tv_addor_postage, R.id.tv_totalAmount_addor));

        // Wheel indices 0, 0, 2 pick the first province, its first city and its third area, shown
        // below separated by spaces.
        pickRegion(form, 0, 0, 2);
        assertEquals("北京市 市辖区 朝阳区", shown(form, R.id.tv_addor_address));
        type(form, "李四", "13712345678", "观前街8号");
        click(form, R.id.circularButton_addor);
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);

        Intent pay = nextStarted(form);
        assertOpens(PayActivity.class, pay);
        assertTrue(form.isFinishing());
        // The orderId extra is a String and is parsed to look up the stored order.
        Store.Order o = order(Integer.parseInt(pay.getStringExtra("orderId")));
        // The stored address parts are joined without separators, unlike the space-separated text
        // on the form.
        assertEquals("李四 13712345678 北京市市辖区朝阳区观前街8号", o.addressName + " " + o.addressMobile + " "
                + o.addressProvince + o.addressCity + o.addressArea + o.addressDetail);
        // compareTo ignores scale, so 378 and 378.00 compare equal where BigDecimal.equals would
        // not.
        assertEquals(0, new BigDecimal("378").compareTo(o.totalAmount));
        assertEquals(Store.UNPAID, o.status);
    }

    @Test
    public void theTotalIsTheDecimalSumShownAndSent() {
        login();
        // The same lock that order() and setStatus take around the store.
        synchronized (server.store) {
            server.store.items.get(102).price = new BigDecimal("0.1");
            server.store.items.get(102).postage = new BigDecimal("0.2");
        }
        final AddOrderActivity form = openForm();
        // 0.1 + 0.2 must show as 0.3 exactly; with doubles the sum would be 0.30000000000000004.
        assertEquals("￥0.1|￥0.2|￥0.3", shown(form, R.id.tv_addor_itemPrice, R.id.tv_addor_postage,
                R.id.tv_totalAmount_addor));

        // Calls the form's event handler directly instead of going through the chooser.
        form.onEventMainThread(new MyAddress("浙江省", "杭州市", "西湖区"));
        type(form, "李四", "13712345678", "观前街8号");
        click(form, R.id.circularButton_addor);
        // The first log under this tag holds the request parameters as JSON, and the total there
        // must be 0.3 as well.
        String sent = ShadowLog.getLogsForTag("参数---------------").get(0).msg;
        assertTrue(sent, sent.contains("\"totalAmount\":0.3,"));
        // Waits for the payment screen so the request finishes inside the test.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
    }

    @Test
    public void incompleteFormsAreRefused() {
        login();
        AddOrderActivity form = openForm();
        type(form, "李四", "13712345678", "观前街8号");
        click(form, R.id.circularButton_addor);
        // The region is checked first: name, mobile and detail are all filled, yet the region
        // toast appears.
        assertEquals("请先完善地址-省市区", ShadowToast.getTextOfLatestToast());

        // Indices 18, 0, 3 pick the 19th province, its first city and its fourth area.
        pickRegion(form, 18, 0, 3);
        assertEquals("广东省 广州市 天河区", shown(form, R.id.tv_addor_address));
        type(form, "", "13712345678", "观前街8号");
        click(form, R.id.circularButton_addor);
        assertEquals("请先完善其他信息", ShadowToast.getTextOfLatestToast());

        // A 10-digit mobile is refused; it has to be exactly 11 digits.
        type(form, "李四", "1371234567", "观前街8号");
        click(form, R.id.circularButton_addor);
        assertEquals("手机号码需要是11位", ShadowToast.getTextOfLatestToast());
        // None of the refused submits stored an order.
        assertTrue(server.store.orders.isEmpty());
    }

    @Test
    public void loggedOutOpensLogin() {
        AddOrderActivity form = openForm();
        click(form, R.id.circularButton_addor);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertOpens(LoginActivity.class, nextStarted(form));
    }

    @Test
    public void backAsksBeforeLeaving() {
        AddOrderActivity form = openForm();
        // Back shows the confirm dialog first. Only its positive button finishes the form.
        form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("真的要取消下单么", "" + ((TextView) ask.findViewById(R.id.ios_dialog_msg)).getText());
        assertFalse(form.isFinishing());
        ask.findViewById(R.id.ios_dialog_pos).performClick();
        assertTrue(form.isFinishing());
    }
}
