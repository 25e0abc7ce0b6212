/*
 * Tests the all-designers screen: the list grouped under initial-letter headers, the letter bar
 * jumping to a section, a row opening a portfolio, and a pull refresh that picks up a renamed
 * designer. Each test builds MoreDesignerActivity, waits for five designers, then idles the main
 * looper so rows and the bar are laid out before touches and reads.
 */
package com.melvozo.miaosi.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.melvozo.miaosi.AppTestBase;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.activity.MoreDesignerActivity;
import com.melvozo.miaosi.activity.PortfolioActivity;
import com.melvozo.miaosi.widgets.letterIndex.SideBar;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class MoreDesignerTest extends AppTestBase {

    @Test
    public void listsAllDesignersUnderTheirInitialsAndTheLetterBarJumps() throws Exception {
        MoreDesignerActivity a = Robolectric.buildActivity(MoreDesignerActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.lv_designer);
        waitFor(() -> list.getAdapter().getCount() == 5);
        shadowOf(Looper.getMainLooper()).idle();
        // Headers and names alternate; only four of the five designers appear here, and the fifth,
        // under Z, is reached through the bar.
        assertEquals(Arrays.asList("C", "陈一禾", "L", "林小满", "S", "苏木", "X", "许念"), texts(list));

        SideBar bar = (SideBar) a.findViewById(R.id.sidrbar);
        // Treats the bar as 27 equal slots and touches the middle of 0-based slot 25, which the
        // test expects to be Z; on a 270 px bar, y = 255.
        float y = bar.getHeight() * (25 + 0.5f) / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Z", ((TextView) a.findViewById(R.id.dialog)).getText().toString());
        // After the jump, the last visible row holds the Z header and its designer.
        assertEquals(Arrays.asList("Z", "周北"), texts(list.getChildAt(list.getChildCount() - 1)));

        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.ll_sort_designer).performClick();
        Intent portfolio = shadowOf(a).getNextStartedActivity();
        assertEquals(PortfolioActivity.class.getName(), portfolio.getComponent().getClassName());
        // That designer's portfolio opens with uid "4".
        assertEquals("4", portfolio.getStringExtra("uid"));
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        MoreDesignerActivity a = Robolectric.buildActivity(MoreDesignerActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.lv_designer);
        waitFor(() -> list.getAdapter().getCount() == 5);
        // The renamed designer now sorts under A, so after the refresh the list must begin with
        // that header.
        server.store.users.get(4).nickname = "安澜";
        HomeFeedTest.pull((SwipeRefreshLayout) a.findViewById(R.id.swipeLayout));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // Idles inside each poll so the reloaded adapter is laid out; the size check guards
            // subList.
            return texts(list).size() > 1 && texts(list).subList(0, 2).equals(Arrays.asList("A", "安澜"));
        });
    }
}
