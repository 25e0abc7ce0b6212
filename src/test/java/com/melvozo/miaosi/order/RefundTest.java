/*
 * Drives the refund and return screen through Robolectric and checks both the order saved on the
 * local server and what the order's detail screen shows after a submit. A test opens the detail
 * screen, calls apply to tap its action button, and builds the refund screen from the intent that
 * tap started. For a photo, photo answers two pending for-result requests in turn: first the
 * camera or file pick, then the crop. The apply request runs only after every upload has
 * succeeded, so a failed upload leaves the order status as it was. Orders, statuses and login come
 * from OrderTestBase.
 */
package com.melvozo.miaosi.order;

import static com.melvozo.miaosi.order.OrderDetailTest.detail;
import static com.melvozo.miaosi.order.OrderDetailTest.waitForStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.SharedPreferenceUtils;
import com.melvozo.miaosi.activity.OrderDetailAcitvity;
import com.melvozo.miaosi.activity.RefundActivity;
import com.melvozo.miaosi.widgets.buttonprogress.CircularProgressButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import server.Store;

public class RefundTest extends OrderTestBase {

    /** Taps the order's action button on its detail and opens the refund screen it starts. */
    private static RefundActivity apply(OrderDetailAcitvity d) {
        d.findViewById(R.id.circularButton_free).performClick();
        return open(nextStarted(d));
    }

    /**
     * Returns the submit button as a CircularProgressButton so tests can read its progress; the
     * failure test expects -1 after a failed upload and 0 after the next click.
     */
    private static CircularProgressButton submit(RefundActivity r) {
        return (CircularProgressButton) r.findViewById(R.id.circularButton_refund);
    }

    /** Answers the request the refund screen started last with a result. */
    private static void answer(RefundActivity r, Intent data) {
        // Each call consumes one pending for-result request, so photo must answer the pick and the
        // crop in the order the screen asked for them.
        IntentForResult asked = shadowOf(r).getNextStartedActivityForResult();
        // The result goes back with the intent that was asked, so the screen can match it to its
        // own request.
        shadowOf(r).receiveResult(asked.intent, Activity.RESULT_OK, data);
    }

    /** Fills a photo slot: taken with the camera or picked from a file, then cropped. */
    private static void photo(RefundActivity r, int slot, boolean take) {
        r.findViewById(slot).performClick();
        ShadowDialog.getLatestDialog().findViewById(take ? R.id.btn_take_photo : R.id.btn_pick_photo).performClick();
        // One 320x320 bitmap serves as both the camera thumbnail and the cropped image; a file
        // pick returns a file Uri instead.
        Bitmap shot = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        answer(r, take ? new Intent().putExtra("data", shot) : new Intent().setData(Uri.fromFile(new File("/sdcard/a.jpg"))));
        // The second answer completes the crop step that the first result started.
        answer(r, new Intent().putExtra("data", shot));
    }

    @Test
    public void refundPostsTheReasonAndTheDetailReloads() {
        login();
        int id = placeOrder(102);
        // The order status picks the mode: PAID gives the 退款 screen here, while DONE in the next
        // test gives 退货.
        setStatus(id, Store.PAID);
        OrderDetailAcitvity d = detail(id, "待发货");
        final RefundActivity r = apply(d);
        assertEquals("退款", shown(r, R.id.tv_mode));
        assertEquals("378.0元", shown(r, R.id.tv_refund_totalAmount));
        ((Spinner) r.findViewById(R.id.sp_refundApply)).setSelection(1);
        ((EditText) r.findViewById(R.id.edt_reason)).setText("尺寸不合适");
        submit(r).performClick();
        // The refund screen finishes itself after a successful submit; the detail screen then
        // reloads on its own.
        waitFor(r::isFinishing);

        waitForStatus(d, "退款申请");
        assertEquals(Store.REFUND_APPLIED, order(id).status);
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_refund).getVisibility());
        // The detail joins the reason picked at spinner position 1, shown as 拍错了, with the reason
        // typed into the text field.
        assertEquals("退款原因:拍错了    其他原因尺寸不合适", shown(d, R.id.tv_refundReason));
        // Only the century prefix is checked because the apply time is stamped at submit.
        assertTrue(shown(d, R.id.tv_refundApplyTime).startsWith("退款时间:20"));
    }

    @Test
    public void returnUploadsTwoPhotosThenAppliesAndTheDetailShowsThem() {
        login();
        int id = placeOrder(102);
        setStatus(id, Store.DONE);
        OrderDetailAcitvity d = detail(id, "订单完成");
        final RefundActivity r = apply(d);
        assertEquals("退货", shown(r, R.id.tv_mode));
        photo(r, R.id.add_photo_refund, false);
        // The second photo slot is expected to show once the first slot is filled.
        assertEquals(View.VISIBLE, r.findViewById(R.id.add_photo_refund2).getVisibility());
        photo(r, R.id.add_photo_refund2, true);
        ((Spinner) r.findViewById(R.id.sp_refundGoods)).setSelection(1);
        submit(r).performClick();
        waitFor(r::isFinishing);

        waitForStatus(d, "退货申请");
        // The store lists the uploaded paths in slot order: the file pick first, then the camera
        // shot.
        assertEquals(Arrays.asList("img/up1.jpg", "img/up2.jpg"), order(id).returnImages);
        assertTrue(server.store.images.get("up2.jpg").length > 0);
        assertEquals("退货原因:商品质量问题", shown(d, R.id.tv_returnReason));
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_return).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.imv_returnImages02).getVisibility());
    }

    @Test
    public void aFailedUploadStopsTheChain() {
        login();
        int id = placeOrder(102);
        setStatus(id, Store.DONE);
        Activity from = from();
        // Builds the screen straight from setIntent with mode 3, the order id and the amount,
        // without going through the detail screen.
        final RefundActivity r = openFrom(from, () -> RefundActivity.setIntent(from, 3, "" + id, "378.0元"));
        photo(r, R.id.add_photo_refund, true);
        // Replacing the stored token makes the server reject the first upload, which is reported
        // as a login error for image 1.
        SharedPreferenceUtils.putString("token_sp", "expired");
        submit(r).performClick();
        waitFor(() -> submit(r).getProgress() == -1);
        assertEquals("图片1上传失败请先登录", ShadowToast.getTextOfLatestToast());
        // After a failure, a second click only resets the button to 0; it neither retries nor
        // closes the screen.
        submit(r).performClick();
        assertEquals(0, submit(r).getProgress());
        assertTrue(!r.isFinishing());
        // The apply request never ran, so the order keeps its DONE status.
        assertEquals(Store.DONE, order(id).status);
    }

    @Test
    public void noModeShowsTheErrorAndCloses() {
        // Built with no intent extras, so there is no mode; the screen shows an error toast and
        // finishes during setup.
        RefundActivity r = Robolectric.buildActivity(RefundActivity.class).setup().get();
        assertEquals("数据传输有误, 请重新进入退货退款界面", ShadowToast.getTextOfLatestToast());
        assertTrue(r.isFinishing());
    }
}
