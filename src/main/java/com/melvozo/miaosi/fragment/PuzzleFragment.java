/*
 * Shows a pull-to-refresh list of puzzle items fetched page by page from the all-puzzles endpoint,
 * using skip and max (20) as page offset and size. A pull resets skip to 0 and reloads the first
 * page, while reaching the list end with the scroll idle loads the next page into the same
 * adapter. isLoading blocks overlapping page loads, and listadd holds only the latest page, whose
 * size decides whether another page is requested. Without a network, the last cached non-empty
 * first page is shown from shared preferences.
 */
package com.melvozo.miaosi.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.HttpUtil;
import com.melvozo.miaosi.Utils.HttpUtil.CallbackResponse;
import com.melvozo.miaosi.Utils.ParseJson;
import com.melvozo.miaosi.Utils.RequireLogin;
import com.melvozo.miaosi.Utils.SharedPreferenceUtils;
import com.melvozo.miaosi.adapter.PuzzLe_Adapter;
import com.melvozo.miaosi.net.Network;
import com.melvozo.miaosi.widgets.WinToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 
 * 
 * 作品，首页
 * 
 */
public class PuzzleFragment extends UmengFragment {

	private View parentView;
	private ListView works_home_fragment_listView;
	private PuzzLe_Adapter adapter;
	private JsonObject json;
	private SwipeRefreshLayout swipeLayout;
	private boolean isBottom;
	private boolean isLoading;
	/**
	 * Holds only the most recently received page or the cache, not the whole list; a size below
	 * max is taken to mean there is no further page.
	 */
	private List<Map<String, Object>> listadd = new ArrayList<Map<String, Object>>();
	/**
	 * Page offset and size sent as the request body; NetWork advances skip after each page
	 * arrives.
	 */
	public int skip = 0, max = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.puzzle_fragment, container, false);
		findView();
		NetWork();
		return parentView;
	}

	/**
	 * 请求网络，下载数据
	 */
	private void NetWork() {
		// The spinner is shown after 10 ms and hidden after 1000 ms through homeHandler posts, so
		// even an offline attempt shows it briefly.
		showRefresh();
		json = new JsonObject();
		json.addProperty("skip", skip);
		json.addProperty("max", max);
		if (!Network.isNetConnected(MuseApplication.getInstance())) {
			WinToast.toast(MuseApplication.getInstance(), R.string.erro_net);
			getCache();
			stopRefresh();
		} else {
			// The offset is captured so the callback decides first page versus next page by the
			// request that produced it, not by the current skip.
			final int requestSkip = skip;
			isLoading = true;
			HttpUtil.loadData(AppConstant.ALL_PUZZLES, json.toString(), null, null, new CallbackResponse() {
				@Override
				public void getjsonString(String jsonString) {
					isLoading = false;
					RequireLogin.isLogin(getActivity(), jsonString);
					// A null response leaves the list, skip and isBottom unchanged.
					if (jsonString != null) {
						listadd = ParseJson.parseJsonAll(jsonString);
						// A first page replaces the adapter contents. It is cached under "Puzzle"
						// only when non-empty, so an empty reply never overwrites the cache.
						if (requestSkip == 0) {
							adapter.updateList(listadd);
							if (listadd.size() > 0) {
								SharedPreferenceUtils.putString("Puzzle", jsonString);
							}
						} else {
							adapter.addList(listadd);
						}
						// skip advances only when a page arrives: 0, 20, 40 and so on.
						skip = requestSkip + max;
						isBottom = false;
					}
					stopRefresh();
				}
			});
		}
	}

	/**
	 * 停止刷新
	 */
	public void stopRefresh() {
		// The one-second delay keeps the spinner visible for that long after a reply or an offline
		// fallback.
		homeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(false);
			}
		}, 1000);
	}

	/**
	 * 去网络数据显示刷新动画
	 */
	public void showRefresh() {
		homeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		}, 10);
	}

	/**
	 * 找控件，
	 */
	private void findView() {
		works_home_fragment_listView = (ListView) parentView.findViewById(R.id.works_home_fragment_listView);
		adapter = new PuzzLe_Adapter(getActivity());
		swipeLayout = (SwipeRefreshLayout) parentView.findViewById(R.id.swipeLayout_home);
		swipeLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Starts over from the first page, which replaces the adapter contents.
				skip = 0;
				NetWork();
			}
		});
		works_home_fragment_listView.setAdapter(adapter);
		works_home_fragment_listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the last item is visible; e.g. first item 15 plus 5 visible equals a
				// total of 20.
				isBottom = ((firstVisibleItem + visibleItemCount) == totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					// Only a scroll that comes to rest at the end triggers loading, and never
					// while a request is in flight.
					if (isBottom && !isLoading) {
						// A last page of, e.g., 12 items (fewer than 20) means nothing more to
						// fetch, so only a toast is shown.
						if (listadd.size() < max) {
							WinToast.toast(getActivity(), R.string.not_more);
						} else {
							NetWork();
						}
					}
				}
			}
		});

	}

	@SuppressLint("HandlerLeak")
	private Handler homeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				swipeLayout.setRefreshing(true);
				break;
			case 2:
				swipeLayout.setRefreshing(false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 网络失败时，返回缓存数据
	 */
	private void getCache() {
		Log.i("第一步", "先走缓存");
		try {
			String cache = SharedPreferenceUtils.getString("Puzzle");
			// An empty or missing cache leaves the list as it is; otherwise the adapter is cleared
			// and filled with the cached first page, and parse errors are swallowed.
			if (!TextUtils.isEmpty(cache)) {
				listadd = ParseJson.parseJsonAll(cache);
				adapter.clearData();
				adapter.addList(listadd);
			}
		} catch (Exception e) {
		}

	}
}
