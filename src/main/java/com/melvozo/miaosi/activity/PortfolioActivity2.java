/*
 * Shows a designer's portfolio for the uid passed by setIntent. A header view holds the name,
 * intro, avatar and a two-tab radio group above a paged list of Goods. onCreate wires the views,
 * builds both callbacks, then requests the user's brief info and the first works page before
 * hooking the tabs. uCallBack stores the User and fills the header. mCallBack replaces the rows
 * when skip is 0 or appends them otherwise, and moves skip on only after a full page. Choosing tab
 * 1 detaches the adapter and sets frg_now_num, which stops the scroll listener from loading more;
 * tab 0 reattaches the same adapter.
 */
package com.melvozo.miaosi.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.viewUtil.MyViewUtils;
import com.melvozo.miaosi.adapter.PortfolioContent_adapter;
import com.melvozo.miaosi.bean.Goods;
import com.melvozo.miaosi.bean.User;
import com.melvozo.miaosi.fragment.PortfolioFragmentMake;
import com.melvozo.miaosi.net.CallBack;
import com.melvozo.miaosi.net.CallBackForJsonArray;
import com.melvozo.miaosi.net.Network;
import com.melvozo.miaosi.widgets.MyRadioButton;
import com.melvozo.miaosi.widgets.ShenSuoTextView;
import com.melvozo.miaosi.widgets.WinToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人资料中显示的作品集界面
 */
public class PortfolioActivity2 extends BaseActivity implements
		View.OnClickListener {

	private PortfolioFragmentMake pm;
	/**
	 * 0 while the works tab is shown, 1 for the other tab; load-more runs only at 0.
	 */
	private int frg_now_num = 0;
	private MyRadioButton rg_poract;
	private ListView lv_listPortfolio2;
	private ShenSuoTextView ssTextView; // 简介
	private PortfolioContent_adapter adapter;
	Bundle bundle1 = new Bundle();
	Bundle bundle2 = new Bundle();
	private TextView tv_listPortfolio_username;
	private ImageView imv_listPortfolio_headicon;
	private View headView;
	private boolean isBottom;
	/**
	 * The rows of the last works reply only; a size below max marks the last page.
	 */
	private List<Goods> listgood_add = new ArrayList<Goods>();
	private String uid;
	private String userHeadImg;
	private Bundle b;
	/**
	 * Page size sent as "max"; also the threshold for a full page.
	 */
	private int max = 10;
	/**
	 * Offset of the next works request; advanced in doSuccess and reset to 0 by Refresh.
	 */
	private int skip;
	/**
	 * Set while a works request is pending, so idle bottom events do not resend the same offset.
	 */
	private boolean isLoading;

	private CallBackForJsonArray<Goods> mCallBack;
	private CallBack<User> uCallBack;
	private User u=new User();

	@Override
	protected void getdata() {
		try {
			uid = getIntent().getStringExtra("uid");
			userHeadImg = getIntent().getStringExtra("userHeadImg");

		} catch (Exception e) {
			WinToast.toast(getApplicationContext(), R.string.intent_erro);
		}
	}

	@Override
	protected void onCreate() {
		setContentLayout(R.layout.portfolio_activity2);
		// mCallBack's doSuccess draws rows only while isCanRender is true.
		isCanRender = true;
		findview();
		initCallBack();
		networkGetUserData();
		networkGetData();
		onRadioGroupClick();
	}

	@SuppressLint("InflateParams")
	private void findview() {
		setTittleText("作品集");
		titlebar.showShare();
		headView = LayoutInflater.from(this)
				.inflate(R.layout.addview, null);
		tv_listPortfolio_username = (TextView) headView
				.findViewById(R.id.tv_listPortfolio_username);
		ssTextView = (ShenSuoTextView) headView.findViewById(R.id.sstv_por_intro);
		/** 作品和工作室 */
		rg_poract = (MyRadioButton) headView.findViewById(R.id.myRb_po);

		imv_listPortfolio_headicon = (ImageView) headView
				.findViewById(R.id.imv_listPortfolio_headicon);
		lv_listPortfolio2 = (ListView) findViewById(R.id.lv_listPortfolio2);
		pm = new PortfolioFragmentMake();
		b = new Bundle();
		// The fragment receives the uid read by getdata as its "uid" argument.
		b.putString("uid", uid);
		pm.setArguments(b);
		adapter = new PortfolioContent_adapter(this, new ArrayList<Goods>());
		lv_listPortfolio2.setAdapter(adapter);
		lv_listPortfolio2.addHeaderView(headView);
		/**
		 * 加载更多
		 */
		lv_listPortfolio2.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

					/**
					 * 到底了
					 */
					if (isBottom && frg_now_num == 0) {
						/**
						 * 如果小于max。吐丝提示
						 */
						if (listgood_add.size() < max) {
							// The toast is shown even while a request is pending; only the request
							// branch checks isLoading.
							WinToast.toast(PortfolioActivity2.this,
									R.string.not_more);
						} else if (!isLoading) {
							/**
							 * 否则加载 skip+max(10) 次数据
							 */
							networkGetData();
						}
						
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibileItem,
					int visibleItemCount, int totalItemCount) {
				// The header counts as a position, so 10 rows plus the header make totalItemCount
				// 11.
				isBottom = (firstVisibileItem + visibleItemCount == totalItemCount);
			}
		});

	}
	private void setdata() {

		try {
			// Any exception while filling the header is caught and ignored, so later fields may
			// stay unset.
			ssTextView.setText(u.getIntro());
			
			MyViewUtils.setTV(u.getNickname(), "设计师还没有昵称", tv_listPortfolio_username);
			// The avatar comes from the fetched User, not the userHeadImg extra.
			ImageLoader.getInstance().displayImage(
					u.getUserHeadImg(), 
					imv_listPortfolio_headicon,
					MuseApplication.getOptionsForHead(30));
		} catch (Exception e) {
		}
	}
	static Intent intent;

	public static void setIntent(Context context, String uid, String userHeadImg) {
		// Builds the intent with the uid and head-image extras that getdata reads back.
		intent = new Intent(context, PortfolioActivity2.class);
		intent.putExtra("uid", uid);
		intent.putExtra("userHeadImg", userHeadImg);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
	}

	
	/***************** radiogroup区域 ************************/
	public void onRadioGroupClick() {
		rg_poract.getRG().setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rb_0:
							rg_poract.c0();
							// Reattaches the same adapter, so rows loaded earlier reappear without
							// a new request.
							lv_listPortfolio2.setAdapter(adapter);
							frg_now_num = 0;
							break;
						case R.id.rb_1:
							rg_poract.c1();
							// Tab 1 leaves only the header (with these tabs) in the list and blocks
							// loading more through frg_now_num.
							lv_listPortfolio2.setAdapter(null);
							frg_now_num = 1;
							break;

						default:
							break;
						}
					}

				});
	}
	
	/**************************网络请求区域***************************/
	/** 联网获取数据 */
	private void networkGetData() {
		// Sends the current skip; isLoading stays set until the reply, so scrolling sends no
		// second request with the same offset.
		isLoading = true;
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", uid);
		jo.addProperty("skip", skip);
		jo.addProperty("max", max);
		Network.postNetwork(AppConstant.GET_WORKS, jo, mCallBack);
	}
	
	/** 请求用户简要信息 */
	private void networkGetUserData(){
		JsonObject jo = new JsonObject();
		jo.addProperty("uid", uid);
		Network.postNetwork(AppConstant.UserBriefInfo, jo, uCallBack);
	}

	private void initCallBack() {
		uCallBack = new CallBack<User>(User.class) {
			
			@Override
			public void onFailure(HttpException exception, String message) {
				super.onFailure(exception, message);
			}

			@Override
			public void doSuccess(User entity) {
				// Replaces the header's user each time the info request succeeds, for example
				// after Refresh.
				u = entity;
				setdata();
			}
			
		};
		
		mCallBack = new CallBackForJsonArray<Goods>(Goods.class) {

			@Override
			public void doSuccess(List<Goods> list) {
				// Cleared before the isCanRender check, so a dropped reply still lets later loads
				// run.
				isLoading = false;
				// Set even for an empty list, so the next idle bottom event shows the no-more
				// toast.
				listgood_add = list;
				if (isCanRender) {
					if (list.size() > 0) {
						// The first page, also after Refresh, replaces the rows.
						if (skip == 0) {
							adapter.updateList(list);
						} else {
							adapter.addList(list);
						}
						// Runs only for a non-empty page while rendering is allowed; an empty page
						// does not call it.
						netOver();
						// With max 10, a 10-row reply at skip 0 sets skip to 10. A 4-row reply
						// leaves skip unchanged, and listgood_add's size 4 stops further requests.
						if (list.size() >= max) {
							skip = skip + max;
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				isLoading = false;
				super.onFailure(exception, message);
				// A failure also clears isLoading, so the same offset can be asked again on the
				// next idle bottom event.
				netFailure();
			}
		};
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void Refresh() {
		// Resets skip so the next works reply replaces the rows, and also refetches the header
		// info.
		skip = 0;
		networkGetData();
		networkGetUserData();
	}

}
