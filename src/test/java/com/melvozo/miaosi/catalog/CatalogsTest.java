/*
 * Exercises the catalog screen and SortActivity under Robolectric against the test server whose
 * store the tests edit. Each test hosts a CatalogFragment in a bare FragmentActivity, polls with
 * waitFor until the asynchronous replies have filled the views, and then checks the next started
 * intent. Paging is checked as a first page of 20 works, then a short page of 1, then a "no more
 * data" toast. Cache checks open a second host after the first has loaded, so the second one can
 * only show buttons the first has stored.
 */
package com.melvozo.miaosi.catalog;

import static com.melvozo.miaosi.UiSteps.frames;
import static com.melvozo.miaosi.UiSteps.pull;
import static com.melvozo.miaosi.UiSteps.row;
import static com.melvozo.miaosi.UiSteps.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.RadioGroup;

import com.melvozo.miaosi.AppTestBase;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.activity.DetailsActivity;
import com.melvozo.miaosi.activity.PortfolioActivity;
import com.melvozo.miaosi.activity.SortActivity;
import com.melvozo.miaosi.fragment.CatalogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CatalogsTest extends AppTestBase {

    /**
     * Expected catalog button labels in display order; compared with equals, so the order, the
     * count of ten and the absence of duplicates all count.
     */
    private static final List<String> CHILDREN = Arrays.asList("设计师", "戒指", "项链", "耳饰", "陶瓷", "木作", "围巾", "包袋",
            "手作", "极简");

    /**
     * Each call builds a new host; commitNow makes the fragment's view exist on return, and a
     * second call stands in for the next start of the screen.
     */
    private static FragmentActivity catalogs() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CatalogFragment()).commitNow();
        return host;
    }

    /**
     * Checks that the next started intent targets the given screen and carries the given string
     * extra.
     */
    private static void opens(FragmentActivity from, Class<?> screen, String key, String value) {
        Intent next = nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(value, next.getStringExtra(key));
    }

    /** The spinner goes once the answer is in. */
    private static void settles(SwipeRefreshLayout swipe) {
        // Runs frames(100) before each check, so the refresh can finish between polls.
        waitFor(() -> {
            frames(100);
            return !swipe.isRefreshing();
        });
    }

    @Test
    public void catalogButtonsShowDesignersOrTheWorksOfACatalog() {
        FragmentActivity host = catalogs();
        RadioGroup buttons = host.findViewById(R.id.rg_catalogs);
        // The buttons arrive with the reply, so this waits for them before reading their labels.
        waitFor(() -> buttons.getChildCount() > 1);
        assertEquals(CHILDREN, texts(buttons));

        AbsListView designers = host.findViewById(R.id.gv_designer_catalog);
        waitFor(() -> designers.getCount() == 5);
        row(designers, 0).performClick();
        // The first of the five designers opens its portfolio with uid "1".
        opens(host, PortfolioActivity.class, "uid", "1");
        SwipeRefreshLayout swipe = host.findViewById(R.id.swipeLayout_baseFragment);
        // Settling first means the pull below must start a new refresh for the spinner assertion
        // to hold; settling again afterwards keeps that refresh from running into the catalog
        // switch.
        settles(swipe);
        pull(swipe);
        frames(20);
        assertTrue(swipe.isRefreshing());
        settles(swipe);

        // The button is found by view id 41, the same value the SortActivity tests pass as the
        // catalog id.
        buttons.findViewById(41).performClick();
        AbsListView works = host.findViewById(R.id.gd_srot_activity);
        waitFor(() -> works.getCount() == 20);
        assertFalse(designers.isShown());
        scrollToEnd(works);
        // The second page holds a single work (20 + 1 = 21); being short, it ends paging, so the
        // next scroll only raises the toast.
        waitFor(() -> works.getCount() == 21);
        scrollToEnd(works);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        // Row 20 is the one work from the second page.
        row(works, 20).performClick();
        assertEquals(DetailsActivity.class.getName(), nextStarted(host).getComponent().getClassName());
    }

    @Test
    public void catalogButtonsAreCachedForTheNextStart() {
        RadioGroup first = catalogs().findViewById(R.id.rg_catalogs);
        waitFor(() -> first.getChildCount() > 1);
        // No wait here: the second host must show the full list straight away, which only the
        // cache written by the first host can supply.
        RadioGroup next = catalogs().findViewById(R.id.rg_catalogs);
        assertEquals(CHILDREN, texts(next));
    }

    @Test
    public void catalogButtonsShowOnceWhenTheReplyDiffersFromTheCacheOrTheViewIsRebuilt() {
        RadioGroup first = catalogs().findViewById(R.id.rg_catalogs);
        waitFor(() -> first.getChildCount() > 1);
        // Renaming the last catalog on the server makes the reply differ from the cached list.
        server.store.catalogs.get(server.store.catalogs.size() - 1).catalog_name = "简约";
        List<String> renamed = new ArrayList<>(CHILDREN.subList(0, CHILDREN.size() - 1));
        renamed.add("简约");
        FragmentActivity host = catalogs();
        RadioGroup buttons = host.findViewById(R.id.rg_catalogs);
        waitFor(() -> texts(buttons).contains("简约"));
        // Equality rather than contains proves the reply replaced the cached buttons instead of
        // adding to them.
        assertEquals(renamed, texts(buttons));

        Fragment fragment = host.getSupportFragmentManager().getFragments().get(0); // its view is rebuilt
        // Detaching and attaching the fragment destroys and recreates its view; the buttons must
        // come back unchanged and the child fragments must not be added a second time.
        host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(renamed, texts(host.findViewById(R.id.rg_catalogs)));
        assertEquals(2, fragment.getChildFragmentManager().getFragments().size()); // designers, works
    }

    /** The system brings the screen back in a new process: its intent stays, setIntent's static is gone. */
    @Test
    public void sortActivityComesBackAfterItsProcessDied() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // setIntent starts SortActivity from the host, and the started intent is kept to relaunch
        // it.
        SortActivity.setIntent(host, "41", "手作");
        Intent kept = nextStarted(host);
        // Clearing the static field leaves the activity only its own intent to read the catalog id
        // and title from.
        ReflectionHelpers.setStaticField(SortActivity.class, "intent", null);
        SortActivity sort = Robolectric.buildActivity(SortActivity.class, kept).setup().get();
        assertTrue(texts(sort.findViewById(R.id.titlebar_base)).contains("手作"));
        AbsListView works = sort.findViewById(R.id.gd_srot_activity);
        waitFor(() -> works.getCount() == 20);
    }

    @Test
    public void sortActivityPagesTheWorksOfItsCatalogAndRefreshes() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SortActivity.setIntent(host, "41", "手作");
        SortActivity sort = Robolectric.buildActivity(SortActivity.class, nextStarted(host)).setup().get();
        assertTrue(texts(sort.findViewById(R.id.titlebar_base)).contains("手作"));
        AbsListView works = sort.findViewById(R.id.gd_srot_activity);
        waitFor(() -> works.getCount() == 20);
        scrollToEnd(works);
        waitFor(() -> works.getCount() == 21);
        scrollToEnd(works);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        pull((SwipeRefreshLayout) sort.findViewById(R.id.swipeLayout));
        // A pull reloads only the first page, so the count drops from 21 back to 20.
        waitFor(() -> works.getCount() == 20);
    }
}
