/*
 * Backs a grid whose rows are string-keyed maps added page by page. Each cell shows the row's
 * title, a ￥-prefixed price and an image loaded from headImg, and a tap opens the details screen
 * for that row. Cells are recycled: a ViewHolder kept as the view's tag means findViewById runs
 * only when a new cell is inflated.
 */
package com.melvozo.miaosi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.activity.DetailsActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 分类下的作品网格，每格读取headImg、title、price，点击用itemId和uid打开作品详情
 */
public class Sort_Adapter extends BaseAdapter {

	private Context context;
	/**
	 * Owned by the adapter: addList copies the given rows into this list, so later changes to the
	 * caller's list do not show up here.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	public Sort_Adapter(Context context) {
		this.context = context;
	}

	/**
	 * Appends rather than replaces, so paging can keep calling it. Call clearData first to start
	 * over from an empty grid.
	 */
	public void addList(List<Map<String, Object>> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public void clearData() {
		list.clear();
		notifyDataSetChanged();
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
		ViewHolder holder;
		// Final so the click listener below captures this position's row, not whatever the
		// recycled cell showed before.
		final Map<String, Object> map = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_sort_grid, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.imv_sort_grid);
			holder.title = (TextView) convertView.findViewById(R.id.tv_sort_grid_title);
			holder.price = (TextView) convertView.findViewById(R.id.tv_sort_grid_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Object title = map.get("title");
		// A missing title shows as empty text, and toString is never called on null.
		holder.title.setText(title == null ? "" : title.toString());
		holder.price.setText("￥" + map.get("price"));
		// The image URL is headImg with AppConstant.IMG_jpg appended, loaded with the
		// application's shared display options.
		ImageLoader.getInstance().displayImage(map.get("headImg") + AppConstant.IMG_jpg,
				holder.image, MuseApplication.getOptions());
		// Clicking requires itemId and uid in the map.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is set again on every getView call because a recycled cell may now
				// show a different row.
				DetailsActivity.setIntent(context, map.get("itemId").toString(),
						map.get("uid").toString(), "");
			}
		});
		return convertView;
	}

	/**
	 * Holds the three child views found once per inflated cell, and is stored as the cell's tag
	 * for reuse.
	 */
	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView price;
	}

}
