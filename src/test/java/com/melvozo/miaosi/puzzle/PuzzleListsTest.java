/*
 * Covers the puzzle lists: the buyer's own puzzles, one user's puzzles, the home feed and the
 * source web page. Each list loads 20 rows per page, fetches the next page when scrolled to its
 * end, and shows a no-more-data toast once the pages run out. buyerMakesTwentyPuzzles fills the
 * server with HttpUtil posts and waits until every reply is in before a list is opened. The feed
 * keeps the page it last loaded and shows it again when no network is available.
 */
package com.melvozo.miaosi.puzzle;

import static com.melvozo.miaosi.UiSteps.pull;
import static com.melvozo.miaosi.UiSteps.row;
import static com.melvozo.miaosi.UiSteps.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.webkit.WebView;

import com.melvozo.miaosi.AppTestBase;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.HttpUtil;
import com.melvozo.miaosi.activity.CatalogPuzzleActivity;
import com.melvozo.miaosi.activity.PuzzleActivity;
import com.melvozo.miaosi.activity.PuzzleDetailsActivity;
import com.melvozo.miaosi.activity.PuzzleWebView;
import com.melvozo.miaosi.fragment.PuzzleFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

public class PuzzleListsTest extends AppTestBase {

    /** The buyer logs in and posts 20 more puzzles (the buyer then has 21, all users 23). */
    private static void buyerMakesTwentyPuzzles() {
        login();
        // The counter rises once in each success callback, and waitFor holds until all 20 posts
        // have replied.
        AtomicInteger made = new AtomicInteger();
        for (int i = 0; i < 20; i++) {
            // Each post reuses item 101, layout 1 and a single resource; only the name changes
            // with i.
            HttpUtil.loadData(AppConstant.ADDPuzzle, "{\"item_id\":\"101\",\"layout_id\":1,\"name\":\"拼图" + i
                    + "\",\"puzzle_url\":\"img/pz601.png\",\"puzzle_resources\":[{\"is_item\":\"1\",\"resource_id\":\"101\"}]}",
                    null, null, json -> made.incrementAndGet());
        }
        waitFor(() -> made.get() == 20);
    }

    private static void opens(Activity from, Class<?> screen, String key, String value) {
        Intent next = nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(value, next.getStringExtra(key));
    }

    @Test
    public void myPuzzlesArePagedAndOpenTheirPuzzleAndUser() {
        buyerMakesTwentyPuzzles();
        PuzzleActivity mine = Robolectric.buildActivity(PuzzleActivity.class).setup().get();
        AbsListView list = mine.findViewById(R.id.listView_collent_fragment);
        waitFor(() -> list.getCount() == 20);
        // The second text in a row is the puzzle's title, and the newest one is expected first.
        String newest = texts(row(list, 0)).get(1);
        assertTrue(newest.startsWith("拼图"));
        row(list, 0).findViewById(R.id.img_puzzle_fragment).performClick();
        opens(mine, PuzzleDetailsActivity.class, "title", newest);
        row(list, 0).findViewById(R.id.img_headimg_puzzle_fragment).performClick();
        opens(mine, CatalogPuzzleActivity.class, "user_id", "6");
        scrollToEnd(list);
        // The second page brings in the 21st puzzle.
        waitFor(() -> list.getCount() == 21);
        scrollToEnd(list);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUsersPuzzlesListTheirsAndOpenThem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogPuzzleActivity.class);
        intent.putExtra("user_id", "1");
        intent.putExtra("user_nick_name", "林小满");
        CatalogPuzzleActivity theirs = Robolectric.buildActivity(CatalogPuzzleActivity.class, intent).setup().get();
        assertTrue(texts(theirs.findViewById(R.id.titlebar_base)).contains("林小满的拼图"));
        AbsListView list = theirs.findViewById(R.id.listView_collent_fragment);
        // User 1 has a single puzzle, so the first page is also the last.
        waitFor(() -> list.getCount() == 1);
        assertTrue(texts(list).contains("银饰与花"));
        row(list, 0).findViewById(R.id.img_puzzle_fragment).performClick();
        opens(theirs, PuzzleDetailsActivity.class, "puzzle_id", "602");
        scrollToEnd(list);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUsersPuzzlesAskEachPageOnceAndAgainAfterAFailedReply() throws Exception {
        buyerMakesTwentyPuzzles();
        // Called twice, this leaves the buyer with 41 puzzles: two full pages and one more.
        buyerMakesTwentyPuzzles();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogPuzzleActivity.class);
        intent.putExtra("user_id", "6");
        intent.putExtra("user_nick_name", "小雨");
        AbsListView list = Robolectric.buildActivity(CatalogPuzzleActivity.class, intent).setup().get()
                .findViewById(R.id.listView_collent_fragment);
        waitFor(() -> list.getCount() == 20);
        synchronized (server.store) { // the stand-in answers only after both stops at the bottom
            scrollToEnd(list);
            scrollToEnd(list);
        }
        waitFor(() -> list.getCount() >= 40);
        settle();
        // settle lets any duplicate request finish; exactly 40 rows shows that two stops at the
        // bottom fetched page 2 only once.
        assertEquals(40, list.getCount());

        stopBackend();
        // With the backend stopped, the page 3 request fails and adds no rows.
        scrollToEnd(list);
        settle();
        startBackend();
        buyerMakesTwentyPuzzles();
        buyerMakesTwentyPuzzles();
        scrollToEnd(list);
        // The retry after the failure must ask again and is expected to add exactly one row, the
        // older puzzle 周末的茶桌, and none of the 40 puzzles made after the failure.
        waitFor(() -> list.getCount() == 41);
        list.setSelection(40);
        assertTrue(texts(row(list, 40)).contains("周末的茶桌"));
    }

    private static AbsListView feed() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment straight away, so its list can be found in the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PuzzleFragment()).commitNow();
        return host.findViewById(R.id.works_home_fragment_listView);
    }

    @Test
    public void feedPagesRefreshesAndShowsTheCachedPageOffline() {
        buyerMakesTwentyPuzzles();
        AbsListView list = feed();
        waitFor(() -> list.getCount() == 20);
        scrollToEnd(list);
        // The feed lists puzzles from every user, 23 in all.
        waitFor(() -> list.getCount() == 23);
        // A pull to refresh reloads from the first page, back to 20 rows.
        pull((SwipeRefreshLayout) ((Activity) list.getContext()).findViewById(R.id.swipeLayout_home));
        waitFor(() -> list.getCount() == 20);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing both the wifi and the mobile network info makes the app see no connection.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        AbsListView offline = feed();
        assertEquals("网络连接失败,请检查网络", ShadowToast.getTextOfLatestToast());
        // The offline feed shows the 20 cached rows from the last load and a network error toast.
        assertEquals(20, offline.getCount());
        assertTrue(texts(row(offline, 0)).get(1).startsWith("拼图"));
    }

    @Test
    public void webViewShowsTheSourcePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzleWebView.class);
        intent.putExtra("resource_source_url", server.url() + "res/501");
        PuzzleWebView web = Robolectric.buildActivity(PuzzleWebView.class, intent).setup().get();
        WebView view = web.findViewById(R.id.webView_puzzle);
        // Only the URL the WebView was asked to load is checked.
        assertEquals(server.url() + "res/501", shadowOf(view).getLastLoadedUrl());
    }
}
