/*
 * Confirms a single-item order. It reads the item's title, id, image, price and postage from the
 * starting Intent and shows them. The user then picks a region and fills in recipient details, and
 * the activity posts the order and passes the returned order id to PayActivity. Item data flows
 * from getdata into the views through setDataInView, while the region arrives later through
 * onEventMainThread and stays in myAddress until sendAddOrder reads it. The progress button's
 * value also tracks the request: 50 while sending, 100 on success, -1 after a failure.
 */
package com.melvozo.miaosi.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.ErrorUtil;
import com.melvozo.miaosi.Utils.HttpUtil;
import com.melvozo.miaosi.Utils.MyTextUitls;
import com.melvozo.miaosi.Utils.ParseJson;
import com.melvozo.miaosi.address.AddressChoseActivity;
import com.melvozo.miaosi.eventbean.MyAddress;
import com.melvozo.miaosi.widgets.WinToast;
import com.melvozo.miaosi.widgets.buttonprogress.CircularProgressButton;
import com.melvozo.miaosi.widgets.mydialog.IOSAlertDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AddOrderActivity extends BaseActivity {

	private String title;
	private String itemId;
	private String headImg;
	private double itemPrice;
	private double postage;
	/**
	 * Holds the last Intent built by setIntent. Because it is static, every instance shares it.
	 */
	private static Intent intent;

	private EditText edt_addor_addressName;
	private EditText edt_addor_addressMobile;
	private EditText edt_addor_addressDetail;
	private EditText edt_addor_remark;
	private ImageView add_addor_Image;
	private TextView tv_addor_title;
	private TextView tv_addor_itemPrice;
	private TextView tv_addor_postage;
	private TextView tv_totalAmount_addor;
	private TextView tv_addor_address;

	/**
	 * Starts as an empty object so sendAddOrder can read it before any region is chosen;
	 * onEventMainThread replaces it.
	 */
	private MyAddress myAddress = new MyAddress();

	private LinearLayout gps_addor;
	CircularProgressButton circularButton_addor;
	IOSAlertDialog alerWaitDialog;
	private CheckBox cb_payByALI;

	/**
	 * Closing goes through the confirmation dialog instead of finishing directly.
	 */
	@Override
	public void Myfinish() {
		showDilog();

	}

	@Override
	protected void getdata() {
		// getDoubleExtra falls back to 0 when an extra is absent, so a missing postage later shows
		// as free shipping. If reading fails, a toast is shown and the fields keep whatever was
		// already read.
		try {
			title = getIntent().getStringExtra("title");
			itemId = getIntent().getStringExtra("itemId");
			headImg = getIntent().getStringExtra("headImg");
			itemPrice = getIntent().getDoubleExtra("itemPrice",0);
			postage = getIntent().getDoubleExtra("postage",0);
		} catch (Exception e) {
			WinToast.toast(getApplicationContext(), R.string.intent_erro);
		}

	}

	@Override
	protected void onCreate() {
		notUseLoading();
		setTittleText("确认订单");
		setContentLayout(R.layout.order_add_activity);
		// findView must run before setDataInView, which writes into the views that findView looks
		// up.
		findView();
		setDataInView();
	}

	
	private void findView() {

		edt_addor_addressName = (EditText) findViewById(R.id.edt_addor_addressName);
		edt_addor_addressMobile = (EditText) findViewById(R.id.edt_addor_addressMobile);
		edt_addor_addressDetail = (EditText) findViewById(R.id.edt_addor_addressDetail);
		edt_addor_remark = (EditText) findViewById(R.id.edt_addor_remark);
		add_addor_Image = (ImageView) findViewById(R.id.add_addor_Image);
		// Loads headImg, as read by getdata, with the application's shared display options.
		ImageLoader.getInstance().displayImage(headImg, add_addor_Image,
				MuseApplication.getOptions());
		tv_addor_title = (TextView) findViewById(R.id.tv_addor_title);
		tv_addor_itemPrice = (TextView) findViewById(R.id.tv_addor_itemPrice);
		tv_addor_postage = (TextView) findViewById(R.id.tv_addor_postage);
		tv_totalAmount_addor = (TextView) findViewById(R.id.tv_totalAmount_addor);
		tv_addor_address = (TextView) findViewById(R.id.tv_addor_address);

		gps_addor = (LinearLayout) findViewById(R.id.gps_addor);
		// Opens the address chooser. The chosen region comes back as an event to
		// onEventMainThread, not as an activity result.
		gps_addor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddOrderActivity.this,
						AddressChoseActivity.class);
				startActivity(intent);
			}
		});

		circularButton_addor = (CircularProgressButton) findViewById(R.id.circularButton_addor);
		circularButton_addor.setIndeterminateProgressMode(true);
		circularButton_addor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After a failure the button sits at -1. The first click only clears that error
				// state back to 0, and the next click sends again.
				if (circularButton_addor.getProgress() == -1) {
					circularButton_addor.setProgress(0);
				} else {
					sendAddOrder();
				}

			}

		});

		cb_payByALI = (CheckBox) findViewById(R.id.cb_payByALI);
		cb_payByALI
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Both branches show the same notice that only Alipay payment is
						// supported.
						if (isChecked) {
							WinToast.toast(AddOrderActivity.this, "目前只支持支付宝付款");
						} else {
							WinToast.toast(AddOrderActivity.this, "目前只支持支付宝付款");
						}
					}
				});
	}

	private void initWaitDialog(String message) {
		alerWaitDialog = new IOSAlertDialog(this).builder().setMsg(message);
	}

	/**
	 * 发送下订单
	 */
	void sendAddOrder() {
		// A user who is not logged in is sent to LoginActivity and no order is sent.
		if (!MuseApplication.isLogin()) {
			WinToast.toast(getApplicationContext(), "请先登录");
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			return;
		}

		List<String> strings = new ArrayList<String>();
		strings.add(myAddress.getAddressProvince());
		strings.add(myAddress.getAddressCity());
		strings.add(myAddress.getAddressArea());
		// The region parts can only come from the chooser. They are checked before the text
		// fields, so a missing region is reported first.
		if (MyTextUitls.isnullAllString(strings)) {
			WinToast.toast(getApplicationContext(), "请先完善地址-省市区");
			return;
		}
		List<String> strings2 = new ArrayList<String>();
		strings2.add(edt_addor_addressName.getText().toString());
		strings2.add(edt_addor_addressMobile.getText().toString());
		strings2.add(edt_addor_addressDetail.getText().toString());
		if (MyTextUitls.isnullAllString(strings2)) {
			WinToast.toast(getApplicationContext(), "请先完善其他信息");
			return;
		}
		// Only the length is checked: any 11 characters pass, and 10 or 12 are rejected.
		if (edt_addor_addressMobile.getText().toString().length() != 11) {
			WinToast.toast(getApplicationContext(), "手机号码需要是11位");
			return;
		}

		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("title", title);
		jsonObject.addProperty("itemId", itemId);
		jsonObject.addProperty("itemPrice", itemPrice);
		// Quantity is fixed at 1. The total uses the same formula as setDataInView, for example
		// 99.0 + 10.0 = 109.0, so the sent total matches the shown one. The two are added as the
		// decimals they show, so 0.1 + 0.2 gives 0.3.
		jsonObject.addProperty("itemNum", 1);
		jsonObject.addProperty("postage", postage);
		jsonObject.addProperty("totalAmount", BigDecimal.valueOf(itemPrice).add(BigDecimal.valueOf(postage)));
		jsonObject.addProperty("remark", edt_addor_remark.getText().toString());
		jsonObject.addProperty("addressName", edt_addor_addressName.getText()
				.toString());
		jsonObject.addProperty("addressMobile", edt_addor_addressMobile
				.getText().toString());
		jsonObject.addProperty("addressProvince",
				myAddress.getAddressProvince());
		jsonObject.addProperty("addressCity", myAddress.getAddressCity());
		jsonObject.addProperty("addressArea", myAddress.getAddressArea());
		jsonObject.addProperty("addressDetail", edt_addor_addressDetail
				.getText().toString());
		Log.i("参数---------------", jsonObject.toString());

		// The button is made unclickable and shown in progress, so further taps cannot send a
		// duplicate order while the request is in flight.
		circularButton_addor.setClickable(false);
		circularButton_addor.setProgress(50);
		initWaitDialog("订单生成中,请稍后");
		alerWaitDialog.show();

		HttpUtil.loadData(AppConstant.ADD_ORDER, jsonObject.toString(),
				MuseApplication.getUid(), MuseApplication.getToken(),
				new HttpUtil.CallbackResponse() {

					@Override
					public void getjsonString(String result) {
						Log.i("下单得到的信息", "" + result);
						// A null result, or one carrying error_code, counts as failure. The button
						// is re-enabled and set to -1, so the next tap resets it, and the server's
						// message is appended to the error text.
						if (result == null || ParseJson.parseJsonDeatil(result).containsKey(
								"error_code")) {
							circularButton_addor.setClickable(true);
							circularButton_addor.setProgress(-1);
							alerWaitDialog.dismiss();
							showErrorDialog("订单生成失败"
									+ ErrorUtil.getErrorMesfromJson(result));
						} else {
							// Success needs an orderId key. PayActivity receives that id as a
							// string together with 1, and this screen finishes so Back does not
							// return to an order already submitted.
							if (ParseJson.parseJsonDeatil(result).containsKey(
									"orderId")) {
								circularButton_addor.setProgress(100);
								alerWaitDialog.dismiss();
								PayActivity.setIntent(AddOrderActivity.this,
										ParseJson.parseJsonDeatil(result)
												.get("orderId").toString(), 1);
								AddOrderActivity.this.finish();
							}
						}

					}
				});

	}

	/**
	 * Values come from getdata and prices print as doubles. A price of 99 shows as ￥99.0, and a
	 * total of 99.0 plus 0.0 also shows as ￥99.0.
	 */
	private  void setDataInView() {
		tv_addor_title.setText(title);
		tv_addor_itemPrice.setText("￥"+itemPrice);
		// A postage of exactly 0 shows the free-shipping label instead of a price.
		if(postage==0){
			tv_addor_postage.setText("包邮");
		}else{
			tv_addor_postage.setText("￥"+postage);
		}
		tv_totalAmount_addor.setText("￥"+BigDecimal.valueOf(itemPrice).add(BigDecimal.valueOf(postage)));
	}

	
	/**
	 * Entry point for other screens. It packs the item fields under the keys that getdata reads
	 * and starts this activity from the given context.
	 */
	public static void setIntent(Context content, String title, String itemId,
			String headImg, double itemPrice, double postage) {

		intent = new Intent(content, AddOrderActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("itemId", itemId);
		intent.putExtra("headImg", headImg);
		intent.putExtra("itemPrice", itemPrice);
		intent.putExtra("postage", postage);
		content.startActivity(intent);
	}

	/**
	 * Only the positive button finishes the activity, and touches outside the dialog do not
	 * dismiss it.
	 */
	private void showDilog() {
		new IOSAlertDialog(this)
				.builder()
				.setMsg("真的要取消下单么")
				.setTitle("提示")
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AddOrderActivity.this.finish();
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}).setCanceledOnTouchOutside(false).show();
	}

	/**
	 * 下单失败
	 */
	void showErrorDialog(String message) {
		// Confirming opens the order list on top of this screen, which stays open underneath.
		new IOSAlertDialog(this)
				.builder()
				.setMsg(message)
				.setNegativeButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AddOrderActivity.this.startActivity(new Intent(
								AddOrderActivity.this, OrderListActivity.class));

					}
				}).setCanceledOnTouchOutside(false).show();
	}

	/**
	 * Receives the chosen region as an event. The label shows province, city and area separated by
	 * spaces, and the object replaces myAddress for the next submit.
	 */
	public void onEventMainThread(MyAddress myAddress) {
		tv_addor_address.setText(myAddress.getAddressProvince() + " "
				+ myAddress.getAddressCity() + " "
				+ myAddress.getAddressArea());
		this.myAddress = myAddress;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true after the cancel dialog is shown; every other key
		// goes to the default handling.
		boolean isfinish = true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			showDilog();
		}else{
			isfinish = super.onKeyDown(keyCode, event);
		}
		return isfinish;		
	}

}
