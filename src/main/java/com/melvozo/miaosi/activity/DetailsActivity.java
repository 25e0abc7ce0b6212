/*
 * Shows the details of one item and lets the user like it, view its author's portfolio, switch
 * between content and comment tabs, and start an order. getdata reads itemId, uid and userHeadImg
 * from the launching intent. onCreate builds the views and both fragments, creates mCallBack, then
 * posts the itemId to the detail endpoint. On success the callback stores the item in good, fills
 * the views, sets the like icon and posts the item on EventBus. Likes, the buy button and tab
 * switches all read the state left by that response, so they behave differently until it arrives.
 */
package com.melvozo.miaosi.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.InputUtil;
import com.melvozo.miaosi.Utils.MyTextUitls;
import com.melvozo.miaosi.Utils.viewUtil.MyViewUtils;
import com.melvozo.miaosi.bean.Goods;
import com.melvozo.miaosi.bean.TelephoneInfo;
import com.melvozo.miaosi.eventbean.CommentNumber;
import com.melvozo.miaosi.eventbean.DetailToDetailContent;
import com.melvozo.miaosi.fragment.DetailFragmentComment;
import com.melvozo.miaosi.fragment.DetailFragmentContent;
import com.melvozo.miaosi.net.CallBack;
import com.melvozo.miaosi.net.Network;
import com.melvozo.miaosi.widgets.ShenSuoTextView;
import com.melvozo.miaosi.widgets.WinToast;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DetailsActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	/**
	 * Null until a non-null detail response arrives; the buy branch checks isover rather than
	 * testing this for null.
	 */
	Goods good = null;
	private CallBack<Goods> mCallBack;

	private TextView tv_detail_title;
	private TextView tv_listDetails_availableNum;
	private TextView tv_listDetails_likedCount;

	private TextView tv_listDetails_username;

	private ImageView imv_listDetails_headicon;
	LinearLayout ll_likedClick;

	/**
	 * Seeded from the server's comment count in setdata and raised locally by addCommentNumber, so
	 * the tab label updates without a reload.
	 */
	private int commentNumber;
	private String itemId;
	private String uid;
	private String userHeadImg;

	ImageView imv_listDetails_liked;
	/**
	 * Mirrors the like icon; onClick sends its negation, so each tap asks for the opposite state.
	 */
	boolean isLiked = false;

	ScrollView sv;
	TextView cursor;
	private RadioGroup rg_detail;
	private RadioButton rb_detail_comment;
	private ShenSuoTextView ssTextView;
	Animation animation = null;
	Animation animation2 = null;
	private int screenW;

	private Fragment frg0 = new DetailFragmentContent();
	private Fragment frg1 = new DetailFragmentComment();
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Index into fragments of the visible tab: 0 is content, 1 is comments. It starts at 0, which
	 * matches setFragments leaving frg0 visible.
	 */
	int frg_now_num;
	Bundle bundle = new Bundle();
	int nowY;
	/**
	 * Set true only after a non-null detail response, which guarantees good is filled before the
	 * buy button uses it.
	 */
	boolean isover;
	private TextView price;
	private RelativeLayout rl_buy;
	private TextView buy_button;
	static Intent intent;
	private RequestCallBack<String> zanCallBack;

	/**
	 * Reads the label as an integer and writes it back plus or minus one, for example "12" becomes
	 * "13" when adding. The label must hold a plain integer, as setdata writes it.
	 */
	private void changeLikedCount(boolean isAdd) {
		String likecountString = (String) tv_listDetails_likedCount.getText();
		if (isAdd)
			tv_listDetails_likedCount.setText((Integer.parseInt(likecountString) + 1) + "");
		else
			tv_listDetails_likedCount.setText((Integer.parseInt(likecountString) - 1 ) + "");
	}

	/**
	 * 找到view
	 */
	private void findview() {
		setTittleText("作品");
		sv = (ScrollView) findViewById(R.id.sv_listDetails);
		// Pull-to-refresh is enabled only while the scroll view is at the very top, so a downward
		// swipe elsewhere scrolls the page instead. Returning false lets the ScrollView still
		// handle the touch.
		sv.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (sv.getScrollY() == 0) {
					getSwipeRefreshLayout().setEnabled(true);
				} else {
					getSwipeRefreshLayout().setEnabled(false);
				}
				return false;
			}
		});
		imv_listDetails_headicon = (ImageView) findViewById(R.id.imv_listDetails_headicon);
		imv_listDetails_headicon.setOnClickListener(this);
		tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
		tv_listDetails_availableNum = (TextView) findViewById(R.id.tv_listDetails_availableNum);
		tv_listDetails_likedCount = (TextView) findViewById(R.id.tv_listDetails_likedCount);
		imv_listDetails_liked = (ImageView) findViewById(R.id.imv_listDetails_liked);
		tv_listDetails_username = (TextView) findViewById(R.id.tv_listDetails_username);
		ssTextView = (ShenSuoTextView) findViewById(R.id.sstv_det_intro);
		rg_detail = (RadioGroup) findViewById(R.id.rg_detail);
		rb_detail_comment = (RadioButton) findViewById(R.id.rb_detail_comment);
		cursor = (TextView) findViewById(R.id.cursor);
		initAnim();
		price = (TextView) findViewById(R.id.price);
		rl_buy = (RelativeLayout) findViewById(R.id.rl_buy);
		buy_button = (TextView) findViewById(R.id.buy_button);
		buy_button.setOnClickListener(this);

		ll_likedClick = (LinearLayout) findViewById(R.id.ll_likedClick);
		ll_likedClick.setOnClickListener(this);
	}

	/**更新点赞的view*/
	void goZan_view(boolean islike) {
		if (islike) {
			WinToast.toast(DetailsActivity.this, " 收藏成功");
			imv_listDetails_liked.setImageResource(R.drawable.like);
			isLiked = true;
		} else {
			WinToast.toast(DetailsActivity.this, " 取消收藏");
			imv_listDetails_liked.setImageResource(R.drawable.unlike);
			isLiked = false;
		}
		changeLikedCount(islike);
	}

	/**
	 * 初始化游标的动画
	 */
	private void initAnim() {
		// The cursor slides half a screen. For a 1080 px screen, animation moves from 540 to 0
		// (back to content) and animation2 moves from 0 to 540 (to comments). setFillAfter keeps
		// the cursor at its end position after the 300 ms run.
		screenW = TelephoneInfo.getScreenWidth();
		animation = new TranslateAnimation(screenW / 2, 0, 0,
				0);
		animation.setFillAfter(true);
		animation.setDuration(300);

		animation2 = new TranslateAnimation(0, screenW / 2, 0,
				0);
		animation2.setFillAfter(true);
		animation2.setDuration(300);

	}

	/**
	 * 初始化获取详情数据的callback
	 */
	private void initCallBack() {
		// 自定义的CallBack , 指定了解析格式
		mCallBack = new CallBack<Goods>(Goods.class) {

			@Override
			public void doSuccess(Goods object) {
				// A response that arrives while isCanRender is false is dropped before
				// stopRefresh, so the refresh indicator is not stopped.
				if (!isCanRender) {
					return;
				}

				if (object != null) {
					good = object;
					isover = true;
					setdata();
					// An isLiked value of 0 means not liked; any other value counts as liked.
					if (good.getIsLiked() == 0) {
						imv_listDetails_liked.setImageResource(R.drawable.unlike);
						isLiked = false;
					} else {
						imv_listDetails_liked.setImageResource(R.drawable.like);
						isLiked = true;
					}
					// Sends the loaded item to EventBus subscribers as a DetailToDetailContent
					// event.
					EventBus.getDefault().post(new DetailToDetailContent(good));
				}
				// Reached for a null object too, so a refresh always ends once a renderable
				// response arrives.
				stopRefresh();
			}

			@Override
			public void isover(boolean iswin) {
				super.isover(iswin);
				netOver();
			}

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException exception, String msg) {
				super.onFailure(exception, msg);
				netFailure();
			}
		};
	}

	void moveSV(int x, int y) {
		sv.smoothScrollTo(x, y);
	}

	/**
	 * 发送收藏或取消收藏的请求
	 */
	private void netSendLike(final boolean isLiked) {
		// The parameter is the requested new state and hides the field of the same name; it picks
		// the like or cancel endpoint.
		String url = isLiked ? AppConstant.LIKE : AppConstant.CANCEL_LIKE;
		zanCallBack = new RequestCallBack<String>() {

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException exception, String msg) {
				WinToast.toast(DetailsActivity.this,"收藏请求失败");
				ll_likedClick.setEnabled(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The UI only changes on success, so a failed request leaves the icon, flag and
				// count untouched.
				goZan_view(isLiked);
				ll_likedClick.setEnabled(true);

			}
		};
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("itemId", itemId);
		// Disabled before sending so repeated taps cannot start overlapping requests; both
		// callbacks enable it again.
		ll_likedClick.setEnabled(false);
		Network.postNetwork_addHeader(url, jsonObject, MuseApplication.getUid(),
				MuseApplication.getToken(), zanCallBack);

	}

	/**
	 * 进行网络获取数据
	 */
	private void networkGetData() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("itemId", itemId);
		Network.postNetwork_addHeader(AppConstant.DETAIL, jsonObject, MuseApplication.getUid(),
				MuseApplication.getToken(), mCallBack);

	}

	/**
	 * Starts this activity with extras under the same keys that getdata reads back.
	 */
	public static void setIntent(Context context, String itemId, String uid,
			String myuserHeadImg) {
		intent = new Intent(context, DetailsActivity.class);
		intent.putExtra("itemId", itemId);
		intent.putExtra("userHeadImg", myuserHeadImg);
		intent.putExtra("uid", uid);
		context.startActivity(intent);
	}

	/**
	 * 给UI设置数据
	 */
	void setdata() {
		// Any exception thrown here skips the remaining setters silently, so views after the
		// failing line keep their previous text.
		try {
			ImageLoader.getInstance().displayImage(good.getUserHeadImg(),
					imv_listDetails_headicon,
					MuseApplication.getOptionsForHead(35));
			MyViewUtils.setTV(good.getTitle(), "没有标题", tv_detail_title);
			MyViewUtils.setTV("剩余" + good.getAvailableNum() + "件", "没有库存",
					tv_listDetails_availableNum);
			// Stock below one, for example 0, disables buying.
			if (good.getAvailableNum() < 1)
				buy_button.setEnabled(false);
			else
				buy_button.setEnabled(true);
			MyViewUtils.setTV(good.getLikedCount() + "", "0",
					tv_listDetails_likedCount);
			MyViewUtils.setTV(good.getNickname(), "设计师还没有昵称",
					tv_listDetails_username);
			ssTextView.setText(good.getDescription());
			// The tab label and commentNumber both come from the server count, and the count is
			// also broadcast as a CommentNumber event.
			rb_detail_comment.setText("评论(" + good.getCommentCount() + ")");
			commentNumber = good.getCommentCount();
			EventBus.getDefault().post(new CommentNumber(commentNumber));
			MyViewUtils.setTV(good.getPrice() + "", "￥", "", "非卖品",
					price);

		} catch (Exception e) {
		}
	}

	@Override
	public void Refresh() {
		networkGetData();
	}

	public void addCommentNumber() {
		commentNumber++;
		rb_detail_comment.setText("评论(" + commentNumber + ")");
	}

	@Override
	protected void getdata() {
		try {
			itemId = getIntent().getStringExtra("itemId");
			userHeadImg = getIntent().getStringExtra("userHeadImg");
			uid = getIntent().getStringExtra("uid");
		} catch (Exception e) {
			WinToast.toast(getApplicationContext(), R.string.intent_erro);
		}
		Log.i("--------------", uid + "--" + itemId);
	}

	public RelativeLayout getrl_buy() {
		return rl_buy;
	}

	public ScrollView getsv() {
		return sv;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imv_listDetails_headicon:
			PortfolioActivity.setIntent(this, uid, userHeadImg);
			break;

		case R.id.ll_likedClick:
			// A user who is not logged in is sent to the login screen and no request is made.
			if (MuseApplication.isLogin()) {
				netSendLike(!isLiked);

			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.buy_button:
			// isover ensures good is non-null before its fields are read.
			if (isover) {
				List<String> list = new ArrayList<String>();
				list.add(good.getTitle());
				list.add(good.getItemId() + "");
				list.add(good.getHeadImg());
				list.add(good.getPrice() + "");
				list.add(good.getPostage() + "");
				// If MyTextUitls.isnullAllString flags the collected fields, a toast is shown
				// instead of opening the order screen.
				if (MyTextUitls.isnullAllString(list)) {
					WinToast.toast(getApplicationContext(), "数据不完整,不能跳转");
				} else {
					AddOrderActivity
							.setIntent(this, good.getTitle(),
									good.getItemId() + "", good.getHeadImg(),
									good.getPrice(), good.getPostage());
				}
			} else {
				WinToast.toast(getApplicationContext(), "数据加载失败,请重新进入该页面");
			}
		}
	}

	@Override
	protected void onCreate() {
		// Order matters here. setFragments passes itemId from getdata to the comment fragment, and
		// initCallBack must run before networkGetData because that call passes mCallBack.
		setContentLayout(R.layout.details_activity);
		findview();
		// Set before the request is sent, so the first response is allowed to render.
		isCanRender = true;
		setFragments();
		initCallBack();
		networkGetData();
		onRadioGroupClick();
		moveSV(0, 0);
	}

	/**
	 * RadioGroup选择的点击方法
	 */
	public void onRadioGroupClick() {
		rg_detail
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkid) {
						switch (checkid) {
						case R.id.rb_detail_content:
							// Hides the soft keyboard when returning to the content tab; any error
							// from that is ignored.
							try {
								InputUtil.getInstance(DetailsActivity.this)
										.hide();
							} catch (Exception e) {
							}
							// Scrolls to the current Y, which keeps the page position while the
							// fragment below it changes.
							nowY = sv.getScrollY();
							moveSV(0, nowY);
							// frg_now_num is read before switchContent updates it, so the cursor
							// animates only on a real tab change.
							if (frg_now_num == 1)
								cursor.startAnimation(animation);
							switchContent(0);

							break;
						case R.id.rb_detail_comment:
							nowY = sv.getScrollY();
							moveSV(0, nowY);
							if (frg_now_num == 0)
								cursor.startAnimation(animation2);

							switchContent(1);
							break;
						default:
							break;
						}

					}
				});

	}

	/**
	 * 添加Fragment
	 */
	public void setFragments() {
		// Clearing first prevents duplicate entries if this runs again; index 0 must be content
		// and index 1 comments, to match frg_now_num.
		fragments.clear();
		// Only the comment fragment receives itemId and uid as arguments.
		bundle.putString("itemId", itemId);
		bundle.putString("uid", uid);
		frg1.setArguments(bundle);
		fragments.add(frg0);
		fragments.add(frg1);
		// frg1 is added hidden and frg0 is added visible, so both are already added and
		// switchContent normally takes the show/hide branch.
		getSupportFragmentManager().beginTransaction().add(R.id.flt_detail, frg1, "1").hide(frg1)
				.commit();
		getSupportFragmentManager().beginTransaction().add(R.id.flt_detail, frg0, "0").commit();
	}

	public void showrl_buy() {
		rl_buy.setVisibility(View.VISIBLE);
	}

	// 方法：点击 按钮 切換 fragmen (适合添加展示模式)
	public void switchContent(int now) {

		// Selecting the tab that is already visible commits nothing.
		Fragment from = fragments.get(frg_now_num);
		Fragment to = fragments.get(now);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction().setCustomAnimations(
						android.R.anim.fade_in, android.R.anim.fade_out);

		if (frg_now_num != now) {
			frg_now_num = now;
			// The add branch runs only for a fragment not yet attached; otherwise the transaction
			// simply hides one fragment and shows the other with a fade.
			if (!to.isAdded()) {
				// 把当前显示的fragment隐藏,
				// 跳转的 显示出来
				transaction.hide(from).add(R.id.flt_detail, to).commit();// 隐藏当前的fragment，add下一个到Activity中
			} else {// Fragment已经添加过
				transaction.hide(from).show(to).commit();// 隐藏当前的fragment，显示下一个
			}
		}
	}


}
