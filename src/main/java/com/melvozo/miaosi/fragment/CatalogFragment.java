/*
 * Shows a bar of radio buttons above a frame holding two child pages, a designer page and a sort
 * page. onCreateView sets up the bar, adds both pages and builds the reply callback before posting
 * the catalog request, because the request needs the callback. A cached or fresh reply filters the
 * catalogs under a root into _2list and rebuilds the buttons from it. Checking the designer button
 * shows page 0; checking any catalog button shows page 1 and posts a Catalog_id_list event with
 * that button's id, which is the catalog id.
 */
package com.melvozo.miaosi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.bean.UsedCatalogList;
import com.melvozo.miaosi.eventbean.Catalog_id_list;
import com.melvozo.miaosi.net.CallBackForJsonArray;
import com.melvozo.miaosi.net.Network;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CatalogFragment extends BaseFragment implements
		RadioGroup.OnCheckedChangeListener {
	private RadioGroup rg_catalogs;
	private List<Fragment> fragment_list = new ArrayList<Fragment>();
	/**
	 * Catalogs that get a button; it is cleared and refilled on each reply.
	 */
	List<UsedCatalogList> _2list = new ArrayList<UsedCatalogList>();
	/**
	 * Index in fragment_list of the page now shown; it starts at 0, the designer page.
	 */
	private int frg_now_num;
	private CallBackForJsonArray<UsedCatalogList> fenlei_callback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.catalogs_frgament, container,
				false);
		findView();
		initFragment();
		initCallBack();
		networkGetData();
		return parentView;
	}

	private void findView() {
		rg_catalogs = (RadioGroup) parentView.findViewById(R.id.rg_catalogs);
		rg_catalogs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_designer_catalogs:// 设计师
			switchContent(0);
			break;

		// Every button except the designer one has a catalog id as its view id, so checkedId can
		// go into the event as it is.
		default:// 分类
			switchContent(1);
			EventBus.getDefault().post(new Catalog_id_list(checkedId));
		}

	}

	private void networkGetData() {
		// obtain JSONObject
		JsonObject jo = new JsonObject();
		// request the net
		Network.postNetwork(AppConstant.UsedCatalogList, jo, fenlei_callback);
	}

	// set the rquest callback
	private void initCallBack() {
		// The second argument is the same key LeftResideMenu uses for its catalog request.
		fenlei_callback = new CallBackForJsonArray<UsedCatalogList>(
				UsedCatalogList.class, AppConstant.UsedCatalogList) {

			@Override
			public void doSuccess(List<UsedCatalogList> list) {
				// gongneng_id holds the id of the latest root seen (parent "0"), and an entry is
				// kept only if its parent matches that root. Example: [A id 5 parent 0, B parent
				// 5, C parent 9] keeps only B. Entries before any root are dropped, since
				// equals(null) is false.
				String gongneng_id = null;
				_2list.clear();
				for (int i = 0, len = list.size(); i < len; i++) {
					UsedCatalogList u = list.get(i);
					if (u.getParent_catalog_id().equals("0")) {
						gongneng_id = u.getCatalog_id();
					}
					if (u.getParent_catalog_id().equals(gongneng_id)) {
						_2list.add(u);
					}
				}
				addRadioButton();
			}

			@Override
			public void doCache(List<UsedCatalogList> list) {
				// After the base handling, the cached list is filtered exactly as in doSuccess, so
				// a cached list builds the same bar a fresh one would.
				super.doCache(list);
				String gongneng_id = null;
				_2list.clear();
				for (int i = 0, len = list.size(); i < len; i++) {
					UsedCatalogList u = list.get(i);
					if (u.getParent_catalog_id().equals("0")) {
						gongneng_id = u.getCatalog_id();
					}
					if (u.getParent_catalog_id().equals(gongneng_id)) {
						_2list.add(u);
					}
				}
				addRadioButton();
			}

		};
	}

	// add RadioButton to ths catalog_bar
	private void addRadioButton() {
		// Buttons of an earlier list go first; the designer button at index 0 stays.
		rg_catalogs.removeViews(1, rg_catalogs.getChildCount() - 1);
		for (int i = 0, len = _2list.size(); i < len; i++) {
			RadioButton rb = (RadioButton) LayoutInflater.from(getActivity())
					.inflate(R.layout.radiobutton_catalog, rg_catalogs, false);
			rb.setText(_2list.get(i).getCatalog_name());
			// A catalog id of "12" gives button id 12, and checking it posts Catalog_id_list(12);
			// a non-numeric id makes parseInt throw.
			rb.setId(Integer.parseInt(_2list.get(i).getCatalog_id()));
			rb.setTag(_2list.get(i).getCatalog_id());
			rg_catalogs.addView(rb);
			rg_catalogs.setOnCheckedChangeListener(this);
		}
	}

	// set fragments
	private void initFragment() {
		// A recreated view gets the pages added by the first one back from the child manager.
		if (!fragment_list.isEmpty()) {
			return;
		}
		Catalog_Designer_fragment catalog_Designer_fragment = new Catalog_Designer_fragment();
		Sort_Fragment sort_fragment = new Sort_Fragment();
		fragment_list.add(catalog_Designer_fragment);
		fragment_list.add(sort_fragment);
		// The sort page is added first under tag "1", then hidden in the transaction that adds the
		// designer page under tag "0". Only page 0 shows, matching frg_now_num's start of 0, and
		// list indices 0 and 1 are the indices switchContent takes.
		getChildFragmentManager().beginTransaction()
				.add(R.id.fl_catalogs, sort_fragment, "1").commit();
		getChildFragmentManager().beginTransaction()
				.hide(sort_fragment)
				.add(R.id.fl_catalogs, catalog_Designer_fragment, "0")
				.commit();
	}

	// Switch Content
	public void switchContent(int wantto) {
		Fragment from = fragment_list.get(frg_now_num);
		Fragment to = fragment_list.get(wantto);
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction().setCustomAnimations(android.R.anim.fade_in,
						android.R.anim.fade_out);
		// Asking for the page already shown commits nothing; the index is updated before the
		// commit, so the next switch hides the right page.
		if (frg_now_num != wantto) {
			frg_now_num = wantto;
			// The add branch runs only if initFragment's transaction has not put this page into
			// the manager.
			if (!to.isAdded()) {
				transaction.hide(from).add(R.id.fl_catalogs, to).commit();
			} else {
				transaction.hide(from).show(to).commit();
			}
		}
	}

}
