/*
 * Shows a list of Content beans as rows, each with an image, an optional caption and a bottom
 * divider. Each getView resets the row to image-only and loads the image through the shared
 * ImageLoader. The caption and divider appear only when the text is non-empty. updateList replaces
 * the held list by reference and redraws.
 */
package com.melvozo.miaosi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.bean.Content;

import java.util.ArrayList;
import java.util.List;

public class DetailContent_adpter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Content> list = new ArrayList<Content>();

	public DetailContent_adpter(Context context,List<Content> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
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

	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Content content = null;
		content = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_details_lv, parent,
					false);
			holder.imv_itemDetails = (ImageView) convertView
					.findViewById(R.id.imv_itemDetails);
			holder.tv_item_detail_imgtext = (TextView) convertView
					.findViewById(R.id.tv_item_detail_imgtext);
			holder.bottom_line_detail = (FrameLayout) convertView
					.findViewById(R.id.bottom_line_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Resetting to the image-only state first means a recycled row never carries a previous
		// item's caption, divider or bitmap.
		holder.imv_itemDetails.setVisibility(View.VISIBLE);
		holder.tv_item_detail_imgtext.setVisibility(View.GONE);
		holder.bottom_line_detail.setVisibility(View.GONE);
		holder.imv_itemDetails.setImageDrawable(null);
		// The image and the caption each have their own try, so a failed image load still lets the
		// caption show, and the reverse. Both catches drop the exception without action.
		try {
			ImageLoader.getInstance().displayImage(content.getImage().toString(),holder.imv_itemDetails,MuseApplication.getOptions());
		} catch (Exception e) {
		}
		try {
			// TextUtils.isEmpty treats null and "" alike, so in both cases the caption and divider
			// stay hidden.
			if(!TextUtils.isEmpty(content.getText())){
				holder.tv_item_detail_imgtext.setVisibility(View.VISIBLE);
				holder.bottom_line_detail.setVisibility(View.VISIBLE);
			    holder.tv_item_detail_imgtext.setText(content.getText().toString());
			}
		} catch (Exception e) {
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView imv_itemDetails;
		TextView tv_item_detail_imgtext;
		FrameLayout bottom_line_detail;
		
	}

	public void updateList(List<Content> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

}
