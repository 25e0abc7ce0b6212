/*
 * Helpers shared by the order tests. placeOrder posts an order for the logged-in buyer to the
 * server's order/add endpoint, and setStatus and order read or change server.store under its lock.
 * open, from and openFrom turn the intents the app starts into running Robolectric activities.
 * shown and click read and press views by id.
 */
package com.melvozo.miaosi.order;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.melvozo.miaosi.AppTestBase;
import com.melvozo.miaosi.Utils.SharedPreferenceUtils;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import server.Store;

/** Orders placed for the logged-in buyer through the stand-in's own endpoint, and their state. */
public abstract class OrderTestBase extends AppTestBase {

    /** Places an order of one piece of the work and answers its orderId. */
    static int placeOrder(int itemId) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "order/add").openConnection();
            c.setDoOutput(true);
            // The uid and token are taken from the app's shared preferences, so the callers log in
            // before placing an order.
            c.setRequestProperty("Auth-Uid", SharedPreferenceUtils.getString("uid_sp"));
            c.setRequestProperty("Auth-Token", SharedPreferenceUtils.getString("token_sp"));
            // setDoOutput(true) makes HttpURLConnection send a POST. The body is closed before the
            // reply is read.
            try (OutputStream out = c.getOutputStream()) {
                out.write(("{\"itemId\":" + itemId + ",\"addressName\":\"张三\",\"addressMobile\":"
                        + "\"13911112222\",\"addressProvince\":\"浙江省\",\"addressCity\":\"杭州市\","
                        + "\"addressArea\":\"西湖区\",\"addressDetail\":\"文三路1号\"}").getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                // The "\A" delimiter makes next() return the whole reply as one token, which must
                // be JSON with an integer orderId.
                return new org.json.JSONObject(s.useDelimiter("\\A").next()).getInt("orderId");
            }
        } catch (Exception e) {
            // Any I/O or JSON failure becomes an AssertionError, failing the calling test without
            // a throws clause.
            throw new AssertionError(e);
        }
    }

    /** Test-only: what paying, shipping etc. would do on the real backend. */
    static void setStatus(int orderId, int status) {
        // Takes the store's lock, as the tests do when they edit items.
        synchronized (server.store) {
            server.store.orders.get(orderId).status = status;
        }
    }

    static Store.Order order(int orderId) {
        synchronized (server.store) {
            return server.store.orders.get(orderId);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            // The activity class is loaded from the intent's component. If T does not match, the
            // unchecked cast fails as a ClassCastException at the caller.
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // The intent is passed in so the activity sees its extras.
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** An activity to start the app's screens from, as the screens before them do. */
    static Activity from() {
        // A plain activity as the source, so the intents the app's setIntent methods start are
        // recorded on it.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static <T extends Activity> T openFrom(Activity from, Runnable starter) {
        starter.run();
        // The starter has to start its activity from the same from activity, or there is no next
        // intent to open.
        return open(nextStarted(from));
    }

    static void assertOpens(Class<?> expected, Intent started) {
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    /** The texts of the views, joined by "|". */
    static String shown(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            // A "|" goes only between texts, so three views give "a|b|c". An id whose view is not
            // a TextView throws ClassCastException.
            b.append(b.length() > 0 ? "|" : "").append(((android.widget.TextView) a.findViewById(id)).getText());
        }
        return b.toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }
}
