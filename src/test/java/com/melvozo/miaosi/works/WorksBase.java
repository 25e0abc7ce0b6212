/*
 * Gives the works tests their shared steps: building screens through their own setIntent, acting
 * on views, and driving private listeners by reflection. post() calls the test server directly
 * with the logged-in user's headers to prepare data. The demand form steps go from photo through
 * crop and date to publishing, then check both what the server stored and how the form reset.
 * Helpers that post work to the main looper idle it themselves; the others leave waiting to
 * waitFor.
 */
package com.melvozo.miaosi.works;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvozo.miaosi.AppTestBase;
import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.activity.NeedActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.function.Consumer;

import server.Store;

/** Helpers of the works tests. */
abstract class WorksBase extends AppTestBase {

    /** Prepares data through the stand-in. */
    static String post(String path, String body) {
        // Sends the current uid and token as headers, so it acts as whoever login() signed in. Any
        // failure, including a status of 400 or more, which makes getInputStream throw, fails the
        // test.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Auth-Uid", MuseApplication.getUid());
            c.setRequestProperty("Auth-Token", MuseApplication.getToken());
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The user pulls the screen down. */
    static void pull(Activity a) {
        // Calls the refresh listener straight from the private mListener field, as a pull would,
        // without any gesture or spinner.
        SwipeRefreshLayout s = (SwipeRefreshLayout) a.findViewById(R.id.swipeLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(s, "mListener")).onRefresh();
    }

    /** The user scrolls the list to its end and lets go. */
    static void scrollToEnd(AbsListView lv) {
        // Tells the list's own listener that all n items are visible (first 0, n visible, n total)
        // and that scrolling stopped, so code that loads on reaching the end sees exactly the
        // bottom.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
        int n = lv.getAdapter().getCount();
        l.onScroll(lv, 0, n, n);
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static View row(ListView lv, int i) {
        // Builds a fresh row from the adapter instead of reading a laid-out child, so rows off
        // screen can be read too.
        return lv.getAdapter().getView(i, null, lv);
    }

    static int count(ListView lv) {
        // A list with no adapter yet counts as 0, so waitFor can poll before the list is bound.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    /** Starts screen c from a plain one through its setIntent. */
    static <T extends Activity> T via(Class<T> c, Consumer<Activity> setIntent) {
        // A plain activity acts as the caller of setIntent; the intent it started is then used to
        // build screen c.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        setIntent.accept(from);
        return Robolectric.buildActivity(c, nextStarted(from)).setup().get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs the main-looper tasks the click posted, so their effects are in place when the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen a started next, checked to be c. */
    static Intent opened(Activity a, Class<?> c) {
        Intent i = nextStarted(a);
        // When nothing was started, null is compared with the expected name, so the failure names
        // the missing screen instead of a NullPointerException.
        assertEquals(c.getName(), i == null ? null : i.getComponent().getClassName());
        return i;
    }

    static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---- the custom demand form (PortfolioFragmentMake, PortfolioFragmentMake2)

    /** Takes a photo; the thumbnail goes to the crop screen. */
    static void takePhoto(Activity a) {
        a.findViewById(R.id.add_photo_make).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result carries a 64x64 bitmap as "data", which must be handed on to the crop
        // screen as its "data" extra.
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(photo, crop.intent.getParcelableExtra("data"));
        cropped(a, crop);
    }

    static void cropped(Activity a, IntentForResult crop) {
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The 320x320 crop result must end up shown in the photo button.
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
        ImageView shown = (ImageView) a.findViewById(R.id.add_photo_make);
        assertEquals(bitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    /** Picks a finish day two months ahead in the date dialog. */
    static Calendar pickDate(Activity a) {
        a.findViewById(R.id.edt_make_finishDate_day).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Two months ahead keeps the day in the future; Calendar.add rolls the year over, e.g.
        // November moves to January of the next year.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, 2);
        ((DatePicker) d.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The dialog's OK handler is run, then the looper idled so the date fields are filled when
        // this returns.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return day;
    }

    static void fill(Activity a, String phone) {
        set(a, R.id.edt_make_title, "定制对戒");
        set(a, R.id.edt_make_material, "925银");
        set(a, R.id.edt_make_price, "600");
        set(a, R.id.edt_make_description, "内圈刻字");
        set(a, R.id.edt_make_telephone, phone);
    }

    static void publish(Activity a) {
        a.findViewById(R.id.circularButton_publish).performClick();
    }

    /** Publishes the form (photo and day chosen); checks what the stand-in got. */
    static void publishesTheDemand(Activity a, Calendar day) {
        fill(a, MOBILE);
        publish(a);
        waitFor(() -> !server.store.demands.isEmpty());
        // The callers publish one demand each, so the first in the store is the one just sent.
        Store.Demand d = server.store.demands.values().iterator().next();
        // The server gets the finish date as year年month月day日, with the month counted from 1.
        String finish = day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月"
                + day.get(Calendar.DAY_OF_MONTH) + "日";
        assertEquals("1 定制对戒 925银 600 内圈刻字 " + MOBILE + " " + finish, d.sellerUid + " " + d.title + " "
                + d.material + " " + d.price + " " + d.description + " " + d.telephone + " " + d.finishDate);
        // The image field holds a four-character prefix before its key in the store's image map;
        // the upload under that key must not be empty.
        assertTrue(server.store.images.get(d.image.substring(4)).length > 0);
        // The title is cleared once the server has answered; only then are the needs screen, the
        // empty year field and the reset photo checked.
        waitFor(() -> text(a, R.id.edt_make_title).isEmpty());
        opened(a, NeedActivity.class);
        assertEquals("", text(a, R.id.edt_make_finishDate_year));
        ImageView photo = (ImageView) a.findViewById(R.id.add_photo_make);
        assertEquals(R.drawable.add_photo, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }
}
