/*
 * Shows the user's puzzles in a paged list. onCreate wires the list, adapter and scroll listener
 * in findView, then NetWork requests offset 0. Each reply clears the adapter if it answers offset
 * 0, appends the parsed rows and sets skip to that offset plus max. When idle at the bottom with
 * no pending request, the listener either shows a no-more toast or fetches the next page. Refresh
 * restarts from 0.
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
import com.melvozo.miaosi.adapter.PuzzLe_Adapter;
import com.melvozo.miaosi.widgets.WinToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PuzzleActivity extends BaseActivity {

	private ListView listView_collent_fragment;
	private List<Map<String, Object>> listadd = new ArrayList<Map<String, Object>>();
	private PuzzLe_Adapter adapter;
	/**
	 * Offset sent by NetWork; it moves only when a reply arrives.
	 */
	public int skip = 0;
	public int max = 20;
	private JsonObject json;
	private boolean isBottom;
	private boolean isLoading;
	
	
	@Override
	protected void onCreate() {
		setTittleText("我的拼图");
		setNodataText("你还没有拼图，请下拉刷新");
		setContentLayout(R.layout.puzzle_activity);
		findView();
		NetWork();
	} 
	
	
	
	private void NetWork() {
		// Calls BaseActivity's Refresh, not the override below, so skip stays as it is.
		super.Refresh();
		json = new JsonObject();
		json.addProperty("skip", skip);
		json.addProperty("max", max);
		// The reply works from the offset it was sent with, not from skip at arrival.
		final int requestSkip = skip;
		isLoading = true;
		HttpUtil.loadData(AppConstant.MY_PUZZLES, json.toString(), null, null,
				new HttpUtil.CallbackResponse() {
					@Override
					public void getjsonString(String jsonString) {
						isLoading = false;
						RequireLogin.isLogin(PuzzleActivity.this, jsonString);
						if (jsonString != null) {
							listadd = ParseJson.parseJsonAll(jsonString);
							// A first-page reply clears old rows; nodataHide runs only if rows
							// came back.
							if (requestSkip == 0) {
								adapter.clearData();
								if(listadd.size()>0)
								{
									nodataHide();
								}
							}
							adapter.addList(listadd);
							// For example, a reply to offset 40 sets skip to 60.
							skip = requestSkip + max;
							isBottom = false;
						}
						// Runs whether or not the reply was null.
						netOver();
					}
				});
	}


	private void findView() {
		listView_collent_fragment = (ListView) findViewById(R.id.listView_collent_fragment);
		adapter = new PuzzLe_Adapter(this);
		listView_collent_fragment.setAdapter(adapter);
		
		/**
		 * 加载更多
		 */
		listView_collent_fragment.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					
					/**
					 * 到底了
					 */
					if (isBottom && !isLoading) {
						/**
						 * 如果小于max。吐丝提示
						 */
						if (listadd.size() < max) {
							// A last reply shorter than max (say 5 of 20) means no more puzzles,
							// so no request is sent.
							WinToast.toast(PuzzleActivity.this, R.string.not_more);
						} else {
							/**
							 * 否则加载下一页：skip 已在上一页回复时加了 max(20)
							 */
							NetWork();
						}
						
					}
					break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibileItem,
					int visibleItemCount, int totalItemCount) {
				// True once the last row is visible, for example first 16, visible 4, total 20.
				isBottom = (firstVisibileItem + visibleItemCount == totalItemCount);
			}
		});
	}
	
	@Override
	protected void getdata() {
		
		// Only hides the loading indicator; rows arrive through NetWork.
		loadingHide();
	}
	@Override
	public void Refresh() {
		skip = 0;
		NetWork();
	}

}
