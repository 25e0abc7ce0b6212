/*
 * Shows the items of one catalog as an image grid, loaded page by page, and hands the tapped item
 * back through EventBus. getdata reads tab, catalog_id and catalog_name from the launching intent
 * and picks the endpoint. onCreate then builds the title and grid, creates the shared callback and
 * asks for the first page. The scroll listener, the callback and Refresh share skip, isBottom,
 * isLoading and list_add: a stop at the bottom advances skip by max, a success appends to t_list,
 * a failure rolls skip back, and Refresh restarts at 0. A tap posts a PuzzleIntent and closes this
 * screen and the catalog list screen.
 */
package com.melvozo.miaosi.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.bean.The_value_of_catalog;
import com.melvozo.miaosi.eventbean.PuzzleIntent;
import com.melvozo.miaosi.net.CallBackForJsonArray;
import com.melvozo.miaosi.net.Network;
import com.melvozo.miaosi.widgets.WinToast;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AddPuzzleCatalogsAllActivity extends BaseActivity {
	static Intent intent;
	private GridView gv_puzzleAdd3;
	private PuzzlePic_Adapter adapter;
	/**
	 * Offset of the page being asked for. It moves in steps of max: 0, 20, 40 and so on.
	 */
	private int skip = 0;
	private int max = 20;
	private CallBackForJsonArray<The_value_of_catalog> callback;
	/**
	 * Every item loaded so far, in page order. The adapter reads this list directly, so it must
	 * only change before notifyDataSetChanged.
	 */
	private List<The_value_of_catalog> t_list = new ArrayList<The_value_of_catalog>();
	private String url;
	/**
	 * The last page received. Its size decides whether another page is asked for.
	 */
	private List<The_value_of_catalog> list_add = new ArrayList<The_value_of_catalog>();
	/**
	 * Set by onScroll when the last row is on screen, and read once scrolling stops.
	 */
	private boolean isBottom;
	// True while a request is out, so stopping at the bottom again does not request another page.
	private boolean isLoading;
	private int catalog_id;
	private String catalog_name;
	private int tab;

	@Override
	protected void getdata() {
		try {
			tab=getIntent().getIntExtra("tab", 0);
			catalog_id = getIntent().getIntExtra("catalog_id", 0);
			catalog_name = getIntent().getStringExtra("catalog_name");
		} catch (Exception e) {
			// After a failure here the fields keep their defaults, so tab stays 0 and the
			// resources-by-catalog endpoint is chosen below.
			WinToast.toast(this, R.string.intent_erro);
		}
		// tab 2 uses GET_CATALOGID. Any other value, including the default 0, uses
		// GETPUZZLERESOURCESBYCATALOGID.
		if (tab==2) {
			url = AppConstant.GET_CATALOGID;
		} else {
			url = AppConstant.GETPUZZLERESOURCESBYCATALOGID;
		}
	}

	@Override
	protected void onCreate() {
		setTitle();
		setNodataText("加载中");
		setContentLayout(R.layout.puzzle_add_catalogsall_activity);
		// doSuccess drops replies while isCanRender is false, so it is set before the first
		// request.
		isCanRender = true;
		// findView must run before the request so the adapter exists when doSuccess notifies it.
		// initCallback must run before networkGetData, which hands callback to the network call.
		findView();
		initCallback();
		networkGetData();

	}

	private void setTitle() {
		setTittleText(null);
		titlebar.getTitle_titleBlack().setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(catalog_name)) {
			titlebar.getTitle_titleBlack().setText("分类选择");
		} else {
			titlebar.getTitle_titleBlack().setText(catalog_name);
		}
		titlebar.getTittle_Background().setBackgroundColor(0xfff3f3f3);
		titlebar.findViewById(R.id.title_bar_back_img).setVisibility(View.GONE);
		titlebar.findViewById(R.id.title_bar_back_imgnight).setVisibility(View.VISIBLE);
	}

	private void findView() {
		gv_puzzleAdd3 = (GridView) findViewById(R.id.gv_puzzleAdd3);
		adapter = new PuzzlePic_Adapter();
		gv_puzzleAdd3.setAdapter(adapter);
		gv_puzzleAdd3.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 是当屏幕停止滚动时为0；
					if (isBottom && !isLoading) {
						// A short page means the end was reached. Example: with max 20, a page of
						// 20 leads to a request at skip 20; a later page of 7 shows not_more
						// instead.
						if (list_add.size() < max) {
							WinToast.toast(AddPuzzleCatalogsAllActivity.this, R.string.not_more);
						} else {
							skip += max;
							networkGetData();
						}

					}

					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the last visible position is the last item, e.g. first 12 + 8 visible
				// == 20 total.
				isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);

			}
		});

	}

	public static void setIntent(Context context,int tab, int catalog_id, String catalog_name) {
		intent = new Intent(context, AddPuzzleCatalogsAllActivity.class);
		intent.putExtra("tab", tab);
		intent.putExtra("catalog_id", catalog_id);
		intent.putExtra("catalog_name", catalog_name);
		context.startActivity(intent);
	}

	private void networkGetData() {
		JsonObject jo = new JsonObject();
		jo.addProperty("skip", skip);
		jo.addProperty("max", max);
		jo.addProperty("catalog_id", catalog_id);
		// Stays true until doSuccess or onFailure clears it, which blocks further page requests
		// meanwhile.
		isLoading = true;
		Network.postNetwork_addHeader(url, jo, MuseApplication.getUid(), MuseApplication.getToken(), callback);
		// super.Refresh runs the base class version, not the override below, so this does not loop
		// back into resetting skip.
		super.Refresh();
	}

	private void initCallback() {
		callback = new CallBackForJsonArray<The_value_of_catalog>(
				The_value_of_catalog.class) {

			@Override
			public void doSuccess(List<The_value_of_catalog> list) {
				isLoading = false;
				if (!isCanRender)
					return;
				list_add = list;
				// skip 0 marks a first load or a refresh, so the old items are replaced rather
				// than appended to. The no-data view is hidden only when the new page has items.
				if (skip == 0) {
					t_list.clear();
					if (list.size() > 0) {
						nodataHide();
					}
				}
				t_list.addAll(list_add);
				// Cleared so the stop that triggered this load does not count as being at the
				// bottom of the now longer grid.
				isBottom = false;
				adapter.notifyDataSetChanged();// adapter的刷新
				netOver();
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				super.onFailure(exception, message);
				isLoading = false;
				// skip was advanced when a next page was asked for; it goes back, so the next stop at
				// the bottom asks for the same page again.
				if (skip > 0) {
					skip -= max;
				}
				netFailure();
			}
		};
	}

	@Override
	public void Refresh() {
		// Starting at 0 makes doSuccess clear t_list before adding the new first page.
		skip = 0;
		networkGetData();
	}

	private class PuzzlePic_Adapter extends BaseAdapter {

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final The_value_of_catalog puzzlePic = t_list.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(AddPuzzleCatalogsAllActivity.this).inflate(R.layout.puzzle_add_catalogsall_item,
						parent, false);
				holder.imv_apAll = (ImageView) convertView.findViewById(R.id.imv_apAll);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Image errors are swallowed, so the cell is still returned, only without a picture.
			try {
				ImageLoader.getInstance().displayImage(puzzlePic.getImage_url(), holder.imv_apAll,
						MuseApplication.getOptions());
			} catch (Exception e) {
			}
			// The listener is set on every bind because a recycled view would otherwise keep the
			// listener of its earlier position.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new PuzzleIntent(tab,t_list.get(position)));
					// Closes the catalog list screen as well, so both screens leave the stack
					// after a pick. It is null when that screen was never created in this process.
					if (AddPuzzleCatalogsActivity.instance != null) {
						AddPuzzleCatalogsActivity.instance.finish();
					}
					AddPuzzleCatalogsAllActivity.this.finish();
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView imv_apAll;
		}

	}

}
