/*
 * Shows a list of saved addresses, each with a radio button, so the user can pick one and confirm
 * it with a button owned by the calling screen. Each row's data is a map read by the keys name,
 * mobile, province, city and area, with detail. A click on a radio clears the instance map states,
 * marks that row's position and redraws the list. While drawing, the row whose state is true takes
 * over the outside button's listener. Pressing that button posts an Address_event built from that
 * row on the default EventBus and finishes the activity. The static isChecked map is toggled on
 * every radio click, but getView never reads it.
 */
package com.melvozo.miaosi.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.BitmapHelp;
import com.melvozo.miaosi.eventbean.Address_event;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Consignee_Address_Adapter extends BaseAdapter {
	/**
	 * Holds the row maps. addList appends to this same list, while updateList replaces the
	 * reference.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Shared by all getView calls and overwritten on each one, so after a call it points at the
	 * holder of the row bound last.
	 */
	ViewHolder holder = null;
	/**
	 * This is static, so every instance shares it. addList and updateList rebuild it, with one
	 * false entry per row index.
	 */
	public static Map<Integer, Boolean> isChecked;
	public BitmapUtils mBitmapUtils;
	/**
	 * The caller's confirm button. getView replaces its click listener whenever it draws a checked
	 * row.
	 */
	private Button btn;
	private Activity act;
	/**
	 * Keeps the last event built by a confirm click. It is written just before the post.
	 */
	private Address_event add_address;

	public Consignee_Address_Adapter(Context context, Button btn,
			Activity act) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.mBitmapUtils = BitmapHelp.getDefaultBitmapUtils(context);
		this.btn = btn;
		this.act = act;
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
	 * isChecked is rebuilt over the whole list after the append, so earlier toggles are lost. For
	 * example, 3 rows plus 2 new ones give 5 entries, all false.
	 */
	public void addList(List<Map<String, Object>> list) {
		this.list.addAll(list);
		init();
		this.notifyDataSetChanged();
	}

	/**
	 * This swaps in the caller's list reference without copying it, resets isChecked like addList
	 * and leaves states untouched.
	 */
	public void updateList(List<Map<String, Object>> list) {
		this.list = list;
		init();
		this.notifyDataSetChanged();
	}

	/**
	 * Empties the list without calling notifyDataSetChanged, and leaves isChecked and states as
	 * they are.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final, so the radio and button listeners below capture this row's map.
		final Map<String, Object> order = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.item_consignee_address_adapter, parent, false);
			holder.tv_addressee = (TextView) convertView
					.findViewById(R.id.tv_addressee);
			holder.tv_addressee_tel = (TextView) convertView
					.findViewById(R.id.tv_addressee_tel);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.rl_address = (RelativeLayout) convertView
					.findViewById(R.id.rl_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each key is read with toString, so a missing key throws NullPointerException here.
		holder.tv_addressee.setText("收件人：" + order.get("name").toString());
		holder.tv_addressee_tel.setText(order.get("mobile").toString());
		holder.tv_address.setText("收件地址:" + order.get("province").toString()
				+ order.get("city").toString()
				+ order.get("area").toString()
				+ order.get("detail").toString());
		// The radio is looked up on every bind instead of being cached in the holder.
		final RadioButton radio = (RadioButton) convertView.findViewById(R.id.tv);
		radio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// 非选状态->选择状态
				if (!isChecked.get(position)) {
					isChecked.put(position, true);
				}
				// 选择状态->非选状态
				else if (isChecked.get(position)) {
					isChecked.put(position, false);
				}
				// Every entry is reset first, so at most one position stays true. For example,
				// with row 0 checked, a click on row 2 leaves {0:false, 1:false, 2:true}, and the
				// redraw then unchecks row 0's radio.
				for (String key : states.keySet()) {
					states.put(key, false);
				}
				// A click only ever checks a RadioButton and never unchecks it, so this stores
				// true for the clicked row.
				states.put(String.valueOf(position), radio.isChecked());
				notifyDataSetChanged();
			}
		});
		// A position with no entry is written as false, so states gains a key for each row that is
		// drawn.
		boolean res = false;
		if (states.get(String.valueOf(position)) == null
				|| !states.get(String.valueOf(position))) {
			res = false;
			states.put(String.valueOf(position), false);
		} else
			res = true;
		radio.setChecked(res);
		// The button takes the listener of the row whose radio is drawn checked, so it posts the
		// address the user sees selected. Other rows leave it as it was.
		if(res){
			btn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v){
					// The six address fields go in that order, followed by false.
					add_address=new Address_event(order.get("name").toString(),order.get("mobile").toString(),order.get("province").toString(),order.get("city").toString(),order.get("area").toString(),order.get("detail").toString(),false);
					EventBus.getDefault().post(add_address);
					// Closes the hosting activity right after the post.
					act.finish();
				}
			});
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_addressee; // 收件人
		TextView tv_addressee_tel; // 手机号
		TextView tv_address; // 地址
		RelativeLayout rl_address; // RelativeLayout
	}

	/**
	 * Keys are positions written as strings, not row identities, so a checked index stays checked
	 * even if different data moves into that index.
	 */
	HashMap<String, Boolean> states = new HashMap<String, Boolean>();
}
