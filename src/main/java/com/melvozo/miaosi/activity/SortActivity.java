package com.melvozo.miaosi.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.HttpUtil;
import com.melvozo.miaosi.Utils.ParseJson;
import com.melvozo.miaosi.adapter.Sort_Adapter;
import com.melvozo.miaosi.bean.Body_Request;
import com.melvozo.miaosi.widgets.WinToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 分类页面
 */
public class SortActivity extends BaseActivity {

	private List<Map<String, Object>> listadd = new ArrayList<Map<String, Object>>();
	private static Intent intent;

	private GridView gd_srot_activity;
	private List<String> catalog_id_list;
	private int skip = 0;
	private int max = 20;
	private boolean isBottom;
	private boolean isLoading;

	private Sort_Adapter adapter;

	

	/**
	 * onCreate reads getIntent(), which setIntent fills and the system keeps when it recreates this
	 * screen.
	 */
	@Override
	protected void onCreate() {
		
		setTittleText(getIntent().getStringExtra("catalog_name"));
		setNodataText("数据加载失败,请重新加载数据");
		setContentLayout(R.layout.sort_activity);

		findView();
		
		NetWork();
	}

	@Override
	protected void getdata() {
		loadingHide();
	}

	private void NetWork() {
		super.Refresh();
		String catalog_Id = getIntent().getStringExtra("catalog_Id");
		// catalog_id_list is created once in findView and this runs on every request, including
		// each next page and Refresh, so it is emptied before the id goes in.
		catalog_id_list.clear();
		catalog_id_list.add(catalog_Id);
		Body_Request body_Request = new Body_Request(catalog_id_list, skip, max);
		Gson gson = new Gson();
		String json_body_Request = gson.toJson(body_Request);
		final int requestSkip = skip;
		isLoading = true;

		HttpUtil.loadData(AppConstant.LISTBYCATALOG, json_body_Request, null, null, new HttpUtil.CallbackResponse() {
			@Override
			public void getjsonString(String jsonString) {
				isLoading = false;
				// A null response leaves skip and the grid unchanged, so the next scroll to the
				// bottom requests the same page again.
				if(jsonString!=null){
					listadd = ParseJson.parseJsonAll(jsonString);

					// The first page asked for clears the grid and later pages append; skip moves
					// one page past the one each response answers.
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
			}});

	}

	/**
	 * 
	 * @函数名称：setIntent
	 * @功能描述：跳转到此activity传递参数 主要是标题栏标题
	 * @param context
	 *            上下文
	 * @param catalog_Id
	 *            catalog_Id
	 * @param catalog_name
	 *            标题名称
	 * @返回值类型： void
	 */
	public static void setIntent(Context context, String catalog_Id,
			String catalog_name) {
		intent = new Intent(context, SortActivity.class);
		intent.putExtra("catalog_Id", catalog_Id);
		intent.putExtra("catalog_name", catalog_name);
		context.startActivity(intent);
	}

	private void findView() {
		gd_srot_activity = (GridView) findViewById(R.id.gd_srot_activity);
		catalog_id_list = new ArrayList<String>();

		adapter = new Sort_Adapter(this);
		gd_srot_activity.setAdapter(adapter);

		gd_srot_activity.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last item is on screen.
				isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (isBottom) {
						// A short page means the end has been reached. With max at 20, a response
						// of 13 rows shows "not more" instead of requesting again.
						if (listadd.size() < max) {
							WinToast.toast(SortActivity.this, R.string.not_more);
						} else if (!isLoading) {
							NetWork();
						}
					}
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

}
