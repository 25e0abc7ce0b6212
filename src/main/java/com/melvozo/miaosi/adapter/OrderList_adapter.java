/*
 * Binds order records, each a map keyed by strings, to list rows and reuses row views through a
 * holder kept in the view tag. getView reads ctime, status, orderId, title, totalAmount, itemNum
 * and headImg from the row's map and formats them into the row's text and image views. It also
 * sets two click targets that both use the row's orderId: the row body opens the order detail
 * screen and the pay button opens the payment screen. addList and updateList refresh the view
 * after changing the data, while clearData only empties it.
 */
package com.melvozo.miaosi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.BitmapHelp;
import com.melvozo.miaosi.Utils.DateUtils;
import com.melvozo.miaosi.Utils.viewUtil.StatusUtils;
import com.melvozo.miaosi.activity.OrderDetailAcitvity;
import com.melvozo.miaosi.activity.PayActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderList_adapter extends BaseAdapter {
	/**
	 * Starts as a list owned by the adapter, but updateList swaps in the caller's list by
	 * reference, so later addList calls append into that caller-owned list.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private LayoutInflater inflater;
	Context context;
	public BitmapUtils mBitmapUtils;

	public OrderList_adapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		mBitmapUtils = BitmapHelp.getDefaultBitmapUtils(context);
	}

	public void addList(List<Map<String, Object>> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Does not call notifyDataSetChanged; the view only learns of the change on the next addList
	 * or updateList.
	 */
	public void clearData() {
		list.clear();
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
		// The row position is the id, so ids are not stable across addList or updateList.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Map<String, Object> map = list.get(position);
		// A new row is inflated and its child views are looked up only when no recycled view is
		// given; a recycled view reuses the holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_indent_fragment, parent, false);
			holder.tex_order_date_item_indent_fragment = (TextView) convertView
					.findViewById(R.id.tex_order_date_item_indent_fragment);
			holder.tex_type_item_indent_fragment = (TextView) convertView
					.findViewById(R.id.tex_type_item_indent_fragment);
			holder.img_item_indent_fragment = (ImageView) convertView
					.findViewById(R.id.img_item_indent_fragment);
			holder.tex_title_item_indent_fragment = (TextView) convertView
					.findViewById(R.id.tex_title_item_indent_fragment);
			holder.tex_price_item_indent_fragment = (TextView) convertView
					.findViewById(R.id.tex_price_item_indent_fragment);
			holder.tex_count_item_indent_fragment = (TextView) convertView
					.findViewById(R.id.tex_count_item_indent_fragment);
			holder.btn_pay_item_indent_fragment = (Button) convertView
					.findViewById(R.id.btn_pay_item_indent_fragment);
			holder.ll_OrderDetail_indent_activity = (LinearLayout) convertView
					.findViewById(R.id.ll_OrderDetail_indent_activity);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may still show the pay button from an earlier unpaid order, so it is
		// hidden first and shown again below only when status is 0.
		holder.btn_pay_item_indent_fragment.setVisibility(View.GONE);
		// Each value is parsed from its toString, so a missing key throws NullPointerException and
		// non-integer text throws NumberFormatException. ctime is then turned back into a string
		// for DateUtils.
		int ctime = Integer.parseInt(map.get("ctime").toString());
		int status = Integer.parseInt(map.get("status").toString());
		final String orderId = map.get("orderId").toString();
		holder.tex_order_date_item_indent_fragment.setText(context
				.getResources().getString(R.string.ctime)
				+ "："
				+ DateUtils.getStrTime(ctime + ""));
		holder.tex_type_item_indent_fragment.setText(StatusUtils
				.getOrderStatus(status));
		holder.tex_title_item_indent_fragment.setText(map.get("title")
				.toString());
		holder.tex_price_item_indent_fragment.setText("总价："
				+ map.get("totalAmount").toString());
		holder.tex_count_item_indent_fragment.setText("数量："
				+ map.get("itemNum").toString());
		// An empty headImg shows the launcher icon; otherwise the AppConstant.IMG_jpg suffix is
		// appended to form the URL that BitmapUtils loads.
		String headImg = list.get(position).get("headImg").toString();
		if (headImg.equals("")) {
			holder.img_item_indent_fragment
					.setImageResource(R.drawable.ic_launcher);
		} else {
			mBitmapUtils.display(holder.img_item_indent_fragment, headImg
					+ AppConstant.IMG_jpg);
		}
		// The listener is replaced on every bind and captures this row's orderId, so a recycled
		// row opens the order it now shows.
		holder.ll_OrderDetail_indent_activity
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						OrderDetailAcitvity.setIntent(context, orderId);
					}
				});
		if (status == 0) {
			holder.btn_pay_item_indent_fragment.setVisibility(View.VISIBLE);
		}
		// The listener is set whatever the status. A GONE button cannot be tapped, so in practice
		// only status 0 rows reach PayActivity, which gets the order id and a fixed 0.
		holder.btn_pay_item_indent_fragment
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						PayActivity.setIntent(context, orderId, 0);
					}
				});
		return convertView;
	}

	public void updateList(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		LinearLayout ll_OrderDetail_indent_activity;
		TextView tex_order_date_item_indent_fragment;
		TextView tex_type_item_indent_fragment;
		TextView tex_title_item_indent_fragment;
		TextView tex_price_item_indent_fragment;
		TextView tex_count_item_indent_fragment;
		ImageView img_item_indent_fragment;
		Button btn_pay_item_indent_fragment;
	}
}
