/*
 * Shows one order and the action its status allows. The order id comes from the "orderId" intent
 * extra, and networkGetData posts it to DETAIL_ORDER. mCallBack stores the reply in orderDetail,
 * sets isover and renders every view through setdata. The order status picks the text and click
 * handling of one progress button, so the same number is both the status and the mode passed to
 * sendAll. Cancel and confirm-received post directly and then fetch the detail again, while refund
 * and return open RefundActivity. pay_now opens PayActivity only once a detail has arrived, and a
 * MyRef_OederDetail event with getRef true fetches the detail again.
 */
package com.melvozo.miaosi.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.DateUtils;
import com.melvozo.miaosi.Utils.HttpUtil;
import com.melvozo.miaosi.Utils.ParseJson;
import com.melvozo.miaosi.Utils.SharedPreferenceUtils;
import com.melvozo.miaosi.Utils.viewUtil.MyViewUtils;
import com.melvozo.miaosi.Utils.viewUtil.StatusUtils;
import com.melvozo.miaosi.bean.OrderDetail;
import com.melvozo.miaosi.eventbean.MyRef_OederDetail;
import com.melvozo.miaosi.net.CallBack;
import com.melvozo.miaosi.net.Network;
import com.melvozo.miaosi.widgets.WinToast;
import com.melvozo.miaosi.widgets.buttonprogress.CircularProgressButton;

import java.util.Map;

public class OrderDetailAcitvity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_MyPhone;

	/**
	 * Must run before setdata or any button setup, since those dereference these view fields; it
	 * also wires pay_now to this activity's onClick.
	 */
	private void findviews() {

		imv_headImg_oda = (ImageView) findViewById(R.id.imv_headImg_oda);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_sellerNickName = (TextView) findViewById(R.id.tv_sellerNickName);
		tv_status = (TextView) findViewById(R.id.tv_status);

		tv_itemPrice = (TextView) findViewById(R.id.tv_itemPrice);

		tv_itemPrice2 = (TextView) findViewById(R.id.tv_itemPrice2);

		tv_addressName = (TextView) findViewById(R.id.tv_addressName);
		tv_addressMobile = (TextView) findViewById(R.id.tv_addressMobile);
		tv_addressPCA = (TextView) findViewById(R.id.tv_addressPCA);
		tv_addressDetail = (TextView) findViewById(R.id.tv_addressDetail);
		tv_shipment = (TextView) findViewById(R.id.tv_shipment);
		tv_itemNum = (TextView) findViewById(R.id.tv_itemNum);
		tv_postage = (TextView) findViewById(R.id.tv_postage);
		tv_totalAmount = (TextView) findViewById(R.id.tv_totalAmount);
		tv_orderId = (TextView) findViewById(R.id.tv_orderId);
		tv_MyPhone = (TextView) findViewById(R.id.tv_MyPhone);

		tv_ctime = (TextView) findViewById(R.id.tv_ctime);

		rl_buy_orderDetail = (RelativeLayout) findViewById(R.id.rl_buy_orderDetail);
		price = (TextView) findViewById(R.id.price);
		pay_now = (TextView) findViewById(R.id.pay_now);
		circularButton_free = (CircularProgressButton) findViewById(R.id.circularButton_free);

		// 退款
		ll_refund = (LinearLayout) findViewById(R.id.ll_refund);
		tv_refundReason = (TextView) findViewById(R.id.tv_refundReason);
		tv_refundApplyTime = (TextView) findViewById(R.id.tv_refundApplyTime);
		// 退货
		ll_return = (LinearLayout) findViewById(R.id.ll_return);
		tv_returnReason = (TextView) findViewById(R.id.tv_returnReason);
		tv_returnApplyTime = (TextView) findViewById(R.id.tv_returnApplyTime);

		ll_returnImages = (LinearLayout) findViewById(R.id.ll_returnImages);
		imv_returnImages01 = (ImageView) findViewById(R.id.imv_returnImages01);
		imv_returnImages02 = (ImageView) findViewById(R.id.imv_returnImages02);

		setOnclick();

	}

	private LinearLayout ll_return;
	private TextView tv_returnReason, tv_returnApplyTime;

	private ImageView imv_returnImages01, imv_returnImages02;

	private RelativeLayout rl_buy_orderDetail;
	private LinearLayout ll_refund;
	private TextView tv_refundReason, tv_refundApplyTime;

	private TextView price, tv_totalAmount, pay_now;
	CircularProgressButton circularButton_free;
	private TextView tv_ctime;
	private TextView tv_itemPrice, tv_itemPrice2;
	private TextView tv_orderId;
	private TextView tv_itemNum;
	private TextView tv_postage;
	private LinearLayout ll_returnImages;

	private ImageView imv_headImg_oda;
	private TextView tv_title, tv_sellerNickName, tv_status;
	private TextView tv_addressName, tv_addressMobile, tv_addressPCA,
			tv_addressDetail, tv_shipment;

	static Intent intent;

	private CallBack<OrderDetail> mCallBack;
	private String orderId;
	private String mode;
	/**
	 * Null until the first successful reply; setdata and the title and image click listener read
	 * it.
	 */
	OrderDetail orderDetail = null;

	private void initCallBack() {
		mCallBack = new CallBack<OrderDetail>(OrderDetail.class) {

			@Override
			public void doSuccess(OrderDetail orderDetail_call) {
				// isCanRender is set in onCreate before the first request; while it is false a
				// reply is dropped entirely.
				if (isCanRender) {
					// A null result keeps the previous detail and isover unchanged but still stops
					// the refresh indicator.
					if (orderDetail_call != null) {
						orderDetail = orderDetail_call;
						isover = true;
						setdata();
					}
					stopRefresh();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
			}

		};
	}

	/**
	 * Shared by the first load, the re-fetch after a successful cancel or confirm, and the refresh
	 * event; super.Refresh() runs before the request is posted.
	 */
	void networkGetData() {

		JsonObject json = new JsonObject();
		json.addProperty("orderId", orderId);
		super.Refresh();
		Network.postNetwork_addHeader(AppConstant.DETAIL_ORDER, json,
				MuseApplication.getUid(), MuseApplication.getToken(), mCallBack);

	}

	/**
	 * 取消订单、确认收货直接请求；申请退款、申请退货跳转到退款页面
	 */
	void sendAll(int order_mode) {
		JsonObject json = new JsonObject();
		String url = null;
		// True for modes 1 and 3, which open RefundActivity instead of sending a request.
		boolean isop = false;
		switch (order_mode) {
		case 0:// 取消
			json = new JsonObject();
			json.addProperty("orderId", orderId);
			// Cancelling sends a fixed reason text, not one entered by the user.
			json.addProperty("reason", "取消订单原因");
			url = AppConstant.CANCEL_ORDER;
			break;
		case 1:
			isop = true;
			break;
		case 2:
			json = new JsonObject();
			json.addProperty("orderId", orderId);
			// Confirming receipt sends consent "1" together with a fixed description text.
			json.addProperty("consent", "1");
			json.addProperty("reason", "问题描述");
			url = AppConstant.CONFIRMRECEIVED_ORDER;

			break;
		case 3:
			isop = true;
			break;
		default:
			break;
		}
		if (isop) {
			// Passes the text currently shown in tv_totalAmount, as set in setdata, rather than
			// the numeric amount.
			RefundActivity.setIntent(this, order_mode, orderId, tv_totalAmount
					.getText().toString());
		} else {
			HttpUtil.loadData(url, json.toString(), MuseApplication.getUid(),
					MuseApplication.getToken(), new HttpUtil.CallbackResponse() {

						@Override
						public void getjsonString(String jsonstr) {

							Map<String, String> map = ParseJson
									.parseJsonDeatil(jsonstr);
							// No reply, or one with an "error" key, puts the button in its -1
							// state and makes it clickable again. Otherwise the detail is fetched
							// again so status and buttons follow the new order state.
							if (jsonstr == null || map.containsKey("error")) {
								circularButton_free.setClickable(true);
								circularButton_free
										.setProgress(-1);
							} else {
								circularButton_free
										.setProgress(100);
								networkGetData();
							}
						}
					});
		}
	}

	/**
	 * Gates the pay_now click until at least one detail has been received and rendered.
	 */
	boolean isover = false;

	/**
	 * 设置显示按钮
	 * 
	 * @param status
	 */
	private void setCircularProgressButton(int status) {
		setCircularProgressButtonText(status);

		setCircularProgressButtonClick(status);

	}

	/**
	 * Replaced on every setdata, with the status captured in the listener. After a failure has set
	 * progress to -1, the first tap only restores the label and progress 0, and a second tap sends
	 * the action again.
	 */
	private void setCircularProgressButtonClick(final int status) {
		circularButton_free.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (circularButton_free.getProgress() == -1) {
					setCircularProgressButtonText(status);
					circularButton_free.setProgress(0);
				} else {
					sendAll(status);
				}
			}

		});
	}

	/**
	 * Maps statuses 0 to 3 to their action labels; any other status clears mode and hides the
	 * button, so no action is offered.
	 */
	void setCircularProgressButtonText(int status) {
		switch (status) {
		case 0:
			mode = "取消订单";
			circularButton_free.setText(mode);
			break;
		case 1:
			mode = "申请退款";
			circularButton_free.setText(mode);
			break;
		case 2:
			mode = "确认收货";
			circularButton_free.setText(mode);
			break;
		case 3:
			mode = "申请退货";
			circularButton_free.setText(mode);
			break;
		default:
			mode = "";
			circularButton_free.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Puts the order id under the "orderId" key that getdata reads back.
	 */
	public static void setIntent(Context context, String orderId) {
		intent = new Intent(context, OrderDetailAcitvity.class);
		intent.putExtra("orderId", orderId);
		context.startActivity(intent);
	}

	private void setOnclick() {
		pay_now.setOnClickListener(this);

	}

	void setdata() {

		// Everything in this block shares one try. An exception part way through leaves the later
		// views unchanged and shows a toast.
		try {
			// Replaced with the id from the server, so later cancel, confirm, refund and pay calls
			// use that value.
			orderId = orderDetail.getOrderId();
			ImageLoader.getInstance().displayImage(orderDetail.getItemImg(),
					imv_headImg_oda, MuseApplication.getOptions());
			MyViewUtils.setTV(orderDetail.getTitle(), "没有标题", tv_title);
			// The image and the title both open DetailsActivity with the item id and seller uid
			// turned into strings and an empty third argument.
			View.OnClickListener detailClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DetailsActivity.setIntent(OrderDetailAcitvity.this, ""
							+ orderDetail.getItemId(), orderDetail
							.getSellerUid() + "", "");
				}
			};
			imv_headImg_oda.setOnClickListener(detailClickListener);
			tv_title.setOnClickListener(detailClickListener);

			MyViewUtils
					.setTV(orderDetail.getSellerNickName(), "昵称", tv_sellerNickName);
			MyViewUtils.setTV(StatusUtils.getOrderStatus(orderDetail
					.getStatus()), "未知状态", tv_status);

			// 设置按钮文字和点击跳转
			setCircularProgressButton(orderDetail.getStatus());

			// The purchase bar stays only for status 0; for every other status it is hidden.
			if (orderDetail.getStatus() != 0) {
				rl_buy_orderDetail.setVisibility(View.GONE);
			}
			MyViewUtils
					.setTV("" + orderDetail.getItemPrice(), "￥", "", "单价未知",
							tv_itemPrice);
			MyViewUtils.setTV("" + orderDetail.getItemPrice(), "", "元", "单价未知",
					tv_itemPrice2);

			MyViewUtils.setTV(orderDetail.getAddressName(), "未知", tv_addressName);
			MyViewUtils.setTV(orderDetail.getAdderssMobile(), "没有电话号",
					tv_addressMobile);
			// Province, city and area are joined with no separator before the fallback check.
			MyViewUtils.setTV(orderDetail.getAddressProvince()
					+ orderDetail.getAddressCity()
					+ orderDetail.getAddressArea(), "省市区未完善", tv_addressPCA);
			MyViewUtils.setTV(orderDetail.getAddressDetail(), "详细地址未完善",
					tv_addressDetail);
			MyViewUtils.setTV("", orderDetail.getShipmentCompany(),
					orderDetail.getShipmentTrackingNo(), "没有物流信息",
					tv_shipment);
			MyViewUtils.setTV("" + orderDetail.getItemNum(), "1", tv_itemNum);
			MyViewUtils.setTvPostage(orderDetail.getPostage(), tv_postage);

			MyViewUtils.setTV(orderDetail.getTotalAmount() + "元", "未知",
					tv_totalAmount);
			MyViewUtils.setTV(orderDetail.getOrderNum(), "订单编号:", "", "订单号异常",
					tv_orderId);

			// The phone number comes from the stored "mobile_sp" preference, not from the order.
			MyViewUtils.setTV("下单手机号:"
					+ SharedPreferenceUtils.getString("mobile_sp"), "下订单手机号为空", tv_MyPhone);

			// The creation time is turned into a string before DateUtils.getStrTime formats it.
			MyViewUtils.setTV(
					"下单时间:" + DateUtils.getStrTime(orderDetail.getCtime() + ""),
					"时间未知", tv_ctime);

			MyViewUtils.setTV("" + orderDetail.getTotalAmount(), "未知", price);

		} catch (Exception e) {
			WinToast.toast_long(this, "数据渲染异常");
		}

		// 退款时间
		try {
			if (orderDetail.getRefundApplyTime() != 0) {
				ll_refund.setVisibility(View.VISIBLE);
				MyViewUtils.setTV(
						DateUtils.getStrTime(orderDetail.getRefundApplyTime()
								+ ""), "退款时间:", "", "时间未知", tv_refundApplyTime);

				MyViewUtils.setTV(orderDetail.getRefundReason(), "退款原因:", "",
						"原因未知", tv_refundReason);
			} else {
				ll_refund.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			ll_refund.setVisibility(View.GONE);
		}
		// 退货时间和原因
		try {
			// A return apply time of 0 means no return was requested, and the section is hidden.
			if (orderDetail.getReturnApplyTime() != 0) {
				ll_return.setVisibility(View.VISIBLE);
				MyViewUtils.setTV(
						DateUtils.getStrTime(orderDetail.getReturnApplyTime()
								+ ""), "退货时间:", "", "时间未知", tv_returnApplyTime);

				MyViewUtils.setTV(orderDetail.getReturnReason(), "退货原因:", "",
						"原因未知", tv_returnReason);
			} else {
				ll_return.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			ll_return.setVisibility(View.GONE);

		}

		// 图片
		try {
			// Only the first two images are shown; with exactly one image the second view is
			// hidden.
			if (orderDetail.getReturnImages().size() > 0) {
				ll_returnImages.setVisibility(View.VISIBLE);
				if (orderDetail.getReturnImages().size() == 1) {

					imv_returnImages02.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(
							orderDetail.getReturnImages().get(0).getImage(),
							imv_returnImages01, MuseApplication.getOptions());
				} else {
					ImageLoader.getInstance().displayImage(
							orderDetail.getReturnImages().get(0).getImage(),
							imv_returnImages01, MuseApplication.getOptions());
					ImageLoader.getInstance().displayImage(
							orderDetail.getReturnImages().get(1).getImage(),
							imv_returnImages02, MuseApplication.getOptions());
				}
			} else {
				ll_returnImages.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			ll_returnImages.setVisibility(View.GONE);
		}

	}

	@Override
	protected void getdata() {
		try {
			orderId = getIntent().getStringExtra("orderId");
		} catch (Exception e) {
			WinToast.toast(this, "获取订单号失败");
		}
	}

	@Override
	public void onClick(View v) {

		// Clicks are ignored until a detail has loaded, so payment never starts with only the
		// intent's order id.
		if (isover) {
			switch (v.getId()) {
			case R.id.pay_now:
				// Opens payment for this order with a mode argument of 0.
				PayActivity.setIntent(this, orderId, 0);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate() {
		notUseLoading();
		setTittleText("订单详情");
		setContentLayout(R.layout.order_detail_activity);

		findviews();

		// Set before the first request so its reply is rendered.
		isCanRender = true;
		initCallBack();
		networkGetData();
	}

	/**
	 * Receives MyRef_OederDetail events and fetches the detail again only when getRef returns
	 * true.
	 */
	public void onEventMainThread(MyRef_OederDetail ref) {
		if (ref.getRef()) {
			networkGetData();
		}
	}
}
