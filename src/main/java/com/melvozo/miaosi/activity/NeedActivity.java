/*
 * Shows a paged list of needs. NetWork posts skip and max as JSON to LIST_NEED, and the reply is
 * parsed into listadd and added to the Need_Adapter before skip moves on. The scroll listener
 * records in isBottom whether the last row is visible, and when scrolling stops there it asks for
 * the next page. It does not ask if the last page had fewer than max rows or a request is pending.
 * Refresh resets skip to 0 so the next reply replaces the list; onCreate builds the adapter before
 * the first NetWork call because the callback uses it.
 */
package com.melvozo.miaosi.activity;

import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.HttpUtil;
import com.melvozo.miaosi.Utils.ParseJson;
import com.melvozo.miaosi.Utils.RequireLogin;
import com.melvozo.miaosi.adapter.Need_Adapter;
import com.melvozo.miaosi.widgets.WinToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NeedActivity extends BaseActivity {

	/**
	 * Holds only the most recently parsed page, and its size is compared with max to decide
	 * whether more pages exist; before any reply it is empty, so reaching the bottom shows the
	 * no-more toast instead of loading.
	 */
	List<Map<String, Object>> listadd = new ArrayList<Map<String, Object>>();
	private ListView listView_need_activity;
	Need_Adapter adapter;

	/**
	 * Offset of the next page: with max 20, the first reply sets skip to 0 + 20 = 20, so the next
	 * request asks for rows from 20 on.
	 */
	public int skip = 0;
	public int max = 20;
	private JsonObject json;
	private boolean isLoading;

	void NetWork() {
		super.Refresh();
		json = new JsonObject();
		json.addProperty("skip", skip);
		json.addProperty("max", max);
		// Captured at send time so the callback uses the offset this request was made with, even
		// if Refresh resets skip before the reply arrives.
		final int requestSkip = skip;
		isLoading = true;
		HttpUtil.loadData(AppConstant.LIST_NEED, json.toString(), null, null,
				new HttpUtil.CallbackResponse() {

					@Override
					public void getjsonString(String jsonstr) {
						// Cleared before the null check, so a failed request does not block later
						// page loads.
						isLoading = false;
						RequireLogin.isLogin(NeedActivity.this, jsonstr);
						if (jsonstr != null) {
							listadd = ParseJson.parseJsonAll(jsonstr);
							// The reply to the first page, also after Refresh(), replaces the list
							// instead of appending; a late reply to a later page still appends.
							// Old rows stay visible until that reply.
							if (requestSkip == 0) {
								adapter.clearData();
								if (listadd.size() > 0) {
									nodataHide();
								}
							}

							adapter.addList(listadd);
							netOver();
							skip = requestSkip + max;
							// Requires a fresh scroll to the bottom before the next page is
							// requested.
							isBottom = false;
						}
					}
				});
	}

	boolean isBottom;

	private void findView() {
		listView_need_activity = (ListView) findViewById(R.id.listView_need_activity);
		adapter = new Need_Adapter(this);
		listView_need_activity.setAdapter(adapter);
		listView_need_activity.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, 12 + 8 visible rows out of 20 means the last row is on screen.
				isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (isBottom) {
						if (listadd.size() < max) {
							WinToast.toast(NeedActivity.this, "没有更多数据");
						} else if (!isLoading) {
							NetWork();
						}
					}
					break;
				}
			}
		});
	}

	@Override
	public void Refresh() {
		skip = 0;
		NetWork();
	}

	@Override
	protected void getdata() {
		// Only hides the loading view; the list is filled by NetWork from onCreate.
		loadingHide();
	}

	@Override
	protected void onCreate() {
		setTittleText("需求");
		setNodataText("你还没有需求");
		setContentLayout(R.layout.need_activity);
		findView();
		NetWork();
	}
}
