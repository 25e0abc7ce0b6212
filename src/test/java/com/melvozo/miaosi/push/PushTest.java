/*
 * Checks how a push turns into a notification and then into a screen. A push reaches the app
 * either as a broadcast with the PUSH action or as a start of MyService with a data extra. In both
 * cases a JSON payload is parsed, a notification is posted at id 1 with its title, text and ticker
 * taken from the payload, and the notification's content intent opens the screen that
 * customer_args.type selects. tap fires that PendingIntent and idles the main looper so the
 * started intent can be read. The launcher shortcut broadcast and the single-image viewer are
 * tested here as well.
 */
package com.melvozo.miaosi.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.melvozo.miaosi.AppTestBase;
import com.melvozo.miaosi.BroadcastReceiver.MyService;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.activity.DetailsActivity;
import com.melvozo.miaosi.activity.ImageTouchActivity;
import com.melvozo.miaosi.activity.PortfolioActivity;
import com.melvozo.miaosi.activity.PuzzleDetailsActivity;
import com.melvozo.miaosi.activity.StartActivity;
import com.melvozo.miaosi.widgets.gallery.GalleryWidget.GalleryViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestBase {

    /**
     * Holds the application that every test uses for the notification manager, broadcasts and
     * resources.
     */
    private static final Application APP = RuntimeEnvironment.getApplication();

    /**
     * Inlines args as a raw JSON value under customer_args, so args must be valid JSON in its own
     * right; the title, alert and notify_title fields are fixed.
     */
    private static String payload(String args) {
        return "{\"title\":\"妙思上新\",\"alert\":\"新作品到了\",\"notify_title\":\"妙思推送\",\"customer_args\":" + args + "}";
    }

    private static Notification posted() {
        // Reads the notification posted at id 1; Robolectric returns null when nothing has been
        // posted there.
        return shadowOf((NotificationManager) APP.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** Taps the posted notification and returns the activity intent it starts. */
    private static Intent tap(Notification n) throws Exception {
        // Sending only queues the activity start on the main looper, so the looper is idled before
        // the started intent is read.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return nextStartedByApp();
    }

    private static Intent broadcast(String data) throws Exception {
        // The payload travels under the extra key the receiver reads.
        APP.sendBroadcast(new Intent("com.melvozo.miaosi.action.PUSH").putExtra("com.avos.avoscloud.Data", data));
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = posted();
        // Returns null when no notification was posted, which lets the malformed-input test assert
        // that nothing happened.
        return n == null ? null : tap(n);
    }

    @Test
    public void broadcastPostsTheNotificationWhoseTapOpensTheTarget() throws Exception {
        // The item id is a JSON number but reaches DetailsActivity as the string extra itemId.
        Intent item = broadcast(payload("{\"type\":\"push_item\",\"item_id\":101}"));
        Notification n = posted();
        assertEquals("妙思上新", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("新作品到了", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("妙思推送", n.tickerText.toString());
        assertEquals(DetailsActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("101", item.getStringExtra("itemId"));

        Intent puzzle = broadcast(payload("{\"type\":\"push_puzzle\",\"puzzle_id\":601}"));
        assertEquals(PuzzleDetailsActivity.class.getName(), puzzle.getComponent().getClassName());
        assertEquals("601", puzzle.getStringExtra("puzzle_id"));
        // The puzzle screen opened from a push carries flag set to false.
        assertFalse(puzzle.getBooleanExtra("flag", true));

        Intent designer = broadcast(payload("{\"type\":\"push_designer\",\"designer_id\":1}"));
        assertEquals(PortfolioActivity.class.getName(), designer.getComponent().getClassName());
        assertEquals("1", designer.getStringExtra("uid"));
    }

    @Test
    public void broadcastWithMalformedJsonPostsNothing() throws Exception {
        // Truncated JSON: the receiver posts nothing and throws nothing.
        assertNull(broadcast("{\"title\":"));
        assertNull(posted());
    }

    /** Starts the service with a push, as the push SDK does, and taps what it posted. */
    private static Intent serve(String args, int startId) throws Exception {
        // Each call builds a fresh service and starts it with the given startId, as a separate
        // delivery.
        Robolectric.buildService(MyService.class, new Intent().putExtra("data", payload(args)))
                .create().startCommand(0, startId);
        return tap(posted());
    }

    @Test
    public void serviceStartedWithThePushPostsTheNotification() throws Exception {
        Intent puzzle = serve("{\"type\":\"push_puzzle\",\"puzzle_id\":602}", 1);
        Notification n = posted();
        assertEquals("妙思上新", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("新作品到了", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("妙思推送", n.tickerText.toString());
        assertEquals(PuzzleDetailsActivity.class.getName(), puzzle.getComponent().getClassName());
        assertEquals("602", puzzle.getStringExtra("puzzle_id"));

        // Later pushes are posted at the same id 1, so posted() returns the newest one.
        assertEquals("603", serve("{\"type\":\"push_puzzle\",\"puzzle_id\":603}", 2).getStringExtra("puzzle_id"));

        Intent item = serve("{\"type\":\"push_item\",\"item_id\":102}", 3);
        assertEquals(DetailsActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("102", item.getStringExtra("itemId"));

        Intent designer = serve("{\"type\":\"push_designer\",\"designer_id\":2}", 4);
        assertEquals(PortfolioActivity.class.getName(), designer.getComponent().getClassName());
        assertEquals("2", designer.getStringExtra("uid"));
    }

    @Test
    public void serviceIsNeverRestartedWithoutAPush() {
        MyService service = Robolectric.buildService(MyService.class).create().get();
        // Calls onStartCommand directly to read the restart mode it returns.
        int mode = service.onStartCommand(new Intent().putExtra("data", payload("{\"type\":\"push_item\",\"item_id\":101}")), 0, 1);
        // START_REDELIVER_INTENT makes Android restart a killed service only with its last intent
        // redelivered, so a restart always carries a push.
        assertEquals(Service.START_REDELIVER_INTENT, mode);
    }

    @Test
    public void shortcutAsksTheLauncherForAnIconThatStartsTheApp() {
        StartActivity.createSystemSwitcherShortCut(APP);
        // Index 0 is the first broadcast this test sent.
        Intent sent = shadowOf(APP).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.getAction());
        assertEquals("妙思", sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // duplicate set to false asks the launcher not to add a second icon if one already exists.
        assertFalse(sent.getBooleanExtra("duplicate", true));
        Intent.ShortcutIconResource icon = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(APP.getResources().getResourceName(R.drawable.icon), icon.resourceName);
        Intent start = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
    }

    @Test
    public void imageViewerShowsTheOneImage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final String url = server.url() + "img/w101.png";
        ImageTouchActivity.setIntent(host, url);
        ImageTouchActivity viewer = Robolectric.buildActivity(ImageTouchActivity.class, nextStarted(host)).setup().get();
        GalleryViewPager pager = viewer.findViewById(R.id.viewer);
        // A single URL gives the pager an adapter with exactly one page.
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(pager.getChildAt(0) instanceof ImageView);
        // The image counts as loaded once ImageLoader's memory cache holds a bitmap for that URL.
        waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache())
                .isEmpty());
    }
}
