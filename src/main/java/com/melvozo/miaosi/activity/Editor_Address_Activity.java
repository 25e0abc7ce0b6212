/*
 * Lists the user's consignee addresses for editing, page by page, through Editor_Address_Adapter.
 * onCreate wires the list and its scroll listener in findView, then NetWork asks for the first
 * page. Each reply clears the adapter if it answers offset 0, appends rows and moves skip forward
 * by max. The scroll listener loads the next page when idle at the bottom with no request pending.
 * Refresh, also run for a flagged Address_event, restarts from offset 0.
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
import com.melvozo.miaosi.adapter.Editor_Address_Adapter;
import com.melvozo.miaosi.eventbean.Address_event;
import com.melvozo.miaosi.widgets.WinToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Editor_Address_Activity extends BaseActivity {
	
	private ListView lv_consignee_address_act;
	private List<Map<String, Object>> listadd = new ArrayList<Map<String, Object>>();
	private Editor_Address_Adapter adapter;
	/**
	 * Next request's offset, set only by a reply (its offset plus max) or reset to 0 by Refresh.
	 */
	public int skip = 0;
	public int max = 20;
	private JsonObject json;
	private boolean isBottom;
	private boolean isLoading;
	
	
	@Override
	protected void onCreate() {
		setTittleText("编辑收货地址");
		setNodataText("你还没有收货地址，请下拉刷新");
		setContentLayout(R.layout.editor_address_act);
		findView();
		lv_consignee_address_act.setAdapter(adapter);
		NetWork();
	}
	
	
	/**
	 * EventBus
	 * @param address
	 */
	public void onEventMainThread(Address_event address) {
		if(address.isFlag())
		{
			// Only a true flag reloads; other events are ignored.
			Refresh();
		}
	}
	
	

	private void NetWork() {
		// BaseActivity's Refresh, not this class's override, so skip keeps its value.
		super.Refresh();
		json = new JsonObject();
		json.addProperty("skip", skip);
		json.addProperty("max", max);
		// The reply uses the offset it was sent with, not the current skip, to choose clear or
		// append.
		final int requestSkip = skip;
		isLoading = true;
		HttpUtil.loadData(AppConstant.RECEIVEADDRESS, json.toString(), null, null,
				new HttpUtil.CallbackResponse() {
					@Override
					public void getjsonString(String jsonString) {
						isLoading = false;
						RequireLogin.isLogin(Editor_Address_Activity.this, jsonString);
						if (jsonString != null) {
							listadd = ParseJson.parseJsonAll(jsonString);
							// A reply to offset 0 replaces the rows; nodataHide runs only when
							// that page has rows.
							if (requestSkip == 0) {
								adapter.clearData();
								if(listadd.size()>0)
								{
									nodataHide();
								}
							}
							adapter.addList(listadd);
							// For example, a reply to offset 0 sets skip to 20.
							skip = requestSkip + max;
							isBottom = false;
						}
						// Called whether or not the reply was null.
						netOver();
					}
				});
	}

	private void findView() {
		lv_consignee_address_act = (ListView) findViewById(R.id.lv_consignee_address_act);
		adapter = new Editor_Address_Adapter(this);
		/**
		 * 加载更多
		 */
		lv_consignee_address_act.setOnScrollListener(new AbsListView.OnScrollListener() {
			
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
							// listadd is only the last reply, so fewer than max rows (say 12 of
							// 20) means the end was reached and nothing is requested.
							WinToast.toast(Editor_Address_Activity.this, R.string.not_more);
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
				// With no header, 20 rows seen from first 14 with 6 visible gives 20 = total, so
				// isBottom is true.
				isBottom = (firstVisibileItem + visibleItemCount == totalItemCount);
			}
		});
	}
	
	@Override
	protected void getdata() {
		
		loadingHide();
	}
	@Override
	public void Refresh() {
		skip = 0;
		NetWork();
	}

}
