/*
 * Wraps an activity's content so it can shrink aside to reveal a menu panel on the left or right.
 * attachToActivity must run before opening, since openMenu and closeMenu animate viewActivity;
 * addMenuItem fills the panels. Opening scales the content down around a pivot at the far edge and
 * fades the chosen panel in, closing reverses this, and isOpened with scaleDirection carries which
 * panel is showing between the two. dispatchTouchEvent reads the same state to turn a tap on the
 * shrunken content into a close.
 */
package com.melvozo.miaosi.widgets.residemenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melvozo.miaosi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单：挂在Activity的根布局上，左边（0）和右边（1）各有一个菜单面板。
 * 打开时Activity的内容按缩放比例缩小到另一侧，点击缩小后的内容关闭菜单。
 */
public class ResideMenu extends FrameLayout {

	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;
	private static final int ANIMATION_DURATION = 250;

	private ImageView iv_background;
	private ScrollView sv_left, sv_right;
	private LinearLayout layout_left, layout_right;
	/**
	 * Activity原来的内容布局，挂上菜单后放在本布局的最上层
	 */
	private View viewActivity;
	/**
	 * Size of the content while a menu is open, as a fraction of full size; the panel gets the
	 * remaining fraction of the width.
	 */
	private float mScaleValue = 0.5f;
	private boolean isOpened;
	/**
	 * Side of the last opened menu, so closeMenu fades out the same panel.
	 */
	private int scaleDirection = DIRECTION_LEFT;
	private OnMenuListener menuListener;
	/**
	 * 菜单打开时，落在这些view上的点击照常交给它们，不用来关闭菜单
	 */
	private List<View> ignoredViews = new ArrayList<View>();
	/**
	 * 当前这组触摸是用来关闭菜单的
	 */
	private boolean isClosingTouch;

	public ResideMenu(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.residemenu, this);
		iv_background = (ImageView) findViewById(R.id.iv_residemenu_background);
		sv_left = (ScrollView) findViewById(R.id.sv_residemenu_left);
		sv_right = (ScrollView) findViewById(R.id.sv_residemenu_right);
		layout_left = (LinearLayout) findViewById(R.id.layout_residemenu_left);
		layout_right = (LinearLayout) findViewById(R.id.layout_residemenu_right);
	}

	/**
	 * Moves the activity's content into this view and puts this view in its place on the
	 * activity's decor view.
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup viewDecor = (ViewGroup) activity.getWindow().getDecorView();
		viewActivity = viewDecor.getChildAt(0);
		// The child must leave the decor before addView, because a view can have only one parent
		// and addView throws for one that still has it.
		viewDecor.removeViewAt(0);
		addView(viewActivity);
		viewDecor.addView(this, 0);
	}

	public void setBackground(int imageResource) {
		iv_background.setImageResource(imageResource);
	}

	public void setScaleValue(float scaleValue) {
		this.mScaleValue = scaleValue;
	}

	public void setMenuListener(OnMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	/**
	 * Puts the item into the panel of the given side, taking it out of any panel it was in.
	 */
	public void addMenuItem(ResideMenuItem menuItem, int direction) {
		// Detaching first lets an item move between panels; addView would throw on an item that
		// still has a parent.
		if (menuItem.getParent() != null) {
			((ViewGroup) menuItem.getParent()).removeView(menuItem);
		}
		LinearLayout layout = direction == DIRECTION_LEFT ? layout_left : layout_right;
		layout.addView(menuItem, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public boolean isOpened() {
		return isOpened;
	}

	/**
	 * 打开菜单
	 * 
	 * @param direction
	 *            0 左边，1 右边
	 */
	public void openMenu(int direction) {
		// A second call while open is ignored, even for the other side, so switching sides needs
		// closeMenu first.
		if (isOpened) {
			return;
		}
		isOpened = true;
		scaleDirection = direction;
		ScrollView menu = direction == DIRECTION_LEFT ? sv_left : sv_right;
		// The panel takes the part of the screen the shrunken content leaves free.
		ViewGroup.LayoutParams params = menu.getLayoutParams();
		// Example: width 1080 and scale 0.5 give a 540-pixel panel; scale 0.6 gives 432.
		params.width = (int) (getWidth() * (1 - mScaleValue));
		menu.setLayoutParams(params);
		// A left menu pins the content's right edge, so the content shrinks toward the right and
		// frees the left side; a right menu pins x 0. The vertical pivot keeps the content centred
		// in height.
		viewActivity.setPivotX(direction == DIRECTION_LEFT ? getWidth() : 0);
		viewActivity.setPivotY(getHeight() / 2f);
		iv_background.setVisibility(View.VISIBLE);
		menu.setVisibility(View.VISIBLE);
		// Starting from alpha 0 lets the fade run from transparent each time the panel opens.
		menu.setAlpha(0f);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(viewActivity, "scaleX", mScaleValue),
				ObjectAnimator.ofFloat(viewActivity, "scaleY", mScaleValue),
				ObjectAnimator.ofFloat(menu, "alpha", 1f));
		set.setDuration(ANIMATION_DURATION);
		set.start();
		// The listener is told as soon as the animation starts, not when it ends.
		if (menuListener != null) {
			menuListener.openMenu();
		}
	}

	/**
	 * 关闭菜单，菜单没有打开时不做处理
	 */
	public void closeMenu() {
		if (!isOpened) {
			return;
		}
		isOpened = false;
		final ScrollView menu = scaleDirection == DIRECTION_LEFT ? sv_left : sv_right;
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(viewActivity, "scaleX", 1f),
				ObjectAnimator.ofFloat(viewActivity, "scaleY", 1f),
				ObjectAnimator.ofFloat(menu, "alpha", 0f));
		set.setDuration(ANIMATION_DURATION);
		// Hiding waits for the animation end so the fade-out stays visible.
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// A menu opened again while closing keeps its views.
				if (!isOpened) {
					menu.setVisibility(View.INVISIBLE);
					iv_background.setVisibility(View.INVISIBLE);
				}
			}
		});
		set.start();
		if (menuListener != null) {
			menuListener.closeMenu();
		}
	}

	public void addIgnoredView(View v) {
		ignoredViews.add(v);
	}

	public void clearIgnoredViewList() {
		ignoredViews.clear();
	}

	/**
	 * While the menu is open, a touch on the shrunken content closes the menu and goes no
	 * further. Every other touch reaches the views as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// The choice is made once per gesture on the down event, so moving in or out of the
			// content afterwards does not change where the gesture goes.
			isClosingTouch = isOpened && isInContent(ev) && !isInIgnoredView(ev);
		}
		if (isClosingTouch) {
			if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				isClosingTouch = false;
				closeMenu();
			} else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				// A cancelled gesture ends without closing the menu.
				isClosingTouch = false;
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isInContent(MotionEvent ev) {
		// Maps the content's own bounds through its current scale so the test covers the shrunken
		// area. Example: a 1080 by 1920 view scaled 0.5 about pivot (1080, 960) covers x 540 to
		// 1080 and y 480 to 1440.
		RectF rect = new RectF(0, 0, viewActivity.getWidth(), viewActivity.getHeight());
		Matrix matrix = viewActivity.getMatrix();
		matrix.mapRect(rect);
		rect.offset(viewActivity.getLeft(), viewActivity.getTop());
		return rect.contains(ev.getX(), ev.getY());
	}

	private boolean isInIgnoredView(MotionEvent ev) {
		Rect rect = new Rect();
		// getGlobalVisibleRect gives screen coordinates while the touch is relative to this view,
		// so the two match while this view sits at the screen's origin.
		for (View v : ignoredViews) {
			if (v.getGlobalVisibleRect(rect)
					&& rect.contains((int) ev.getX(), (int) ev.getY())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 菜单打开和关闭的监听
	 */
	public interface OnMenuListener {

		void openMenu();

		void closeMenu();
	}

}
