/*
 * Side menu that lists star designers, links to the full designer list and shows a retry message
 * when none arrive. onCreateView looks up views and builds the adapter, then the callbacks, then
 * posts two requests: the star-designer list shown here and the catalog list, handled by the
 * second callback. A star list with entries, cached or fresh, shows the list and feeds the
 * adapter. An empty one hides the list and shows a tappable message that posts both requests
 * again.
 */
package com.melvozo.miaosi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.activity.MoreDesignerActivity;
import com.melvozo.miaosi.adapter.Res_star_adapter;
import com.melvozo.miaosi.bean.UsedCatalogList;
import com.melvozo.miaosi.bean.User;
import com.melvozo.miaosi.net.CallBackForJsonArray;
import com.melvozo.miaosi.net.Network;

import java.util.List;

public class LeftResideMenu extends BaseFragment {
	private ListView lv_star;
	private CallBackForJsonArray<UsedCatalogList> fenlei_callback;
	private CallBackForJsonArray<User> mCallBack;
	private Res_star_adapter star_adapter;
	private TextView tv_resList_nodata, more_Designer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.frg_left, container, false);
		findview();
		// The callbacks must exist before networkGetData passes them on, and findview must run
		// first because the callbacks use the adapter and views.
		initCallBack();
		networkGetData();
		return parentView;
	}

	private void findview() {
		lv_star = (ListView) parentView.findViewById(R.id.lv_resitem);
		tv_resList_nodata = (TextView) parentView
				.findViewById(R.id.tv_resList_nodata);
		more_Designer = (TextView) parentView
				.findViewById(R.id.more_Designer);
		more_Designer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens MoreDesignerActivity with no extras.
				startActivity(new Intent(getActivity(),MoreDesignerActivity.class));
			}
		});

		star_adapter = new Res_star_adapter(getActivity());
		lv_star.setAdapter(star_adapter);

	}

	private void networkGetData() {
		// obtain JSONObject
		JsonObject jo = new JsonObject();
		// request the net
		Network.postNetwork(AppConstant.GET_StarDesigner_List, jo, mCallBack);
		// Both requests share the same empty JsonObject body.
		Network.postNetwork(AppConstant.UsedCatalogList, jo, fenlei_callback);
	}

	// set the rquest callback
	private void initCallBack() {
		// star designers
		mCallBack = new CallBackForJsonArray<User>(User.class,
				AppConstant.GET_StarDesigner_List) {
			@Override
			public void doCache(List<User> list) {
				// Size 0 counts as no star designers and switches to the retry message.
				if (list.size() < 1) {
					userStarError();
				} else {
					tv_resList_nodata.setVisibility(View.GONE);
					lv_star.setVisibility(View.VISIBLE);
					star_adapter.updateList(list);
				}
			}

			@Override
			public void doSuccess(List<User> list) {
				// Same handling as doCache, so a fresh reply is treated exactly like a cached one.
				if (list.size() < 1) {
					userStarError();
				} else {
					tv_resList_nodata.setVisibility(View.GONE);
					lv_star.setVisibility(View.VISIBLE);
					star_adapter.updateList(list);
				}
			}

		};
		// catalogs: not shown here. The reply is cached under the key the catalog bar reads, so
		// CatalogFragment shows it when it opens.
		fenlei_callback = new CallBackForJsonArray<UsedCatalogList>(
				UsedCatalogList.class, AppConstant.UsedCatalogList) {
			@Override
			public void doSuccess(List<UsedCatalogList> list) {
			}
		};
	}

	/**
	 * Shows the message and hides the list; a later non-empty reply sets both visibilities back.
	 */
	private void userStarError() {
		tv_resList_nodata.setText("现在还有明星设计师,点击重试");
		tv_resList_nodata.setVisibility(View.VISIBLE);
		tv_resList_nodata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// networkGetData posts the catalog request again along with the star-designer one.
				networkGetData();
			}
		});
		lv_star.setVisibility(View.GONE);
	}

}
