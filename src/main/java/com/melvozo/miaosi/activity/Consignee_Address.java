/*
 * Shows the user's consignee addresses as a paged list. The list has a header row that opens
 * Add_Address, and a title-bar action opens Editor_Address_Activity. onCreate inflates the header,
 * wires the views and listeners in findView, then calls NetWork for the first page. NetWork's
 * reply clears the adapter when the request started at offset 0, appends the parsed rows and moves
 * skip on by max. When scrolling stops with the last row visible and no request pending, the
 * scroll listener either shows a no-more toast or asks for the next page. Refresh, also run for an
 * Address_event whose flag is set, resets skip to 0 and reloads.
 */
package com.melvozo.miaosi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.HttpUtil;
import com.melvozo.miaosi.Utils.ParseJson;
import com.melvozo.miaosi.Utils.RequireLogin;
import com.melvozo.miaosi.adapter.Consignee_Address_Adapter;
import com.melvozo.miaosi.eventbean.Address_event;
import com.melvozo.miaosi.widgets.WinToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Consignee_Address extends BaseActivity {
	
	private ListView lv_consignee_address_act;
	private Button btn_ok_address;
	private List<Map<String, Object>> listadd = new ArrayList<Map<String, Object>>();
	private Consignee_Address_Adapter adapter;
	/**
	 * Offset sent with the next request. It changes only when a reply arrives, becoming that
	 * request's offset plus max, so with max 20 the pages ask for 0, 20, 40.
	 */
	public int skip = 0;
	public int max = 20;
	private JsonObject json;
	private TextView title_bar_right_editor_text;
	private View view;
	private LinearLayout ll_add_address_head;
	/**
	 * isBottom is true while the last list position is on screen. isLoading is true from sending a
	 * request until its reply. Together they gate loading more.
	 */
	private boolean isBottom;
	private boolean isLoading;
	
	@Override
	protected void onCreate() {
		setTittleText("选择收货地址");
		setNodataText("你还没有收货地址，请下拉刷新");
		setContentLayout(R.layout.consignee_address_act);
		// Inflated with no parent so it can be passed to addHeaderView; findView reads
		// ll_add_address_head from this view, so this must come first.
		view = LayoutInflater.from(this).inflate(R.layout.consignee_address_head, null);
		findView();
		// The header is added before setAdapter, which older platform versions require for header
		// views.
		lv_consignee_address_act.addHeaderView(view);
		lv_consignee_address_act.setAdapter(adapter);
		NetWork();
	} 
	
	
	/**
	 * EventBus
	 * @param address
	 */
	public void onEventMainThread(Address_event address) {
		// Only events whose flag is true reload the list from offset 0.
		if(address.isFlag())
		{
			Refresh();
		}
	}


	private void NetWork() {
		// Calls BaseActivity's Refresh, not the override below, so skip is not reset here and the
		// next page can be requested.
		super.Refresh();
		json = new JsonObject();
		json.addProperty("skip", skip);
		json.addProperty("max", max);
		// Captures the offset at send time, so the reply clears or appends according to the
		// request it answers.
		final int requestSkip = skip;
		isLoading = true;
		HttpUtil.loadData(AppConstant.RECEIVEADDRESS, json.toString(), null, null,
				new HttpUtil.CallbackResponse() {
					@Override
					public void getjsonString(String jsonString) {
						isLoading = false;
						RequireLogin.isLogin(Consignee_Address.this, jsonString);
						if (jsonString != null) {
							listadd = ParseJson.parseJsonAll(jsonString);
							// Only a reply to offset 0 clears the old rows; an empty first page
							// does not call nodataHide.
							if (requestSkip == 0) {
								adapter.clearData();
								if(listadd.size()>0)
								{
									nodataHide();
								}
							}
							adapter.addList(listadd);
							// For example, a reply to skip 20 sets skip to 40.
							skip = requestSkip + max;
							// The next idle event loads again only once onScroll has seen the
							// bottom again.
							isBottom = false;
						}
						// Runs for null replies too, ending the request either way.
						netOver();
					}
				});
	}


	private void findView() {
		ll_add_address_head=(LinearLayout) view.findViewById(R.id.ll_add_address_head);
		lv_consignee_address_act = (ListView) findViewById(R.id.lv_consignee_address_act);
		btn_ok_address=(Button) findViewById(R.id.btn_ok_address);
		// The adapter is given the confirm button and this activity; getBtn exposes the same
		// button.
		adapter = new Consignee_Address_Adapter(this, btn_ok_address, this);
		
		title_bar_right_editor_text=titlebar.editor();
		title_bar_right_editor_text.setVisibility(View.VISIBLE);
		title_bar_right_editor_text.setTextColor(Color.WHITE);
		title_bar_right_editor_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						Consignee_Address.this,
						Editor_Address_Activity.class);
				startActivity(intent);
			}
		});
		ll_add_address_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						Consignee_Address.this,
						Add_Address.class);
				startActivity(intent);
			}
		});
		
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
							// listadd holds only the last reply's rows, so a page shorter than max
							// (say 7 of 20) means there is nothing more and no request is sent.
							WinToast.toast(Consignee_Address.this, R.string.not_more);
						} else {
							/**
							 * 否则加载下一页：skip 已在上一页回复时加了 max(20)
							 */
							NetWork();
						}
						/**
						 * 如果listView的位置为0，则
						 * 可下拉刷新,否则则 不刷新。
						 */
						if (lv_consignee_address_act.getFirstVisiblePosition() == 0) {
							// Swipe refresh stays enabled only while position 0, the header row,
							// is the first visible one; this is checked only when idle at the
							// bottom.
							getSwipeRefreshLayout().setEnabled(true);
						} else {
							getSwipeRefreshLayout().setEnabled(false);
						}
					}
					break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibileItem,
					int visibleItemCount, int totalItemCount) {
				// The header counts in totalItemCount: with 20 rows plus the header, first 15 and
				// visible 6 give 21, so isBottom is true.
				isBottom = (firstVisibileItem + visibleItemCount == totalItemCount);
			}
		});
	}
	
	public Button getBtn()
	{
		return btn_ok_address;
	}
	
	@Override
	protected void getdata() {
		
		// Only hides the loading indicator; the data itself comes from NetWork.
		loadingHide();
	}
	@Override
	public void Refresh() {
		skip = 0;
		NetWork();
	}

}
