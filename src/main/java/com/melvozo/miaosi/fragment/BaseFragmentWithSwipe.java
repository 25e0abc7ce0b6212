/*
 * Base fragment whose view is a SwipeRefreshLayout that subclasses fill with their own content.
 * onCreateView inflates the swipe layout, finds it and hooks pull-down to MyRefresh, and only then
 * calls the subclass onCreate, so setContentLayout called from there finds swipeLayout set.
 * showRefresh and stopRefresh change the spinner through one shared Handler, after 10 ms and 1000
 * ms.
 */
package com.melvozo.miaosi.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvozo.miaosi.R;

/**
 * 实现了下拉刷新的BaseFragment
 * 
 */
@SuppressLint("HandlerLeak")
public abstract class BaseFragmentWithSwipe extends BaseFragment {

	private View addView;
	/**
	 * Created without a Looper argument, so it posts to the looper of the thread that builds the
	 * fragment; both spinner runnables run there.
	 */
	private Handler homeHandler = new Handler() {

	};
	private SwipeRefreshLayout swipeLayout;

	protected abstract void onCreate();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.parentView = inflater.inflate(
				R.layout.base_fragment_with_swipe, container, false);
		parentFindView();
		onCreate();
		return this.parentView;
	}

	private void parentFindView() {
		swipeLayout = (SwipeRefreshLayout) parentView
				.findViewById(R.id.swipeLayout_baseFragment);
		swipeLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						MyRefresh();
					}
				});
	}

	public void showRefresh() {
		homeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		}, 10);
	}

	public void stopRefresh() {
		homeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The 1000 ms delay keeps the spinner on for a second after a subclass calls this.
				swipeLayout.setRefreshing(false);
			}
		}, 1000);
	}

	/**
	 * Empty by default; a subclass overrides it to reload when the user pulls down.
	 */
	protected void MyRefresh() {

	}

	public void setContentLayout(int res) {
		// Inflated with swipeLayout as parent but not attached, then its params are replaced by
		// MATCH_PARENT both ways; if swipeLayout is null the view is built but never added.
		addView = LayoutInflater.from(getActivity()).inflate(res, swipeLayout,
				false);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView.setLayoutParams(layoutParams);
		if(swipeLayout!=null)
		swipeLayout.addView(addView);
	}
	
	public void setContentLayout(View view) {
		if(swipeLayout!=null)
		swipeLayout.addView(view);
	}
}
