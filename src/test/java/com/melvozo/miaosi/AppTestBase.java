package com.melvozo.miaosi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvozo.miaosi.Utils.SharedPreferenceUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import server.BackendServer;

/**
 * Runs the app's own classes under Robolectric against the backend stand-in, started once in this
 * JVM at the address that AppConstant.HOST names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendServer server;

    /** The seeded buyer account of stubs/server/seed.json. */
    protected static final String MOBILE = "13800000000";
    protected static final String PASSWORD = "123456";

    @Before
    public void startBackend() throws Exception {
        if (server == null) {
            String host = System.getProperty("miaosi.host", "http://127.0.0.1:8089/");
            server = BackendServer.start(URI.create(host).getPort());
        }
        server.reset();
    }

    /** Frees the port: a class in another sandbox (another graphics mode) starts its own stand-in. */
    @AfterClass
    public static void stopBackend() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    fail("condition not reached in time");
                }
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets replies already on their way arrive (the stand-in answers within milliseconds). */
    protected static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Logs the seeded buyer in on the stand-in and stores the session as the login screen does. */
    protected static void login() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "user/login").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("{\"mobile\":\"" + MOBILE + "\",\"password\":\"" + PASSWORD + "\"}")
                        .getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                org.json.JSONObject o = new org.json.JSONObject(s.useDelimiter("\\A").next());
                SharedPreferenceUtils.putString("login", "islogin");
                SharedPreferenceUtils.putString("uid_sp", o.getString("uid"));
                SharedPreferenceUtils.putString("token_sp", o.getString("token"));
                SharedPreferenceUtils.putString("mobile_sp", o.getString("mobile"));
                SharedPreferenceUtils.putString("nickname_sp", o.getString("nickname"));
                SharedPreferenceUtils.putString("headImg_sp", o.getString("headImg"));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that the given one started last, or null. */
    protected static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    protected static Intent nextStartedByApp() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Every text shown below a view, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
