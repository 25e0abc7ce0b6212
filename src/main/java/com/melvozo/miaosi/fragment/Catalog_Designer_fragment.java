/*
 * Shows a grid of designer head images inside the pull-to-refresh frame from
 * BaseFragmentWithSwipe, and opens a designer's portfolio on tap. The base class calls onCreate
 * after it builds the swipe layout; onCreate adds the grid layout, wires the adapter, builds the
 * callback and posts the designer-list request. Each request shows the spinner, and success or
 * failure stops it; pulling down calls MyRefresh, which repeats the request. The adapter reads
 * t_list on every call, so a reply only has to replace the list and notify.
 */
package com.melvozo.miaosi.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.avos.avoscloud.LogUtil;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.activity.PortfolioActivity;
import com.melvozo.miaosi.bean.User;
import com.melvozo.miaosi.net.CallBackForJsonArray;
import com.melvozo.miaosi.net.Network;

import java.util.ArrayList;
import java.util.List;

public class Catalog_Designer_fragment extends BaseFragmentWithSwipe {

	private GridView gv_designer_catalog;
	private List<User> t_list = new ArrayList<User>();
	private Design_Adapter adapter;
	private CallBackForJsonArray<User> mCallBack;

	@Override
	protected void onCreate() {
		// Must run first: the grid lives in this content layout, and findView finds it through
		// parentView only after it is added to the swipe layout.
		setContentLayout(R.layout.catalogs_designer_fragment);
		findView();
		initCallBack();
		networkGetData();
	}

	private void findView() {
		gv_designer_catalog = (GridView) parentView
				.findViewById(R.id.gv_designer_catalog);
		adapter = new Design_Adapter();
		gv_designer_catalog.setAdapter(adapter);
	}

	// set the rquest callback
	private void initCallBack() {
		mCallBack = new CallBackForJsonArray<User>(User.class) {

			@Override
			public void doSuccess(List<User> list) {
				// The reference is replaced, not filled; the adapter sees the new list because it
				// reads t_list on each call.
				t_list = list;
				LogUtil.log.i("哈哈哈哈哈" + t_list.size());
				adapter.notifyDataSetChanged();
				stopRefresh();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				// Stopping here as well keeps the spinner from running on after a failed request.
				stopRefresh();
			}

		};
	}

	// request the designer list from the net
	private void networkGetData() {
		// obtain JSONObject
		JsonObject jo = new JsonObject();
		// request the net
		Network.postNetwork(AppConstant.GET_Designer_List, jo, mCallBack);
		// The spinner turns on 10 ms later through the base handler, and stopRefresh turns it off
		// 1000 ms after the reply.
		showRefresh();
	}

	// refresh the data
	@Override
	protected void MyRefresh() {
		networkGetData();
	}

	private class Design_Adapter extends BaseAdapter {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final User u = t_list.get(position);
			// Rows are recycled: a new view gets a holder stored in its tag, and a reused view
			// gets its holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.catalogs_designer_item, parent, false);
				holder.headImg = (ImageView) convertView
						.findViewById(R.id.imv_catalog_headimg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Any exception from the image loader is swallowed, so the row still gets its click
			// listener.
			try {
				ImageLoader.getInstance().displayImage(u.getUserHeadImg(),
						holder.headImg, MuseApplication.getOptions());
			} catch (Exception e) {
			}
			// Set on every bind, so a recycled row opens the user now at this position, passing
			// the uid as a string and the head image.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PortfolioActivity.setIntent(getActivity(), u.getUid() + "", u.getUserHeadImg());

				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView headImg;
		}
	}
}
