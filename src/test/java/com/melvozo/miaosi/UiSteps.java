package com.melvozo.miaosi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import java.lang.reflect.Field;
import java.time.Duration;

/** A user's gestures on lists that the framework gives no call for. */
public final class UiSteps {

    private UiSteps() {
    }

    /** Lets the main looper's clock run (layout passes, delayed posts). */
    public static void frames(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The on-screen row of an adapter position, or null when it is off screen. */
    public static View row(AbsListView list, int position) {
        frames(100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Scrolls to the last row and lets the list come to rest, as a swipe to the end does. */
    public static void scrollToEnd(AbsListView list) {
        list.setSelection(list.getCount() - 1);
        frames(100);
        ((AbsListView.OnScrollListener) field(AbsListView.class, list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Pulls the layout down far enough to refresh. */
    public static void pull(SwipeRefreshLayout layout) {
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, layout, "mListener")).onRefresh();
    }

    private static Object field(Class<?> type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
