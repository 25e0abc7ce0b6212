/*
 * Lists entries from string-keyed maps, each row showing a title, designer nickname, order id,
 * request time and status label. getView parses status as an integer twice: once to decide whether
 * the order line is visible, and once to pick the label from getStatus. ctime is formatted through
 * DateUtils.getStrTime before display. Data arrives through addList, which appends, or updateList,
 * which swaps in the caller's list. clearData empties the list without redrawing.
 */
package com.melvozo.miaosi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.BitmapHelp;
import com.melvozo.miaosi.Utils.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Need_Adapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	public BitmapUtils mBitmapUtils;

	public Need_Adapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		mBitmapUtils = BitmapHelp.getDefaultBitmapUtils(context);
	}

	public void addList(List<Map<String, Object>> list) {
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	public void updateList(List<Map<String, Object>> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		final Map<String, Object> map = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_need_fragment, parent,
					false);

			holder.tex_title_need_fragment = (TextView) convertView
					.findViewById(R.id.tex_title_need_fragment);
			holder.tex_designer_need_fragment = (TextView) convertView
					.findViewById(R.id.tex_designer_need_fragment);
			holder.tex_order_need_fragment = (TextView) convertView
					.findViewById(R.id.tex_order_need_fragment);

			holder.tex_time_need_fragment = (TextView) convertView
					.findViewById(R.id.tex_time_need_fragment);
			holder.tex_stauts_need_fragment = (TextView) convertView
					.findViewById(R.id.tex_stauts_need_fragment);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Nothing below is in a try. If title, sellerNickname, status, orderId or ctime is
		// missing, or status is not an integer string, getView throws.
		holder.tex_order_need_fragment.setVisibility(View.GONE);
		holder.tex_title_need_fragment.setText(map.get("title").toString());
		holder.tex_designer_need_fragment.setText("设计师：" + map.get("sellerNickname").toString());

		// the order number is only shown once the request is accepted
		if (Integer.parseInt(list.get(position).get("status").toString()) == 1) {
			holder.tex_order_need_fragment.setVisibility(View.VISIBLE);
		}
		// The order text is set on every row whatever the status. Only the GONE reset at the top
		// and the status check above decide whether it is seen.
		holder.tex_order_need_fragment.setText("订单号：" + map.get("orderId").toString());

		holder.tex_time_need_fragment.setText("申请时间："
				+ DateUtils.getStrTime(map.get("ctime").toString()));
		holder.tex_stauts_need_fragment.setText(getStatus(Integer
				.parseInt(map.get("status").toString())));
		return convertView;
	}

	/**
	 * Maps 0, 1 and 2 to fixed labels, and any other value returns null, which setText shows as an
	 * empty label. For example, a status string "1" parses to 1, which also reveals the order line
	 * in getView.
	 */
	private String getStatus(int status) {
		String mString = null;
		switch (status) {
		case 0:
			mString = "等待设计师接单";
			break;
		case 1:
			mString = "申请已接受";
			break;
		case 2:
			mString = "申请已取消";
			break;
		default:
			break;
		}
		return mString;
	}

	static class ViewHolder {
		TextView tex_title_need_fragment;
		TextView tex_designer_need_fragment;
		TextView tex_order_need_fragment;
		TextView tex_time_need_fragment;
		TextView tex_stauts_need_fragment;

	}

}
