/*
 * Draws the adapter's items in a vertical strip with the current item in a shaded centre band, and
 * turns touch gestures into changes of the current item. Drags call doScroll directly. Flings and
 * the snap after release run through a Scroller, and computeScroll turns its positions into
 * doScroll deltas. doScroll keeps scrollingOffset under one item height by moving currentItem, and
 * justify then animates the remaining offset to zero or to the neighbouring item.
 * isScrollingPerformed and isJustifying track the phase so scroll listeners hear start and finish
 * once each.
 */
package com.melvozo.miaosi.address.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.melvozo.miaosi.address.viewadpter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：竖直显示适配器的条目，中间一行为当前条目。拖动、快速滑动或点击其它条目可以改变当前条目，
 * 松手后停在最近的一条上。
 */
public class WheelView extends View {
	/** 滚动停靠的动画时长 */
	private static final int JUSTIFY_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	/**
	 * Zero means not measured yet. getItemHeight fills it in lazily, and adapter changes reset it.
	 */
	private int itemHeight = 0;
	/** 当前条目偏离中间的像素，正数为向下 */
	private int scrollingOffset = 0;
	/**
	 * True from the first drag or fling until the snap ends. It keeps the scroll listeners' start
	 * and finish callbacks to one each.
	 */
	private boolean isScrollingPerformed;
	/**
	 * Set while the snap animation runs, so computeScroll finishes instead of snapping again when
	 * the scroller stops.
	 */
	private boolean isJustifying;
	/**
	 * The scroller reports absolute positions starting at 0. This holds the last one so that only
	 * the change is passed to doScroll.
	 */
	private int lastScrollY;

	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	private final Paint centerPaint = new Paint();
	private final Paint linePaint = new Paint();
	/**
	 * Recycled item views indexed by offset from the current item plus half. onDraw resizes the
	 * array when visibleItems changes.
	 */
	private View[] itemViews = new View[0];
	/**
	 * One recycled view shared by every blank row before the first item and after the last.
	 */
	private View emptyView;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	/**
	 * When the adapter's data changes, the cached height is cleared and the current index is
	 * clamped back into range.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemHeight = 0;
			setCurrentItem(currentItem);
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops any fling or snap in progress, so the finger takes over from the
				// animation.
				scroller.forceFinished(true);
				isJustifying = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the old position minus the new one, so it is negated: dragging down
				// gives a positive delta, which moves toward earlier items.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				// The fling starts at 0 with wide limits both ways. doScroll does the real
				// clamping and stops the scroller at either end.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Distance of the tap from the centre of the current item. Example: view height
				// 400, item height 80, no offset, tap at y 350 gives 150, which rounds to 2 items
				// down.
				int distance = (int) e.getY() - getHeight() / 2 - scrollingOffset;
				int items = Math.round((float) distance / getItemHeight());
				// A tap on the current item notifies click listeners. A tap elsewhere jumps to
				// that item without animation, clamped to the range.
				if (items == 0) {
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(WheelView.this, currentItem);
					}
				} else {
					setCurrentItem(currentItem + items);
				}
				return true;
			}
		});
		centerPaint.setColor(0xFFEEEEEE);
		linePaint.setColor(0xFFCCCCCC);
		// Lines one dp thick.
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	/**
	 * 设置数据，当前条目回到第一条（不通知改变监听）
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		// Moves the observer from the old adapter to the new one, so only the current adapter can
		// trigger it.
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		scroller.forceFinished(true);
		currentItem = 0;
		scrollingOffset = 0;
		itemHeight = 0;
		// A fresh array of the same length, so views made by the old adapter are dropped instead
		// of being reused with the new one.
		itemViews = new View[itemViews.length];
		emptyView = null;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前条目，超出范围时取最近的一条；改变时通知改变监听
	 */
	public void setCurrentItem(int index) {
		// With no adapter or no items, currentItem is left unchanged.
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		scrollingOffset = 0;
		// Example: with 5 items, index 7 becomes 4 and index -2 becomes 0.
		changeItem(Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1)));
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private void changeItem(int index) {
		// Listeners fire only on a real change, and they receive the old and new index.
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		isJustifying = false;
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/**
	 * 移动delta像素，每移过一条的高度当前条目就变一次；到了第一条或最后一条就停住
	 */
	private void doScroll(int delta) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int height = getItemHeight();
		int last = viewAdapter.getItemsCount() - 1;
		scrollingOffset += delta;
		// Integer division truncates toward zero, so passed counts the whole item heights crossed
		// in either direction. Example: height 80, item 3, offset 30 plus delta 100 gives 130, so
		// passed is 1, pos is 2 and 50 pixels remain.
		int passed = scrollingOffset / height;
		int pos = currentItem - passed;
		scrollingOffset -= passed * height;
		// At the first item the offset may not go positive, and at the last it may not go
		// negative. Reaching either end drops the offset and stops the scroller, so flings halt at
		// the edge.
		if (pos < 0 || pos == 0 && scrollingOffset > 0) {
			pos = 0;
			scrollingOffset = 0;
			scroller.forceFinished(true);
		} else if (pos > last || pos == last && scrollingOffset < 0) {
			pos = last;
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		changeItem(pos);
		invalidate();
	}

	/**
	 * 松手后滚到最近的一条上
	 */
	private void justify() {
		if (viewAdapter == null) {
			return;
		}
		int height = getItemHeight();
		int delta = -scrollingOffset;
		// Example: height 80 and offset 50 on item 3 give delta 30. doScroll turns that into item
		// 2 with offset 0.
		if (scrollingOffset > height / 2 && currentItem > 0) {
			delta = height - scrollingOffset;
		} else if (scrollingOffset < -height / 2 && currentItem < viewAdapter.getItemsCount() - 1) {
			delta = -height - scrollingOffset;
		}
		isJustifying = true;
		// Nothing to animate, so the scroll finishes at once and listeners still hear the end.
		if (delta == 0) {
			finishScrolling();
			return;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Only the change since the last frame goes to doScroll.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			postInvalidate();
		} else if (isScrollingPerformed) {
			if (isJustifying) {
				finishScrolling();
			} else {
				justify();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Stops a scrolling parent from taking over the gesture once the wheel is touched.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// A release the detector did not consume, such as the end of a slow drag, starts the snap.
		// A fling snaps later, when its scroller stops.
		if (!gestureDetector.onTouchEvent(event)
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	/**
	 * 条目高度取第一条的高度，取不到时用40dp
	 */
	private int getItemHeight() {
		if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			// Measured with no constraints, so this is the view's natural height, padding
			// included.
			View first = viewAdapter.getItem(0, null, null);
			first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = first.getMeasuredHeight();
		}
		if (itemHeight == 0) {
			itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for visibleItems rows plus padding. The width comes from the parent's spec.
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getItemHeight();
		// Top of the centre band. The current item is drawn here, shifted by scrollingOffset.
		int centerTop = (getHeight() - height) / 2;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		canvas.drawRect(0, centerTop, getWidth(), centerTop + height, centerPaint);
		if (viewAdapter != null) {
			// One extra row on each side so partly scrolled rows at the edges are drawn too.
			// Example: 5 visible items give half 3 and 7 rows, from currentItem minus 3 to plus 3.
			int half = visibleItems / 2 + 1;
			if (itemViews.length != half * 2 + 1) {
				itemViews = new View[half * 2 + 1];
			}
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				View view;
				if (index >= 0 && index < viewAdapter.getItemsCount()) {
					view = viewAdapter.getItem(index, itemViews[i + half], null);
					itemViews[i + half] = view;
				} else {
					// Positions outside the data draw the shared blank view.
					view = viewAdapter.getEmptyItem(emptyView, null);
					emptyView = view;
				}
				if (view == null) {
					continue;
				}
				// Each row is measured and laid out at the band's size, then drawn translated into
				// its slot.
				view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
				view.layout(0, 0, width, height);
				canvas.save();
				canvas.translate(getPaddingLeft(), centerTop + i * height + scrollingOffset);
				view.draw(canvas);
				canvas.restore();
			}
		}
		// Drawn last so the lines stay on top of the items.
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + height, getWidth(), centerTop + height, linePaint);
	}
}
