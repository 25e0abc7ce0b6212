/*
 * Lists the user's saved items, fetched 20 at a time. NetWork sends skip and max, appends the
 * reply to the adapter and advances skip. A pull-to-refresh resets skip to 0 through the Refresh
 * override, and stopping at the bottom of the list loads the next page.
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
import com.melvozo.miaosi.adapter.Collent_Adapter;
import com.melvozo.miaosi.widgets.WinToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectActivity extends BaseActivity {
	private ListView listView_collent_fragment;
	Collent_Adapter adapter;
	boolean isBottom;
	boolean isLoading;
	private JsonObject json;

	List<Map<String, Object>> listadd = new ArrayList<Map<String, Object>>();
	public int skip = 0;
	public int max = 20;

	void NetWork() {
		// Calls the base Refresh only to show the spinner. Calling this class's override would
		// reset skip and call NetWork again without end.
		super.Refresh();
		json = new JsonObject();
		json.addProperty("skip", skip);
		json.addProperty("max", max);
		// The offset is captured so the reply is handled for the page it asked for. A request at 0
		// clears the list first, and success moves skip to 0 + 20 = 20, then 40. isLoading stops
		// the scroll listener from starting a second request before the reply arrives.
		final int requestSkip = skip;
		isLoading = true;
		HttpUtil.loadData(AppConstant.COLLENT, json.toString(), null, null,
				new HttpUtil.CallbackResponse() {

					@Override
					public void getjsonString(String json) {
						isLoading = false;
						RequireLogin.isLogin(CollectActivity.this, json);
						if (json != null) {

							listadd = ParseJson.parseJsonAll(json);
							// 从头加载时才清空数据
							if (requestSkip == 0) {
								adapter.clearData();
								if (listadd.size() > 0) {
									nodataHide();

								}
							}
							adapter.addList(listadd);
							netOver();
							skip = requestSkip + max;
							isBottom = false;

						}
					}

				});

	}

	private void findView() {
		listView_collent_fragment = (ListView) findViewById(R.id.listView_collent_fragment);

		adapter = new Collent_Adapter(this);
		listView_collent_fragment.setAdapter(adapter);

		listView_collent_fragment.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 当滚动到最底部的时候isBottom=true
				isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (isBottom && !isLoading) {// 滚动到底部
						// A page shorter than max means the end was reached. For example, 13 items
						// against a max of 20 gives the no-more toast instead of a request.
						if (listadd.size() < max) {
							WinToast.toast(CollectActivity.this, R.string.not_more);
						} else {
							NetWork();
						}

					}
					break;

				default:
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
		// The base onCreate has just shown the loading overlay. This screen hides it at once and
		// shows progress with the pull spinner instead.
		loadingHide();

	}

	@Override
	protected void onCreate() {
		setTittleText("收藏");
		setNodataText("你还没有收藏，请下拉刷新");
		setContentLayout(R.layout.collent_fragment);
		findView();
		NetWork();
	}

}
