/*
 * Lists saved addresses so the user can edit or delete them. Each row shows the recipient, the
 * phone and the joined address from a row map. Tapping the row opens Add_Address with the row's
 * fields and its id. Tapping delete goes through btClick. btClick sends the row's id to
 * RECEIVEADDRESS_DEL through HttpUtil, refuses when one row or fewer is left, and removes the row
 * locally depending on the response. The static isChecked map is built by init and toggled for
 * each delete attempt that gets past the size check.
 */
package com.melvozo.miaosi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.LogUtil;
import com.google.gson.JsonObject;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.ErrorUtil;
import com.melvozo.miaosi.Utils.HttpUtil;
import com.melvozo.miaosi.Utils.ParseJson;
import com.melvozo.miaosi.activity.Add_Address;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Editor_Address_Adapter extends BaseAdapter {
	/**
	 * Holds the row maps. addList appends to this list, while updateList swaps in the caller's
	 * reference.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Shared across getView calls and reassigned on each one. btClick reads its delete view's id
	 * when it is clicked.
	 */
	ViewHolder holder = null;
	/**
	 * This is static and shared by all instances of this adapter. addList and updateList rebuild
	 * it, all false.
	 */
	public static Map<Integer, Boolean> isChecked;

	public Editor_Address_Adapter(Context context) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The append is followed by rebuilding isChecked over every row, all false, so earlier toggles
	 * are dropped.
	 */
	public void addList(List<Map<String, Object>> list) {
		this.list.addAll(list);
		init();
		this.notifyDataSetChanged();
	}

	/**
	 * btClick objects made before this call still hold the old list until the rows are bound
	 * again.
	 */
	public void updateList(List<Map<String, Object>> list) {
		this.list = list;
		init();
		this.notifyDataSetChanged();
	}

	/**
	 * Empties the list without notifying and leaves isChecked at its old size.
	 */
	public void clearData() {
		list.clear();
	}

	// 初始化isChecked集合
	private void init() {
		isChecked = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			isChecked.put(i, false);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Captured as final so the edit listener reads this row's fields.
		final Map<String, Object> order = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.item_editor_address_adapter, parent, false);
			holder.tv_addressee = (TextView) convertView
					.findViewById(R.id.tv_addressee);
			holder.tv_addressee_tel = (TextView) convertView
					.findViewById(R.id.tv_addressee_tel);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.delete = (TextView) convertView.findViewById(R.id.delete);
			holder.ll_address = (LinearLayout) convertView
					.findViewById(R.id.ll_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_addressee.setText("收件人：" + order.get("name").toString());
		holder.tv_addressee_tel.setText(order.get("mobile").toString());
		holder.tv_address.setText("收件地址:" + order.get("province").toString()
				+ order.get("city").toString() + order.get("area").toString()
				+ order.get("detail").toString());
		// Passes name, id, mobile, province, city, area and detail in that order. A missing key
		// throws inside the click.
		holder.ll_address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Add_Address.setIntent(context, order.get("name").toString(),
						order.get("id").toString(), order.get("mobile")
								.toString(), order.get("province").toString(),
						order.get("city").toString(), order.get("area")
								.toString(), order.get("detail").toString());
			}
		});
		// A new listener is made on every bind with the current position and list reference, so a
		// recycled row always deletes the row it now shows.
		holder.delete.setOnClickListener(new btClick(position, list));
		return convertView;
	}

	static class ViewHolder {
		TextView tv_addressee; // 收件人
		TextView tv_addressee_tel; // 手机号
		TextView tv_address; // 地址
		TextView delete; // 删除
		LinearLayout ll_address; // ll_address
	}

	// 删除地址
	class btClick implements OnClickListener {
		private int position;
		private List<Map<String, Object>> list;

		public btClick(int pos, List<Map<String, Object>> list) {
			position = pos;
			this.list = list;
		}

		public void onClick(View v) {
			int vid = v.getId();
			// Every delete view is inflated from the same layout and so shares R.id.delete, which
			// means this check passes for whichever row was clicked.
			if (vid == holder.delete.getId()) {
				LogUtil.log.e("==========", "为什么点两次");
				final JsonObject json = new JsonObject();
				// The server identifies the address by the row's id value, sent as the address_id
				// property.
				json.addProperty("address_id", list.get(position).get("id")
						.toString());
				LogUtil.log.e("==========", String.valueOf(list.size()));
				// With one row or fewer, only a toast is shown: no request is sent and isChecked
				// is not toggled.
				if (list.size() <= 1) {
					Toast.makeText(context, "亲！还剩最后一个了", Toast.LENGTH_LONG).show();
				} else {
					try {
						HttpUtil.loadData(AppConstant.RECEIVEADDRESS_DEL,
								json.toString(), null, null,
								new HttpUtil.CallbackResponse() {
									@Override
									public void getjsonString(String jsonString) {
										// The row is removed locally only when a response came and
										// has no error_code. Otherwise the failure is shown and the
										// row stays.
										if (jsonString == null) {
											Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show();
										} else if (ParseJson.parseJsonDeatil(
												jsonString).containsKey(
												"error_code")) {
											ErrorUtil.tostError(jsonString);
										}else{
											// Removal shifts later rows down by one. For example,
											// deleting index 1 of [A,B,C] leaves [A,C], and the
											// redraw binds C at index 1 with a new btClick(1).
											list.remove(position);
											notifyDataSetChanged();
										}
									}
								});
					} catch (Exception e) {
						// Covers only an exception thrown while loadData is being called. Failures
						// reported through the callback are handled above.
						Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show();
					}
					// Runs once loadData returns or its exception is caught, whatever the
					// response, and flips this position's flag.
					if (!isChecked.get(position)) {
						isChecked.put(position, true);
					}
					// 选择状态->非选状态
					else if (isChecked.get(position)) {
						isChecked.put(position, false);
					}			
				}
			}
		}
	}

}
