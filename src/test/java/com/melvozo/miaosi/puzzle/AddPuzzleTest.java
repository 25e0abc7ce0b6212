/*
 * Covers building and publishing a puzzle. The maker screen opens with item 101 already in slot 2.
 * Tapping a slot opens a catalog list, a catalog row opens a paged image grid, and picking an
 * image fills the slot and closes both screens. Templates change how many slots the layout has.
 * Publishing needs the slots filled, a login and a title typed into the send dialog; it then posts
 * the puzzle and opens its detail screen. The add and catalogs fields pass screens between the
 * helpers, so openFirstCatalog must run before each pick.
 */
package com.melvozo.miaosi.puzzle;

import static com.melvozo.miaosi.UiSteps.row;
import static com.melvozo.miaosi.UiSteps.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.melvozo.miaosi.AppTestBase;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.activity.AddPuzzleActivity;
import com.melvozo.miaosi.activity.AddPuzzleCatalogsActivity;
import com.melvozo.miaosi.activity.AddPuzzleCatalogsAllActivity;
import com.melvozo.miaosi.activity.LoginActivity;
import com.melvozo.miaosi.activity.PuzzleDetailsActivity;
import com.melvozo.miaosi.widgets.mydialog.SendAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import server.Store;

public class AddPuzzleTest extends AppTestBase {

    private AddPuzzleActivity add;
    /**
     * Set by each openFirstCatalog so that pick can check the catalog list closed.
     */
    private AddPuzzleCatalogsActivity catalogs;

    /** Taps the slot and the first catalog listed for it; returns that catalog's image grid. */
    private AbsListView openFirstCatalog(int slot, String firstCatalog) {
        add.findViewById(slot).performClick();
        catalogs = Robolectric.buildActivity(AddPuzzleCatalogsActivity.class, nextStarted(add)).setup().get();
        AbsListView list = catalogs.findViewById(R.id.lv_puzzeleAddCatalogs);
        // Lists and grids fill asynchronously, so the helper waits for the first rows before
        // reading or tapping them.
        waitFor(() -> list.getCount() > 0);
        assertEquals(firstCatalog, texts(row(list, 0)).get(0));
        row(list, 0).performClick();
        AbsListView grid = Robolectric.buildActivity(AddPuzzleCatalogsAllActivity.class, nextStarted(catalogs))
                .setup().get().findViewById(R.id.gv_puzzleAdd3);
        waitFor(() -> grid.getCount() > 0);
        return grid;
    }

    /** Taps an image of the grid: it goes into the slot and both lists close. */
    private void pick(AbsListView grid, int position) {
        row(grid, position).performClick();
        // The grid's context is its own AddPuzzleCatalogsAllActivity, and both screens must finish
        // after a single pick.
        assertTrue(catalogs.isFinishing() && ((FragmentActivity) grid.getContext()).isFinishing());
    }

    /** Opens the puzzle maker with item 101 in slot 2. */
    private void openMaker() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AddPuzzleActivity.setIntent(host, "101", server.url() + "img/w101.png");
        add = Robolectric.buildActivity(AddPuzzleActivity.class, nextStarted(host)).setup().get();
    }

    @Test
    public void makesAPuzzleAndPublishesIt() {
        openMaker();
        // The default template has no fourth slot, and the tag view starts hidden.
        assertNull(add.findViewById(R.id.imv4));
        assertEquals(View.GONE, add.findViewById(R.id.imv_tag).getVisibility());
        View publish = add.findViewById(R.id.title_bar_right_share);
        publish.performClick();
        // Publishing before the slots are filled only shows a toast.
        assertEquals("请完成拼图再发布", ShadowToast.getTextOfLatestToast());

        AbsListView grid = openFirstCatalog(R.id.imv1, "背景");
        // The first page holds 20 images; scrolling to the end loads 2 more, and a further scroll
        // finds no more and shows a toast.
        assertEquals(20, grid.getCount());
        scrollToEnd(grid);
        waitFor(() -> grid.getCount() == 22);
        scrollToEnd(grid);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        // Picks index 21, the last image, which came in with the second page.
        pick(grid, 21);
        pick(openFirstCatalog(R.id.imv2, "戒指"), 0);
        pick(openFirstCatalog(R.id.imv3, "背景"), 0);

        // templet2 adds a fourth slot and templet4 a fifth; switching back to templet1 leaves
        // three slots, which matches the three saved resources.
        add.findViewById(R.id.templet2).performClick();
        assertNotNull(add.findViewById(R.id.imv4));
        assertNull(add.findViewById(R.id.imv5));
        assertEquals(Color.WHITE, ((ColorDrawable) add.findViewById(R.id.imv1).getBackground()).getColor());
        assertEquals(View.GONE, add.findViewById(R.id.imv_tag).getVisibility());
        add.findViewById(R.id.templet4).performClick();
        assertNotNull(add.findViewById(R.id.imv5));
        add.findViewById(R.id.templet1).performClick();

        publish.performClick();
        // Without a login, publish opens LoginActivity instead of the send dialog.
        assertEquals(LoginActivity.class.getName(), nextStarted(add).getComponent().getClassName());
        login();
        publish.performClick();
        // The send dialog appears asynchronously after the tap, so the test waits for it before
        // reading it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog send = ShadowDialog.getLatestDialog();
        send.findViewById(R.id.btn_pos).performClick();
        // An empty title is rejected and the dialog stays open.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.edt_sendDialog)).setText("茶与银");
        send.findViewById(R.id.btn_pos).performClick();
        waitFor(() -> add.isFinishing());

        Intent detail = nextStarted(add);
        Store.Puzzle made = null;
        // Finds the new puzzle by its title; if more than one matched, the last one seen would
        // win.
        for (Store.Puzzle p : server.store.puzzles.values()) {
            if ("茶与银".equals(p.name)) made = p;
        }
        assertEquals(String.valueOf(made.id), detail.getStringExtra("puzzle_id"));
        assertEquals(3, made.resources.size());
        assertEquals(522, made.resources.get(1).resource_id);
        assertTrue(server.store.items.get(made.item_id).catalogs.contains("11"));
        // The composed image is the first upload, so the puzzle URL is img/up1.jpg.
        assertEquals("img/up1.jpg", made.puzzle_url);
        Robolectric.buildActivity(PuzzleDetailsActivity.class, detail).setup();
        // Opening the detail screen shows a new dialog, the one holding the copy-link button.
        waitFor(() -> ShadowDialog.getLatestDialog() != send);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.imb_copy_link));
    }

    @Test
    public void aPublishWhoseRequestFailsSaysSoAndKeepsTheScreen() {
        openMaker();
        pick(openFirstCatalog(R.id.imv1, "背景"), 0);
        pick(openFirstCatalog(R.id.imv3, "背景"), 0);
        login();
        add.findViewById(R.id.title_bar_right_share).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog send = ShadowDialog.getLatestDialog();
        ((EditText) send.findViewById(R.id.edt_sendDialog)).setText("茶与银");
        // Stopping the backend after the dialog is up makes only the publish request fail.
        stopBackend();
        send.findViewById(R.id.btn_pos).performClick();
        waitFor(() -> "拼图发布失败".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the confirm button turns into a retry and the maker screen stays open.
        assertEquals("发布失败,点击重试", ((TextView) send.findViewById(R.id.btn_pos)).getText().toString());
        assertFalse(add.isFinishing());
    }

    @Test
    public void aPickClosesTheGridWhenTheCatalogListIsGone() throws Exception {
        // As after the process was restored: the catalog list screen was never created.
        Field lists = AddPuzzleCatalogsActivity.class.getDeclaredField("instance");
        lists.setAccessible(true);
        // Clears the static instance field; passing null as the target is allowed because the
        // field is static. The grid must still finish after a pick.
        lists.set(null, null);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AddPuzzleCatalogsAllActivity.setIntent(host, 1, 401, "背景");
        AddPuzzleCatalogsAllActivity all = Robolectric.buildActivity(AddPuzzleCatalogsAllActivity.class,
                nextStarted(host)).setup().get();
        AbsListView grid = all.findViewById(R.id.gv_puzzleAdd3);
        waitFor(() -> grid.getCount() > 0);
        row(grid, 0).performClick();
        assertTrue(all.isFinishing());
    }

    @Test
    public void theSendDialogsCloseButtonRunsTheCallersListener() {
        boolean[] closed = {false};
        new SendAlertDialog(Robolectric.buildActivity(FragmentActivity.class).setup().get()).builder()
                .setNegativeButton(v -> closed[0] = true).show();
        Dialog shown = ShadowDialog.getLatestDialog();
        shown.findViewById(R.id.btn_neg).performClick();
        assertTrue(closed[0]);
        assertFalse(shown.isShowing());
    }
}
