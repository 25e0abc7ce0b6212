/*
 * Supplies ListView rows from a list of string-keyed maps, each row showing a title, like count,
 * nickname and image for one item. Callers feed data through addList, which appends, or
 * updateList, which swaps in the caller's list; both then redraw. clearData empties the list
 * without redrawing. getView reuses row views through a tag-held ViewHolder, and tapping a row's
 * layout opens DetailsActivity with the item id, user id and head image URL.
 */
package com.melvozo.miaosi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.BitmapHelp;
import com.melvozo.miaosi.activity.DetailsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Collent_Adapter extends BaseAdapter {

	private LayoutInflater inflater;
	Context context;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Shared image loader from BitmapHelp; getView uses it to load each row's picture by URL into
	 * its ImageView.
	 */
	public BitmapUtils mBitmapUtils;
	/**
	 * Suffix appended to the row picture URL and to the head image URL passed on to
	 * DetailsActivity.
	 */
	private String img = "@1e_800w_600h_1c_0i_1o_90Q_1x.jpg";

	public Collent_Adapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		  mBitmapUtils = BitmapHelp.getDefaultBitmapUtils(context);
	}

	public void addList(List<Map<String, Object>> list) {
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	public void updateList(List<Map<String, Object>> list) {
		// Keeps the caller's list itself, not a copy, so later addList or clearData calls change
		// that same list.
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
		// The click listener below captures this map. Each getView call installs a new listener,
		// so a recycled row always opens the item it now shows.
		final Map<String, Object> map = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_collent_fragment,
					parent, false);
			holder.img_item_collent_fragment = (ImageView) convertView
					.findViewById(R.id.img_item_collent_fragment);

			holder.tex_title_item_collent_fragment = (TextView) convertView
					.findViewById(R.id.tex_title_item_collent_fragment);

			holder.tex_disger_item_collent_fragment = (TextView) convertView
					.findViewById(R.id.tex_disger_item_collent_fragment);

			holder.tex_like_count_item_collent_fragment = (TextView) convertView
					.findViewById(R.id.tex_like_count_item_collent_fragment);

			holder.ll_item_collent_fragment = (LinearLayout) convertView
					.findViewById(R.id.ll_item_collent_fragment);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// These three reads sit outside the try below. If title, likedCount or nickname is
		// missing, toString throws, so every item must carry all three keys.
		holder.tex_title_item_collent_fragment.setText(list.get(position).get(
				"title").toString());
		holder.tex_like_count_item_collent_fragment.setText(list.get(position)
				.get("likedCount").toString());
		holder.tex_disger_item_collent_fragment.setText(list.get(position).get(
				"nickname").toString());
		// A null userHeadImg does not throw here: concatenation turns it into the text "null"
		// followed by the suffix.
		final String headImgUrl = list.get(position).get("userHeadImg")+img ;
		holder.ll_item_collent_fragment.setOnClickListener(new View.OnClickListener()   {
			@Override
			public void onClick(View v) {
				   DetailsActivity.setIntent(context, map.get("itemId").toString(), map.get("uid").toString(),headImgUrl);
			}
		});
		
		// If image is an empty string, the placeholder is set and display is then called with only
		// the suffix. If the key is missing, toString throws and the catch shows the placeholder
		// instead.
		try {
		if(list.get(position).get("image").toString().equals("")){
			holder.img_item_collent_fragment
			.setImageResource(R.drawable.ic_launcher);
		}

		mBitmapUtils.display(holder.img_item_collent_fragment,
				list.get(position).get("image").toString()+ img);
		} catch (Exception e) {
			holder.img_item_collent_fragment.setImageResource(R.drawable.ic_launcher);
		}
		return convertView;
	}

	static class ViewHolder {

		ImageView img_item_collent_fragment;
		TextView tex_title_item_collent_fragment;
		TextView tex_disger_item_collent_fragment;
		TextView tex_like_count_item_collent_fragment;
		LinearLayout ll_item_collent_fragment;
	}

}
