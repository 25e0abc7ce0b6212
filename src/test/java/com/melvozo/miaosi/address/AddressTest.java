/*
 * Drives the address screens against the test server: listing and choosing, adding, editing and
 * deleting. The server's store is read directly, and the server side is checked after each action.
 * The logged-in buyer starts with one address, 王小雨, stored under id 301, so counts below begin at
 * 1. The open helper builds a screen and waits until its list has rows beyond any header. The
 * addOnServer helper adds more addresses over HTTP with the current uid and token. The
 * addressCount and last helpers read the store under its lock.
 */
package com.melvozo.miaosi.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvozo.miaosi.AppTestBase;
import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.activity.Add_Address;
import com.melvozo.miaosi.activity.Consignee_Address;
import com.melvozo.miaosi.activity.Editor_Address_Activity;
import com.melvozo.miaosi.adapter.Consignee_Address_Adapter;
import com.melvozo.miaosi.adapter.Editor_Address_Adapter;
import com.melvozo.miaosi.eventbean.Address_event;
import com.melvozo.miaosi.eventbean.MyAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import server.Store;

public class AddressTest extends AppTestBase {

    /** Catches the Address_event the choose screen posts. */
    public static class Catcher {
        public Address_event got;

        public void onEvent(Address_event e) {
            got = e;
        }
    }

    @Test
    public void listShowsTheAddressesAndOpensAddAndEditor() {
        login();
        Consignee_Address list = open(Consignee_Address.class);
        List<String> shown = texts(list.findViewById(R.id.lv_consignee_address_act));
        assertTrue(shown.toString(), shown.contains("收件人：王小雨") && shown.contains("13800000000")
                && shown.contains("收件地址:浙江省杭州市西湖区文三路88号2单元301室"));
        list.findViewById(R.id.ll_add_address_head).performClick();
        assertEquals(Add_Address.class.getName(), nextStarted(list).getComponent().getClassName());
        list.findViewById(R.id.title_bar_right_editor_text).performClick();
        assertEquals(Editor_Address_Activity.class.getName(), nextStarted(list).getComponent().getClassName());
    }

    @Test
    public void listLoadsTheNextPageAtTheBottom() throws Exception {
        login();
        for (int i = 0; i < 20; i++) {
            addOnServer("收件人" + i);
        }
        Consignee_Address activity = open(Consignee_Address.class);
        final ListView lv = activity.findViewById(R.id.lv_consignee_address_act);
        // The store holds 1 seeded address plus 20 added, 21 in all. The first page shows 20 of
        // them plus the header row, 21 items.
        assertEquals(21, lv.getAdapter().getCount()); // header + first 20
        scrollToBottom(lv);
        // Scrolling to the bottom fetches the next page, which holds the one remaining address: 20
        // + 1 + header = 22.
        waitFor(() -> lv.getAdapter().getCount() == 22);
        // With every address already loaded, a further scroll to the bottom only shows the
        // not_more toast.
        scrollToBottom(lv);
        assertEquals(activity.getString(R.string.not_more), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingARowPostsItAndCloses() throws Exception {
        login();
        addOnServer("李四");
        Catcher catcher = new Catcher();
        EventBus.getDefault().register(catcher);
        try {
            Consignee_Address activity = open(Consignee_Address.class);
            ListView lv = activity.findViewById(R.id.lv_consignee_address_act);
            // Choosing two rows in turn checks that the later choice replaces the earlier one.
            lv.getChildAt(2).findViewById(R.id.tv).performClick(); // 李四 (row 0 is the header)
            // Runs any work queued on the main looper before the next click, so each choice is
            // applied in order.
            shadowOf(Looper.getMainLooper()).idle();
            lv.getChildAt(1).findViewById(R.id.tv).performClick(); // then 王小雨, the row above
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.btn_ok_address).performClick();
            // The posted event must carry the row chosen last, 王小雨, with its flag false.
            assertFalse(catcher.got.isFlag());
            assertEquals("王小雨", field(catcher.got, "name"));
            assertTrue(activity.isFinishing());
        } finally {
            EventBus.getDefault().unregister(catcher);
        }
    }

    /** updateList hands both adapters more rows than their last addList: every row can be chosen or deleted. */
    @Test
    @SuppressWarnings("unchecked")
    public void rowsGivenByUpdateListCanBeChosenAndDeleted() throws Exception {
        login();
        addOnServer("李四");
        Consignee_Address list = open(Consignee_Address.class);
        ListView lv = list.findViewById(R.id.lv_consignee_address_act);
        Consignee_Address_Adapter chooser = (Consignee_Address_Adapter) ((HeaderViewListAdapter) lv.getAdapter())
                .getWrappedAdapter();
        // Rebuilds the chooser's data in two steps: addList with one row, then updateList with
        // both. The second row is known to the adapter only through updateList.
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add((Map<String, Object>) chooser.getItem(0));
        rows.add((Map<String, Object>) chooser.getItem(1));
        chooser.clearData();
        chooser.addList(rows.subList(0, 1));
        chooser.updateList(rows);
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0 is the header, so child 2 is the second address, the one that came only from
        // updateList.
        lv.getChildAt(2).findViewById(R.id.tv).performClick(); // a row past the last addList

        Editor_Address_Activity editor = open(Editor_Address_Activity.class);
        final ListView rowsShown = editor.findViewById(R.id.lv_consignee_address_act);
        Editor_Address_Adapter adapter = (Editor_Address_Adapter) rowsShown.getAdapter();
        adapter.clearData();
        // The same two-step rebuild for the editor list. It has no header, so child 1 below is the
        // row added only by updateList.
        adapter.addList(new ArrayList<>(rows.subList(0, 1)));
        adapter.updateList(new ArrayList<>(rows));
        shadowOf(Looper.getMainLooper()).idle();
        rowsShown.getChildAt(1).findViewById(R.id.delete).performClick();
        // Deleting that row must reach the server. The list drops to one row and the store to one
        // address.
        waitFor(() -> rowsShown.getAdapter().getCount() == 1);
        assertEquals(1, addressCount());
    }

    @Test
    public void addRefusesAShortPhoneOrAMissingRegion() {
        login();
        Add_Address add = Robolectric.buildActivity(Add_Address.class).setup().get();
        // The mobile number has 10 digits and is refused with a toast, so nothing is saved and the
        // screen stays open.
        fill(add, "李四", "1380000000", "中山路1号");
        add.findViewById(R.id.btn_add_address).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("手机号码需要是11位", ShadowToast.getTextOfLatestToast());
        assertEquals(1, addressCount());
        assertFalse(add.isFinishing());

        // With 11 digits but no region nothing is sent, until a region is picked.
        fill(add, "李四", "13800000000", "中山路1号");
        add.findViewById(R.id.btn_add_address).performClick();
        assertEquals("请先完善地址-省市区", ShadowToast.getTextOfLatestToast());
        // Posting MyAddress supplies a province, city and district the same way the region
        // picker's choice arrives.
        EventBus.getDefault().post(new MyAddress("北京市", "市辖区", "东城区"));
        add.findViewById(R.id.btn_add_address).performClick();
        waitFor(add::isFinishing);
        // Once the form is complete, a second address is saved, with the posted province.
        assertEquals("2 北京市", addressCount() + " " + last().province);
    }

    @Test
    public void addSavesFromTitleBarAndBottomButtonAndReloadsTheList() {
        login();
        Consignee_Address activity = open(Consignee_Address.class);
        final ListView lv = activity.findViewById(R.id.lv_consignee_address_act);
        activity.findViewById(R.id.ll_add_address_head).performClick();
        Add_Address add = Robolectric.buildActivity(Add_Address.class, nextStarted(activity)).setup().get();
        // Tapping the area field starts AddressChoseActivity. Confirming there without changing
        // anything fills in 北京市 市辖区 东城区, as the next assertion shows.
        add.findViewById(R.id.tv_area).performClick();
        Intent chose = nextStarted(add);
        assertEquals(AddressChoseActivity.class.getName(), chose.getComponent().getClassName());
        Robolectric.buildActivity(AddressChoseActivity.class, chose).setup().get()
                .findViewById(R.id.btn_confirm_address_chose).performClick();
        assertEquals("北京市 市辖区 东城区", ((TextView) add.findViewById(R.id.tv_area)).getText().toString());
        fill(add, "李四", "13900000000", "中山路1号");
        add.findViewById(R.id.title_bar_right_editor_text).performClick();
        // Three items: the header, the seeded address and the new one. This shows the list screen
        // reloads after a save started from it.
        waitFor(() -> lv.getAdapter().getCount() == 3);
        assertTrue(add.isFinishing());
        assertEquals("", ((EditText) add.findViewById(R.id.edt_addressee)).getText().toString());
        Store.Address saved = last();
        // A save from the title bar stores is_default as 0, and the fields are cleared after
        // saving.
        assertEquals("李四/北京市市辖区东城区/0", saved.name + "/" + saved.province + saved.city + saved.area
                + "/" + saved.is_default);

        // This screen is built without the list's intent, yet the list still reloads to four items
        // after this save.
        Add_Address add2 = Robolectric.buildActivity(Add_Address.class).setup().get();
        fill(add2, "王五", "13700000000", "人民路2号");
        EventBus.getDefault().post(new MyAddress("江苏省", "南京市", "玄武区"));
        add2.findViewById(R.id.btn_add_address).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 4);
        // A save from the bottom button stores is_default as 1.
        assertEquals("王五/1", last().name + "/" + last().is_default);
        assertTrue(texts(lv).contains("收件人：王五"));
    }

    @Test
    public void editSavesTheChangesAndReloadsTheList() {
        login();
        Editor_Address_Activity editor = open(Editor_Address_Activity.class);
        final ListView lv = editor.findViewById(R.id.lv_consignee_address_act);
        // The editor list has no header, so child 0 is the seeded address 王小雨.
        lv.getChildAt(0).findViewById(R.id.ll_address).performClick();
        ActivityController<Add_Address> c = Robolectric.buildActivity(Add_Address.class, nextStarted(editor)).setup();
        EditText name = c.get().findViewById(R.id.edt_addressee);
        assertEquals("王小雨", name.getText().toString());
        name.setText("王大雨");
        c.get().findViewById(R.id.title_bar_right_editor_text).performClick();
        waitFor(() -> texts(lv).contains("收件人：王大雨"));
        assertTrue(c.get().isFinishing());
        // Finishes the edit screen's lifecycle before the store is read.
        c.pause().stop().destroy();
        synchronized (server.store) {
            Store.Address a = server.store.addresses.get(301);
            // The rename changes only the name. The mobile and detail are kept, and no second
            // address is created.
            assertEquals("王大雨 13800000000 文三路88号2单元301室", a.name + " " + a.mobile + " " + a.detail);
            assertEquals(1, server.store.addresses.size());
        }
    }

    /** The region picker stops the edit screen; the region picked there is what the update sends. */
    @Test
    public void editSendsTheRegionPickedMeanwhile() {
        login();
        Editor_Address_Activity editor = open(Editor_Address_Activity.class);
        ListView lv = editor.findViewById(R.id.lv_consignee_address_act);
        lv.getChildAt(0).findViewById(R.id.ll_address).performClick();
        ActivityController<Add_Address> c = Robolectric.buildActivity(Add_Address.class, nextStarted(editor)).setup();
        c.get().findViewById(R.id.tv_area).performClick();
        Intent chose = nextStarted(c.get());
        // Stops the edit screen while the region picker is in front, as Android does when another
        // screen covers it. It is restarted and resumed before saving.
        c.pause().stop();
        Robolectric.buildActivity(AddressChoseActivity.class, chose).setup().get()
                .findViewById(R.id.btn_confirm_address_chose).performClick();
        c.restart().resume();
        c.get().findViewById(R.id.title_bar_right_editor_text).performClick();
        waitFor(c.get()::isFinishing);
        c.pause().stop().destroy();
        synchronized (server.store) {
            Store.Address a = server.store.addresses.get(301);
            // The update must send the region confirmed while the edit screen was stopped, not the
            // region it showed before.
            assertEquals("王小雨 北京市市辖区东城区", a.name + " " + a.province + a.city + a.area);
        }
    }

    @Test
    public void deleteRemovesTheAddressButKeepsTheLastOne() throws Exception {
        login();
        addOnServer("李四");
        Editor_Address_Activity editor = open(Editor_Address_Activity.class);
        final ListView lv = editor.findViewById(R.id.lv_consignee_address_act);
        // Deletes 王小雨, which leaves only the address added through the server.
        lv.getChildAt(0).findViewById(R.id.delete).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertTrue(texts(lv).contains("收件人：李四"));
        assertEquals(1, addressCount());
        // Deleting the last remaining address is refused with a toast. The store and the list both
        // keep one entry.
        lv.getChildAt(0).findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("亲！还剩最后一个了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, addressCount());
        assertEquals(1, lv.getAdapter().getCount());
    }

    /**
     * Builds the screen from an explicit class-name intent. It then waits until the adapter holds
     * more items than there are header rows, and until the ListView has laid out child views for
     * them, so that getChildAt works in the tests.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        T a = Robolectric.buildActivity(screen, new Intent().setClassName("com.melvozo.miaosi", screen.getName()))
                .setup().get();
        final ListView lv = a.findViewById(R.id.lv_consignee_address_act);
        final int header = lv.getHeaderViewsCount();
        waitFor(() -> lv.getAdapter().getCount() > header && lv.getChildCount() > header);
        return a;
    }

    /**
     * Calls the list's scroll listener directly, as if the last item were visible and scrolling
     * had stopped. With 21 items this is onScroll(lv, 20, 1, 21) followed by the idle state.
     */
    private static void scrollToBottom(AbsListView lv) {
        AbsListView.OnScrollListener l = shadowOf(lv).getOnScrollListener();
        int n = lv.getAdapter().getCount();
        l.onScroll(lv, n - 1, 1, n);
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void fill(Activity a, String name, String mobile, String detail) {
        ((EditText) a.findViewById(R.id.edt_addressee)).setText(name);
        ((EditText) a.findViewById(R.id.edt_addressee_tel)).setText(mobile);
        ((EditText) a.findViewById(R.id.edt_detail_address)).setText(detail);
    }

    private static int addressCount() {
        synchronized (server.store) {
            return server.store.addresses.size();
        }
    }

    /**
     * Returns the value the store map yields last, which the tests treat as the address added most
     * recently. It returns null if the store is empty.
     */
    private static Store.Address last() {
        synchronized (server.store) {
            Store.Address last = null;
            for (Store.Address a : server.store.addresses.values()) {
                last = a;
            }
            return last;
        }
    }

    /**
     * Looks up only fields declared on the object's own class, not inherited ones, and throws
     * NoSuchFieldException when the name is absent.
     */
    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Another address of the logged-in buyer, added through the stand-in's own endpoint. */
    private static void addOnServer(String name) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "address/add").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Auth-Uid", MuseApplication.getUid());
        c.setRequestProperty("Auth-Token", MuseApplication.getToken());
        c.getOutputStream().write(("{\"name\":\"" + name + "\",\"mobile\":\"13900000000\",\"detail\":\"中山路1号\","
                + "\"province\":\"江苏省\",\"city\":\"南京市\",\"area\":\"玄武区\"}").getBytes(StandardCharsets.UTF_8));
        // Opening the response makes the request complete before the test goes on. An HTTP error
        // status makes getInputStream throw, which fails the test.
        c.getInputStream().close();
    }
}
