/*
 * Tests the home feed in MenuActivity: the first page and its clicks, paging to a short last page,
 * refresh, a duplicate end-of-list event and offline start. openFeed sets the shared menu field
 * that the started-intent checks read. Scrolling is driven by synthetic touch drags, and refresh
 * by calling the listener directly. Counts trace the server's pages: 20 rows, then 6 more for 26,
 * after which paging stops.
 */
package com.melvozo.miaosi.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvozo.miaosi.AppTestBase;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.UiSteps;
import com.melvozo.miaosi.activity.DetailsActivity;
import com.melvozo.miaosi.activity.MenuActivity;
import com.melvozo.miaosi.activity.PortfolioActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

public class HomeFeedTest extends AppTestBase {

    private MenuActivity menu;

    /**
     * Waits for the first rows, then idles the main looper so the row views are laid out before
     * tests read getChildAt.
     */
    private ListView openFeed() {
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        final ListView list = (ListView) menu.findViewById(R.id.works_home_fragment_listView);
        waitFor(() -> list.getAdapter().getCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** True once a loaded picture, not a placeholder resource, is shown. */
    private static boolean pictured(View v) {
        Drawable d = ((ImageView) v).getDrawable();
        // Robolectric reports -1 for a drawable not created from a resource id, which separates a
        // loaded image from a placeholder.
        return d != null && shadowOf(d).getCreatedFromResId() == -1;
    }

    /** Pulls the list down as far as SwipeRefreshLayout reports a refresh to its listener. */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Reads the private listener field and calls onRefresh on it directly, without any touch
        // gesture; it fails if no listener has been set.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    /** Drags the list up, a screen at a time, until its last row is shown. */
    private static void scrollToEnd(ListView list) {
        do {
            // Each pass drags from 90% to 10% of the height in ten moves 100 ms apart and lifts at
            // 2000 ms; on a 1000 px list that is y 900 down to 100 in 80 px steps.
            float x = list.getWidth() / 2f, top = list.getHeight() * 0.1f, bottom = list.getHeight() * 0.9f;
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
            for (int i = 1; i <= 10; i++) {
                float y = bottom - (bottom - top) * i / 10;
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, top, 0));
            // Idling lets the scroll and any layout finish before the last-visible check.
            shadowOf(Looper.getMainLooper()).idle();
        } while (list.getLastVisiblePosition() < list.getAdapter().getCount() - 1);
    }

    @Test
    public void showsTheNewestWorksAndOpensAWorkOrItsDesigner() {
        ListView list = openFeed();
        assertEquals(20, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        List<String> shown = texts(row);
        assertTrue(shown.toString(), shown.contains("设计师：\b林小满"));
        assertTrue(shown.toString(), shown.contains("月光银戒"));
        assertTrue(shown.toString(), shown.contains("剩余12件"));
        assertTrue(shown.toString(), shown.contains("￥299"));
        // Both the work image and the designer avatar must load real pictures.
        waitFor(() -> pictured(row.findViewById(R.id.works_image)) && pictured(row.findViewById(R.id.userName_textView_image)));

        row.findViewById(R.id.works_image).performClick();
        Intent detail = nextStarted(menu);
        assertEquals(DetailsActivity.class.getName(), detail.getComponent().getClassName());
        // The first row is work 101 by designer uid "1".
        assertEquals("101", detail.getStringExtra("itemId"));
        row.findViewById(R.id.userName_textView_image).performClick();
        Intent designer = nextStarted(menu);
        assertEquals(PortfolioActivity.class.getName(), designer.getComponent().getClassName());
        assertEquals("1", designer.getStringExtra("uid"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilAShortPageThenRefreshReloadsPageOne() throws Exception {
        final ListView list = openFeed();
        scrollToEnd(list);
        // The second page adds 6 rows (20 + 6 = 26); being shorter than 20 it ends paging, so the
        // next scroll toasts and the count stays at 26.
        waitFor(() -> list.getAdapter().getCount() == 26);
        scrollToEnd(list);
        assertEquals(menu.getString(R.string.not_more), ShadowToast.getTextOfLatestToast());
        assertEquals(26, list.getAdapter().getCount());

        pull((SwipeRefreshLayout) menu.findViewById(R.id.swipeLayout_home));
        waitFor(() -> list.getAdapter().getCount() == 20);
    }

    @Test
    public void stoppingAtTheEndTwiceBeforeThePageArrivesLoadsItOnce() throws Exception {
        final ListView list = openFeed();
        // The shared UiSteps drag, not the local one, brings the list to its end here.
        UiSteps.scrollToEnd(list);
        // Comes to rest at the end once more before the main looper can deliver the page.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The wait accepts 26 or more, so a duplicate load would also pass it; settle() then lets
        // any second page land before the exact count of 26 is checked.
        waitFor(() -> list.getAdapter().getCount() >= 26);
        settle();
        assertEquals(26, list.getAdapter().getCount());
    }

    @Test
    public void offlineShowsTheNetworkErrorAndTheCachedFirstPage() {
        // The first open while online fills the cache, and the second open reads it back.
        openFeed();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class);
        // Both Wi-Fi and mobile are marked disconnected, so the feed sees no network.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        ListView list = openFeed();
        assertEquals(menu.getString(R.string.erro_net), ShadowToast.getTextOfLatestToast());
        assertEquals(20, list.getAdapter().getCount());
        assertTrue(texts(list).contains("月光银戒"));
    }
}
