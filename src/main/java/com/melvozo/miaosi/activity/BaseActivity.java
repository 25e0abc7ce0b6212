/*
 * Gives every screen a shared frame: a title bar, a no-data text, a loading overlay and a
 * pull-to-refresh layout that holds the subclass content. onCreate registers with EventBus,
 * inflates base_activity, wires those views, shows the overlay, then calls getdata() and the
 * subclass onCreate() in that order. Subclasses then add their views through setContentLayout.
 * Network callbacks drive the spinner, overlay and reload button through Refresh, stopRefresh,
 * netOver and netFailure, which post their work to baseHandler.
 */
package com.melvozo.miaosi.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.net.Network;
import com.melvozo.miaosi.widgets.Titlebar;
import com.melvozo.miaosi.widgets.WinToast;
import de.greenrobot.event.EventBus;

@SuppressLint("HandlerLeak")
public abstract class BaseActivity extends UmengActivity {

	protected Titlebar titlebar;
	private View contentView;
	private RelativeLayout loading;
	/**
	 * 重新刷新布局
	 */
	SwipeRefreshLayout swipeLayout;

	public boolean isCanRender;// 是否可以渲染视图，当Activity退出的时候设置为false
	private TextView nodata;
	private ImageView imv_loading;
	private Button btn_reload;
	private Animation animation;
	/**
	 * 通用刷新接收器：1 开始刷新，2 停止刷新
	 */
	@SuppressLint("HandlerLeak")
	public Handler baseHandler = new Handler() {
		// Only what values 1 and 2 change the spinner; other codes are ignored. The runnables
		// posted by Refresh and stopRefresh run directly and never pass through this method.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				swipeLayout.setRefreshing(true);
				break;
			case 2:
				swipeLayout.setRefreshing(false);
				break;
			}
		}

	};

	/**
	 * Must run after setContentView(R.layout.base_activity), because every view here is looked up
	 * in that layout. The loading animation starts at once, so the overlay that onCreate shows
	 * next is already spinning.
	 */
	private void baseFindView() {

		// 加载失败的UI
		nodata = (TextView) findViewById(R.id.nodata);
		nodata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nodataClick();
			}
		});
		// 加载中的UI
		loading = (RelativeLayout) findViewById(R.id.loading);
		imv_loading = (ImageView) loading.findViewById(R.id.imv_loading);
		animation = AnimationUtils.loadAnimation(this, R.anim.muse_load);
		imv_loading.startAnimation(animation);
		btn_reload = (Button) loading.findViewById(R.id.btn_reload);
		btn_reload.setVisibility(View.GONE);
		btn_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				netFailureClick();

			}
		});

		titlebar = (Titlebar) findViewById(R.id.titlebar_base);
		titlebar.getTitle_bar_back().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Myfinish();

			}
		});
		titlebar.findViewById(R.id.title_bar_right_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MyShare();
			}
		});

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Refresh();

			}
		});

	}

	public void Myfinish() {
		finish();
	}

	/**
	 * 标题栏分享按钮的点击事件，子Activity可Override，默认不做处理
	 */
	protected void MyShare() {
	}

	public void Refresh() {
		// Posted rather than called inline, so the spinner turns on 10 ms later on baseHandler's
		// thread. Subclasses such as CollectActivity override this and call super only to show the
		// spinner.
		baseHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}

		}, 10);
	}

	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return swipeLayout;
	}

	/**
	 * 停止刷新
	 */
	public void stopRefresh() {
		// The one-second delay keeps the spinner visible for at least that long after a request
		// ends, even if the reply was instant.
		baseHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(false);
			}

		}, 1000);
	}

	/**
	 * 客户端的布局 根布局swiplayout 建议用layout宽高跟包裹控件一样
	 * 
	 * @param layoutResID
	 */
	public void setContentLayout(int layoutResID) {
		// Inflating against swipeLayout without attaching it lets the root's layout attributes be
		// parsed. They are then replaced with MATCH_PARENT in both directions before the view is
		// added.
		contentView = LayoutInflater.from(this).inflate(layoutResID,
				swipeLayout, false);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(params);

		if (swipeLayout != null) {
			swipeLayout.addView(contentView);

		}

	}

	public void setContentLayout(View view) {

		if (swipeLayout != null) {
			swipeLayout.addView(view);
		}

	}

	/**
	 * 设置客户端标题
	 * 
	 * @param title
	 */
	public void setTittleText(String title) {
		titlebar.getTitle_title().setText(title);
	}

	/**
	 * 加载中的UI
	 */
	public void loadingShow() {
		if (loading != null) {
			loading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏加载中的UI
	 */
	public void loadingHide() {
		if (loading != null) {
			loading.setVisibility(View.GONE);
		}
	}

	/**
	 * 网络请求结束的方法 停止刷新 隐藏加载中UI
	 */
	public void netOver() {
		stopRefresh();
		loadingHide();
	}

	/**
	 * 网络出现问题点击再次加载
	 */
	public void netFailureClick() {
		// Retries only when a network is up. It then undoes netFailure by hiding the reload button
		// and restarting the animation, and calls Refresh, which reaches a subclass override if
		// there is one.
		if (!Network.isNetConnected(MuseApplication.getInstance())) {
			WinToast.toast(MuseApplication.getInstance(), R.string.erro_net);
		} else {
			btn_reload.setVisibility(View.GONE);
			imv_loading.startAnimation(animation);
			Refresh();
		}
	}

	/**
	 * 网络出现问题使用
	 */
	public void netFailure() {
		// The overlay stays visible with a still image and the reload button shown, so the user
		// can retry through netFailureClick.
		imv_loading.clearAnimation();
		stopRefresh();
		btn_reload.setVisibility(View.VISIBLE);
	}

	/**
	 * 没有数据显示的内容UI的点击事件 子Activity
	 * 可Override此方法，并决定是更新数据还是跳转页面 默认不做处理
	 */
	public void nodataClick() {

	}

	/**
	 * 父Activity（直接继承base的Activity）
	 * 取消加载中的UI，取消下拉刷新功能，一般用于不需要更新数据的父Activity
	 */
	public void notUseLoading() {
		loadingHide();
		// Disabling swipeLayout turns off the pull gesture, so the user can no longer trigger
		// onRefresh or Refresh.
		swipeLayout.setEnabled(false);

	}

	/**
	 * 显示没有数据
	 */
	public void nodataShow() {
		if (nodata != null) {
			nodata.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏没有数据
	 */
	public void nodataHide() {
		if (nodata != null) {
			nodata.setVisibility(View.GONE);
		}
	}

	/**
	 * 没有数据时的text提示
	 * 
	 * @param nodata_txt
	 */
	public void setNodataText(String nodata_txt) {
		nodata.setText(nodata_txt);
	}

	/**
	 * 获取数据，在子类onCreate()之前调用
	 */
	protected abstract void getdata();

	protected abstract void onCreate();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.base_activity);
		baseFindView();
		// loadingShow must follow baseFindView, because the overlay is only found there. getdata
		// runs before the subclass onCreate, so intent extras are in fields before the subclass
		// builds its views.
		loadingShow();
		getdata();
		onCreate();
	}

	/**
	 * Gives the class an event method for the EventBus register call in onCreate to find. Boolean
	 * events arrive here on the main thread and are ignored.
	 */
	public void onEventMainThread(Boolean b) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

		isCanRender = false;
		swipeLayout.removeAllViews();
	}

}
