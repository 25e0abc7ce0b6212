/*
 * Collects a receiver's name, phone, region and street address and sends them to the server,
 * either as a new address or as an edit of an existing one. setIntent puts the values in the
 * static intent and starts the screen. A non-empty id there turns on edit mode, in which findView
 * fills the form and seeds myAddress. The region comes from AddressChoseActivity through
 * onEventMainThread. Saving from the title bar sends is_default 0 and the button sends 1; address
 * validates the form and posts JSON to the add or update endpoint, and a reply with an id
 * broadcasts an Address_event and finishes the screen.
 */
package com.melvozo.miaosi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.HttpUtil;
import com.melvozo.miaosi.Utils.MyTextUitls;
import com.melvozo.miaosi.Utils.ParseJson;
import com.melvozo.miaosi.address.AddressChoseActivity;
import com.melvozo.miaosi.eventbean.Address_event;
import com.melvozo.miaosi.eventbean.MyAddress;
import com.melvozo.miaosi.widgets.WinToast;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加收货地址
 */
public class Add_Address extends BaseActivity implements View.OnClickListener {
	/**
	 * Shared with setIntent. onCreate, findView, checkAddress and onStop read or clear this static
	 * intent, not getIntent().
	 */
	static Intent intent;
	private EditText edt_addressee, edt_addressee_tel, edt_detail_address;
	private TextView tv_area, tv_end;
	private Button btn_add_address;
	/**
	 * Set only from the static intent. Empty or null means add mode.
	 */
	private String addressId;
	private String url;
	/**
	 * The region sent on save. It starts empty, is seeded from the extras when editing, and is
	 * replaced by each picked region.
	 */
	private MyAddress myAddress = new MyAddress();
	private Map<String, Object> map = new HashMap<String,Object>();
	private Address_event address_event;

	@Override
	protected void getdata() {

	}

	@Override
	protected void onCreate() {
		notUseLoading();
		setTittleText("收货地址");
		setContentLayout(R.layout.add_address_act);
		try {
			// The static intent is null if this screen was never started through setIntent in this
			// process. The resulting exception is caught and leaves addressId null, so the form
			// opens in add mode.
			addressId = intent.getStringExtra("id");
		} catch (Exception e) {
		}
		findView();

	}

	public static void setIntent(Context context, String name, String id, String mobile, String province, String city,
			String area, String detail) {
		intent = new Intent(context, Add_Address.class);
		intent.putExtra("name", name);
		intent.putExtra("id", id);
		intent.putExtra("mobile", mobile);
		intent.putExtra("province", province);
		intent.putExtra("city", city);
		intent.putExtra("area", area);
		intent.putExtra("detail", detail);
		context.startActivity(intent);
	}

	private void findView() {

		edt_addressee = (EditText) findViewById(R.id.edt_addressee);
		edt_addressee_tel = (EditText) findViewById(R.id.edt_addressee_tel);
		tv_area = (TextView) findViewById(R.id.tv_area);
		edt_detail_address = (EditText) findViewById(R.id.edt_detail_address);
		btn_add_address = (Button) findViewById(R.id.btn_add_address);
		// The title bar's editor view is turned into a save action.
		tv_end = titlebar.editor();
		tv_end.setVisibility(View.VISIBLE);
		tv_end.setText("保存");
		tv_end.setTextColor(Color.WHITE);
		// Edit mode only. The region is shown joined without spaces, unlike the space-separated
		// text set by onEventMainThread.
		if (!TextUtils.isEmpty(addressId)) {
			edt_addressee.setText(intent.getStringExtra("name"));
			edt_detail_address.setText(intent.getStringExtra("detail"));
			tv_area.setText(intent.getStringExtra("province") + intent.getStringExtra("city")
					+ intent.getStringExtra("area"));
			myAddress = new MyAddress(intent.getStringExtra("province"), intent.getStringExtra("city"),
					intent.getStringExtra("area"));
			edt_addressee_tel.setText(intent.getStringExtra("mobile"));
		}

		btn_add_address.setOnClickListener(this);
		tv_area.setOnClickListener(this);

		tv_end.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				address(0);
			}
		});

	}

	/**
	 * EventBus delivers the region picked in AddressChoseActivity on the main thread. It replaces
	 * the region that adding or editing sends to the server.
	 */
	public void onEventMainThread(MyAddress address) {
		tv_area.setText(address.getAddressProvince() + " " + address.getAddressCity() + " " + address.getAddressArea());
		myAddress = address;
	}

	/**
	 * @describe 检查登录信息
	 */
	private boolean checkLogin() {
		if (!MuseApplication.isLogin()) {
			WinToast.toast(getApplicationContext(), "请先登录");
			startActivity(new Intent(this, LoginActivity.class));
			return false;
		}
		return true;
	}

	/**
	 * @describe 检查地址信息
	 */
	private boolean checkAddress() {
		List<String> listAdress = new ArrayList<String>();
		// In edit mode the stored region from the extras is checked, not myAddress, so picking a
		// new region does not change the outcome of this check.
		if (TextUtils.isEmpty(addressId)) {
			listAdress.add(myAddress.getAddressProvince());
			listAdress.add(myAddress.getAddressCity());
			listAdress.add(myAddress.getAddressArea());
		} else {
			listAdress.add(intent.getStringExtra("province"));
			listAdress.add(intent.getStringExtra("city"));
			listAdress.add(intent.getStringExtra("area"));
		}
		if (MyTextUitls.isnullAllString(listAdress)) {
			WinToast.toast(getApplicationContext(), "请先完善地址-省市区");
			return false;
		}
		return true;
	}

	/**
	 * @describe 检查其他信息
	 */
	private boolean checkInputMessage() {
		List<String> listother = new ArrayList<String>();
		listother.add(edt_addressee.getText().toString());
		listother.add(edt_addressee_tel.getText().toString());
		listother.add(edt_detail_address.getText().toString());
		if (MyTextUitls.isnullAllString(listother)) {
			WinToast.toast(getApplicationContext(), "请先完善其他信息");
			return false;
		}
		return true;
	}

	private void address(int is_default) {
		// Every check runs and shows its own toast; the request is sent only when all of them and
		// the 11-character phone test below pass.
		boolean passed = checkLogin() & checkAddress() & checkInputMessage();
		// The length test is separate from passed. A 7-character phone shows only this toast and
		// sends nothing. With 11 characters, the request still goes out only if passed is true.
		if (edt_addressee_tel.getText().toString().length() != 11) {
			WinToast.toast(getApplicationContext(), "手机号码需要是11位");
		} else if (passed) {
			JsonObject json = new JsonObject();
			json.addProperty("name", edt_addressee.getText().toString());
			json.addProperty("mobile", edt_addressee_tel.getText().toString());
			json.addProperty("detail", edt_detail_address.getText().toString());
			json.addProperty("is_default", is_default);
			// With no id, the add endpoint gets the picked region. With an id, the update endpoint
			// gets address_id plus the address's own region, or the one picked since.
			if (TextUtils.isEmpty(addressId)) {
				url = AppConstant.RECEIVEADDRESS_ADD;
				json.addProperty("province", myAddress.getAddressProvince());
				json.addProperty("city", myAddress.getAddressCity());
				json.addProperty("area", myAddress.getAddressArea());
			} else {
				url = AppConstant.RECEIVEADDRESS_UPDATE;
				json.addProperty("address_id", addressId);
				json.addProperty("province", myAddress.getAddressProvince());
				json.addProperty("city", myAddress.getAddressCity());
				json.addProperty("area", myAddress.getAddressArea());
			}

			// No uid or token is passed here. The reply string is parsed into a key map below.
			HttpUtil.loadData(url, json.toString(), null, null, new HttpUtil.CallbackResponse() {

				@Override
				public void getjsonString(String jsonString) {
					// error_code takes precedence and keeps the form open. A reply with neither
					// error_code nor id does nothing at all. Only a reply with id broadcasts the
					// address, clears the form and closes the screen.
					if (ParseJson.parseJsonDeatil(jsonString).containsKey("error_code")) {
						Toast.makeText(Add_Address.this, "添加失败", Toast.LENGTH_LONG).show();
					} else if (ParseJson.parseJsonDeatil(jsonString).containsKey("id")) {
						Toast.makeText(Add_Address.this, "添加成功", Toast.LENGTH_LONG).show();
						sendMessage(jsonString);
						setEmpty();
						finish();
					}

				}
			});
		}

	}
		/**
		 * Builds the broadcast from the server's reply, not from the form. toString is called on
		 * each of the six values, so the reply is expected to carry name, mobile, province, city,
		 * area and detail.
		 */
		private void sendMessage(String jsonString){
			map=ParseJson.parseJsonDeatil(jsonString);
			address_event=new Address_event(map.get("name").toString(), 
					map.get("mobile").toString(), 
					map.get("province").toString(), 
					map.get("city").toString(),
					map.get("area").toString(),
					map.get("detail").toString(),true);
			EventBus.getDefault().post(address_event);
			}
		

	/**
	 * Clears the visible fields only. myAddress keeps its region.
	 */
	public void setEmpty() {
		edt_addressee.setText("");
		edt_detail_address.setText("");
		tv_area.setText("");
		edt_addressee_tel.setText("");
	}

	/**
	 * Handles the region text and the bottom button. The title-bar save has its own listener set
	 * in findView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_area:
			// The picked region comes back through onEventMainThread, not as an activity result.
			Intent gps = new Intent(this, AddressChoseActivity.class);
			startActivity(gps);
			break;
		case R.id.btn_add_address:
			// The bottom button sends is_default 1, while the title-bar save sends 0.
			address(1);
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removes the edit extras from the shared static intent once this screen closes, so a later
		// launch reading it does not reopen in edit mode with these values. The region picker only
		// stops this screen, and checkAddress still reads them after it.
		if (isFinishing() && !TextUtils.isEmpty(addressId)) {
			intent.removeExtra("id");
			intent.removeExtra("name");
			intent.removeExtra("mobile");
			intent.removeExtra("province");
			intent.removeExtra("city");
			intent.removeExtra("area");
			intent.removeExtra("detail");
		}
	}
}
