/*
 * Feeds a ListView of works from string-keyed maps. Each row shows the designer's head icon and
 * nickname, a title, a remaining count, a price and a work image. Two BitmapUtils loaders from
 * BitmapHelp are held, one for head icons and one for work images. Tapping the work image opens
 * DetailsActivity with the item and user ids, and tapping the head icon opens PortfolioActivity
 * for that user. addList appends, updateList swaps in the caller's list, and clearData empties the
 * list without redrawing.
 */
package com.melvozo.miaosi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.BitmapHelp;
import com.melvozo.miaosi.activity.DetailsActivity;
import com.melvozo.miaosi.activity.PortfolioActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Home_Adapter extends BaseAdapter {

	private LayoutInflater inflater;
	Context context;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Used only for the designer head icon; work images go through mBitmapUtils.
	 */
	private BitmapUtils mBitmapUtils_head;
	private BitmapUtils mBitmapUtils;

	public Home_Adapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		mBitmapUtils = BitmapHelp.getDefaultBitmapUtils(context);
		mBitmapUtils_head = BitmapHelp.getDefaultHeadIconBitmapUtils(context);
	}

	public void addList(List<Map<String, Object>> list) {
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	public void updateList(List<Map<String, Object>> list) {
		// Holds the caller's list itself, so later addList and clearData calls modify that list.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, Object> map = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.works_item, parent, false);
			holder.userName_textView_image = (ImageView) convertView
					.findViewById(R.id.userName_textView_image);
			holder.userName_textVie = (TextView) convertView
					.findViewById(R.id.userName_textVie);
			holder.Title_textView = (TextView) convertView
					.findViewById(R.id.Title_textView);
			holder.txt_count_item = (TextView) convertView
					.findViewById(R.id.txt_count_item);

			holder.txt_price_item = (TextView) convertView
					.findViewById(R.id.txt_price_item);

			holder.works_image = (ImageView) convertView
					.findViewById(R.id.works_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// One try covers all fields. A missing key stops at that point, and the later fields stay
		// empty instead of keeping the recycled row's values.
		holder.userName_textVie.setText("");
		holder.Title_textView.setText("");
		holder.txt_count_item.setText("");
		holder.txt_price_item.setText("");
		holder.userName_textView_image.setImageDrawable(null);
		holder.works_image.setImageDrawable(null);
		try {

			holder.userName_textVie.setText("设计师：" + "\b"
					+ map.get("nickname").toString());
			holder.Title_textView.setText(list.get(position).get("title").toString());
			// availableNum and price are concatenated, not converted with toString, so a missing
			// value shows as "null" instead of throwing. For example, a price of 99 gives "￥99".
			holder.txt_count_item.setText("剩余" + map.get("availableNum") + "件");
			holder.txt_price_item.setText("￥" + map.get("price"));

			mBitmapUtils_head.display(holder.userName_textView_image,
					map.get("userHeadImg").toString());
			// The work image URL is headImg with AppConstant.IMG_jpg appended, while the head icon
			// uses userHeadImg unchanged.
			mBitmapUtils.display(holder.works_image, map.get("headImg")
					+ AppConstant.IMG_jpg);
		} catch (Exception e) {
		}

		// The listeners sit outside the try and are set again on every bind, so a recycled row
		// opens the item it now shows. If the map lacks itemId or uid, toString throws when the
		// view is tapped, not while binding.
		holder.works_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DetailsActivity.setIntent(context, map.get("itemId").toString(),
						map.get("uid").toString(), "");
			}
		});
		holder.userName_textView_image
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PortfolioActivity.setIntent(context,
								map.get("uid").toString(), "");
					}
				});
		return convertView;
	}

	static class ViewHolder {

		ImageView userName_textView_image;
		TextView userName_textVie;
		TextView Title_textView;
		Button liked_Button;
		Button comment_Button;
		ListView comment_listView;
		TextView txt_count_item;
		TextView txt_price_item;
		ImageView works_image;
	}

}
