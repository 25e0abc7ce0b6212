/*
 * Lists catalogs to choose from for one puzzle slot. The tab extra picks the endpoint: tab 2 uses
 * GET_CATALOGS, any other value uses getAllPuzzleCatalogs. One request posts an empty JSON body
 * with uid and token, and the callback replaces the list from cache or network. Tapping a row
 * opens AddPuzzleCatalogsAllActivity with the tab, catalog id and name.
 */
package com.melvozo.miaosi.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.bean.The_value_of_catalog;
import com.melvozo.miaosi.net.CallBackForJsonArray;
import com.melvozo.miaosi.net.Network;
import com.melvozo.miaosi.widgets.WinToast;

import java.util.ArrayList;
import java.util.List;

public class AddPuzzleCatalogsActivity extends UmengActivity {
	static AddPuzzleCatalogsActivity instance;
	private ListView lv_puzzeleAddCatalogs;
	static Intent intent;
	private MyAdapter adapter;
	private List<The_value_of_catalog> t_list=new ArrayList<The_value_of_catalog>();
	private CallBackForJsonArray<The_value_of_catalog> callback;
	/**
	 * Cleared in onDestroy so that results arriving after the screen closes no longer touch the
	 * list or adapter.
	 */
	private boolean isCanRender;
	private int tab;
	String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.puzzle_add_catalogs_activity);
		isCanRender=true;
		try {
			// A missing extra gives 0, which selects getAllPuzzleCatalogs.
			tab=getIntent().getIntExtra("tab", 0);
		} catch (Exception e) {WinToast.toast(this, R.string.intent_erro);}
		
		if (tab==2) {
			url=AppConstant.GET_CATALOGS;
		}else {
			url=AppConstant.getAllPuzzleCatalogs;
		}
		
		// Order matters: findView creates the adapter the callback notifies, and initCallback must
		// create the callback before networkGetData passes it to the request.
		findView();
		initCallback();
		networkGetData();
		instance=this;
	}

	private void findView() {
		lv_puzzeleAddCatalogs=(ListView) findViewById(R.id.lv_puzzeleAddCatalogs);
		adapter=new MyAdapter();
		lv_puzzeleAddCatalogs.setAdapter(adapter);
		findViewById(R.id.title_bar_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	private void networkGetData() {
		JsonObject jo=new JsonObject();
		Network.postNetwork_addHeader(url, jo,MuseApplication.getUid(),MuseApplication.getToken(), callback);
	}

	private void  initCallback() {
		// Both cached and network results replace the whole list rather than merging, so whichever
		// arrives last is what is shown.
		callback=new CallBackForJsonArray<The_value_of_catalog>(The_value_of_catalog.class, url) {

			@Override
			public void doSuccess(List<The_value_of_catalog> list) {
				if (isCanRender){
					t_list=list;
					adapter.notifyDataSetChanged();
				}}

			@Override
			public void doCache(List<The_value_of_catalog> list) {
				super.doCache(list);
				if (isCanRender){
					t_list=list;
					adapter.notifyDataSetChanged();
				}}
		};}

	public static void setIntent(Context context,int tab){
		intent=new Intent(context,AddPuzzleCatalogsActivity.class);
		intent.putExtra("tab", tab);
		context.startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isCanRender=false;
	}

	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return t_list.size();
		}

		@Override
		public Object getItem(int position) {
			return t_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		TextView tv_AP_catalogs_name;
		ImageView imv_AP_catalogs_pic;
		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Every row is inflated anew and convertView is ignored. The two fields above only
			// hold the views of the most recently built row.
			View view=LayoutInflater.from(AddPuzzleCatalogsActivity.this).inflate(R.layout.puzzle_add_catalogs_item, parent, false);
			tv_AP_catalogs_name=(TextView) view.findViewById(R.id.tv_AP_catalogs_name);
			imv_AP_catalogs_pic=(ImageView) view.findViewById(R.id.imv_AP_catalogs_pic);

			try {
				tv_AP_catalogs_name.setText(t_list.get(position).getName());
				// A fixed size suffix is appended to the icon URL, and a failure here leaves the
				// row blank but still clickable.
				ImageLoader.getInstance().displayImage(t_list.get(position).getIcon_url()+"@280w_320h.jpg", imv_AP_catalogs_pic, MuseApplication.getOptions());
			} catch (Exception e) {	}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tab is forwarded unchanged, so the next screen knows which slot the pick
					// is for.
					AddPuzzleCatalogsAllActivity.setIntent(AddPuzzleCatalogsActivity.this, tab, t_list.get(position).getId(),t_list.get(position).getName());
				}
			});
			return view;
		} 
	}
}
