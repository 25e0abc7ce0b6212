package com.melvozo.miaosi.activity;

import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.HttpUtil;
import com.melvozo.miaosi.Utils.ParseJson;
import com.melvozo.miaosi.Utils.RequireLogin;
import com.melvozo.miaosi.adapter.PuzzLe_Adapter;
import com.melvozo.miaosi.widgets.WinToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists one user's puzzles, identified by the user_id and user_nick_name extras, in pages of max
 * items.
 */
public class CatalogPuzzleActivity extends BaseActivity {
	private ListView listView_collent_fragment;
	private List<Map<String,Object>> listadd=new ArrayList<Map<String,Object>>();
	private PuzzLe_Adapter adapter;
	private boolean isBottom;
	// True while a page request is out, so stopping at the bottom again does not request another.
	private boolean isLoading;
	public int skip=0;
	public int max=20;
	private JsonObject json;
	
	@Override
	protected void onCreate() {
		setTittleText(getIntent().getStringExtra("user_nick_name")+"的拼图");
		setNodataText("你还没有拼图，请下拉刷新");
		setContentLayout(R.layout.puzzle_activity);
		findView();
		NetWork();
	}
	private void NetWork() {
		// Uses the base class Refresh. This class's override resets skip to 0 and calls back into
		// this method.
		super.Refresh();
		// The reply places its page by the skip it asked for, not by the field at reply time.
		final int requestSkip = skip;
		isLoading = true;
		json = new JsonObject();
		json.addProperty("skip",skip);
		json.addProperty("max",max);
		json.addProperty("uid",getIntent().getStringExtra("user_id"));
		HttpUtil.loadData(AppConstant.GETPUZZLES, json.toString(), null, null, new HttpUtil.CallbackResponse() {
			@Override
			public void getjsonString(String jsonString) {
				isLoading = false;
				RequireLogin.isLogin(CatalogPuzzleActivity.this, jsonString);
				// A null response leaves the list and paging state unchanged, so the next stop at the
				// bottom asks for the same page again.
				if (jsonString != null) {
					listadd = ParseJson.parseJsonAll(jsonString);
					// skip 0 means a first load or refresh, so old items are cleared before this
					// page is added.
					if (requestSkip == 0) {
						adapter.clearData();
						if (listadd.size() > 0)
							nodataHide();
					}
					adapter.addList(listadd);
					// skip advances only when a page arrives: 0, 20, 40 and so on.
					skip = requestSkip + max;
					isBottom = false;
				}
				netOver();

			}
		});
	}
	private void findView() {
		listView_collent_fragment = (ListView) findViewById(R.id.listView_collent_fragment);
		adapter = new PuzzLe_Adapter(CatalogPuzzleActivity.this);
		listView_collent_fragment.setAdapter(adapter);
		listView_collent_fragment.setOnScrollListener(new AbsListView.OnScrollListener() {
			

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 是当屏幕停止滚动时为0；
					if (isBottom && !isLoading) {
						// A page shorter than max is taken as the last one. For example, 7 items
						// with max 20 shows "not more".
						if (listadd.size() < max) {
							WinToast.toast(CatalogPuzzleActivity.this,R.string.not_more);
						} else {
							NetWork();
						}
					}
					break;
				}
			}
		});
	}

	@Override
	protected void getdata() {
		loadingHide();
	}
	@Override
	public void Refresh() {
		// Pull-to-refresh restarts from the first page.
		skip=0;
		NetWork();
	}
}
