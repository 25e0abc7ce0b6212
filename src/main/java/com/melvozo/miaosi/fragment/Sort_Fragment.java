/*
 * Shows a paged grid of items for one catalog, and loads pages through a JSON POST whose body
 * carries the catalog id, an offset and a page size. A Catalog_id_list event sets the catalog and
 * resets the offset to 0. It then builds the grid, adapter and listeners and fetches the first
 * page. Pull-to-refresh reloads from offset 0. Stopping a scroll at the bottom fetches the next
 * page, unless the last page came back short. The spinner is switched on and off through Runnables
 * posted to homeHandler.
 */
package com.melvozo.miaosi.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.HttpUtil;
import com.melvozo.miaosi.Utils.ParseJson;
import com.melvozo.miaosi.Utils.RequireLogin;
import com.melvozo.miaosi.adapter.Sort_Adapter;
import com.melvozo.miaosi.bean.Body_Request;
import com.melvozo.miaosi.eventbean.Catalog_id_list;
import com.melvozo.miaosi.net.Network;
import com.melvozo.miaosi.widgets.WinToast;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Sort_Fragment extends Fragment {

	private View parentView;
	private GridView gd_srot_activity;
	private Sort_Adapter adapter;
	/**
	 * Holds only the most recently parsed page, not every loaded item. Its size is compared with
	 * max to decide whether another page can exist.
	 */
	private List<Map<String, Object>> listadd = new ArrayList<Map<String, Object>>();// 网络请求返回集合
	private List<String> catalog_id_list;// 商品分类对象
	private boolean isBottom;// boolean判断GridView是否滑到了底部
	private boolean isLoading;// 请求发出后到回复前为 true，期间滑到底部不再请求
	private SwipeRefreshLayout swipeLayout_catalogfragment;
	/**
	 * Offset of the next page to request. Each catalog event and each pull-to-refresh resets it to
	 * 0.
	 */
	public int skip = 0;
	public int max = 20;
	int catalog_Id;// 商品分类

	@SuppressLint("HandlerLeak")
	private Handler homeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 turns the spinner on and what 2 turns it off; any other value does nothing.
			switch (msg.what) {
			case 1:
				// 刷新
				swipeLayout_catalogfragment.setRefreshing(true);
				break;
			case 2:
				// 关闭刷新
				swipeLayout_catalogfragment.setRefreshing(false);
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册到事件
		EventBus.getDefault().register(this);
	}

	/**
	 * 解除注册
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.sort_activity, container, false);
		return parentView;
	}

	/**
	 * Copies skip and catalog_Id into finals before the call, so the reply is applied to the page
	 * and catalog it asked for even if those fields change in the meantime.
	 */
	private void NetWork() {
		showRefresh();
		// Clearing first keeps the body down to the single current catalog id.
		catalog_id_list.clear();
		catalog_id_list.add(catalog_Id + "");
		Body_Request body_Request = new Body_Request(catalog_id_list, skip, max);
		Gson gson = new Gson();
		gson.toJson(body_Request);

		if (Network.isNetConnected(MuseApplication.getInstance())) {
			final int requestSkip = skip;
			final int requestCatalog = catalog_Id;
			isLoading = true;

			String result = gson.toJson(body_Request);
			HttpUtil.loadData(AppConstant.LISTBYCATALOG, result, null, null,
					new HttpUtil.CallbackResponse() {

						@Override
						public void getjsonString(String jsonString) {
							// A late reply for a catalog left since belongs to no grid shown now.
							if (requestCatalog != catalog_Id) {
								return;
							}
							isLoading = false;

							RequireLogin.isLogin(getActivity(), jsonString);
							if (jsonString != null) {
								listadd = ParseJson.parseJsonAll(jsonString);
								// A reply for offset 0 replaces the grid's contents; any later
								// offset is appended.
								if (requestSkip == 0) {
									adapter.clearData();
								}
								adapter.addList(listadd);
								adapter.notifyDataSetChanged();
								// skip advances only when a page arrives: 0, 20, 40 and so on.
								skip = requestSkip + max;
								// Forces the user to scroll to the end again before the next page
								// is requested.
								isBottom = false;
							}
							stopRefresh();
						}
					});
		} else {
			WinToast.toast(MuseApplication.getInstance(), R.string.erro_net);
			stopRefresh();
		}
	}

	/**
	 * Hides the spinner after a 1000 ms delay, so even a fast reply shows it briefly.
	 */
	public void stopRefresh() {

		homeHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				swipeLayout_catalogfragment.setRefreshing(false);
			}
		}, 1000);

	}

	public void showRefresh() {
		// Turns the spinner on after a 10 ms post rather than immediately.
		homeHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				swipeLayout_catalogfragment.setRefreshing(true);
			}
		}, 10);
	}

	private void findView() {
		gd_srot_activity = (GridView) parentView
				.findViewById(R.id.gd_srot_activity);
		adapter = new Sort_Adapter(getActivity());
		catalog_id_list = new ArrayList<String>();
		swipeLayout_catalogfragment = (SwipeRefreshLayout) parentView
				.findViewById(R.id.swipeLayout_catalogfragment);

		swipeLayout_catalogfragment
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Starting again at offset 0 makes the reply clear the adapter before
						// adding the page.
						skip = 0;
						NetWork();
					}
				});
		gd_srot_activity.setAdapter(adapter);
		gd_srot_activity.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// For example, if the last page held 20 items (equal to max) the next page is
					// requested; if it held 7, a "no more" toast is shown instead.
					if (isBottom && !isLoading) {
						if (listadd.size() < max) {
							WinToast.toast(getActivity(), R.string.not_more);
						} else {
							NetWork();
						}

					}

					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				default:
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last item is on screen, e.g. first 12 + visible 8 == total 20.
				isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
			}
		});
	}

	/**
	 * 事件订阅方法
	 * 
	 * @param catalog
	 */
	public void onEventMainThread(Catalog_id_list catalog) {
		// findView must run before NetWork, because it creates the catalog_id_list, adapter and
		// swipe layout that NetWork uses.
		catalog_Id = catalog.getCatalog_id();
		skip = 0;
		findView();
		NetWork();
	}
}
