/*
 * Lists the resources that make up a puzzle, each with a title and an image. Each row's target is
 * chosen when the row is bound, from is_item: a value of 1 opens DetailsActivity for resource_id,
 * and any other number opens PuzzleWebView with resource_source_url. If showing the image throws,
 * the launcher icon is drawn instead.
 */
package com.melvozo.miaosi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.BitmapHelp;
import com.melvozo.miaosi.activity.DetailsActivity;
import com.melvozo.miaosi.activity.PuzzleWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Puzzle_Detail_Adapter extends BaseAdapter {
	/**
	 * Holds the row maps. addList appends to it, while updateList replaces the reference.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private LayoutInflater inflater;
	private Context context;
	public BitmapUtils mBitmapUtils;

	public Puzzle_Detail_Adapter(Context context) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		mBitmapUtils = BitmapHelp.getDefaultBitmapUtils(context);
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

	public void addList(List<Map<String, Object>> list) {
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	public void updateList(List<Map<String, Object>> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Empties the list without notifying the view.
	 */
	public void clearData() {
		list.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Map<String, Object> order = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.item_puzzle_details_act, parent, false);
			holder.img_desiger_puzzle_dtl = (ImageView) convertView
					.findViewById(R.id.img_desiger_puzzle_dtl);
			holder.rl_puzzle_dtl = (RelativeLayout) convertView
					.findViewById(R.id.rl_puzzle_dtl);
			holder.txt_title_puzzle_dtl = (TextView) convertView
					.findViewById(R.id.txt_title_puzzle_dtl);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// A missing resource_title throws NullPointerException out of getView.
		holder.txt_title_puzzle_dtl.setText(list.get(position)
				.get("resource_title").toString());
		// Parsed once per bind, so a value that is not a number throws NumberFormatException while
		// drawing, not on click. For example, "1" gives the details screen and "0" gives the web
		// view.
		final int is_item=Integer.parseInt(list.get(position).get("is_item").toString());
		holder.rl_puzzle_dtl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(is_item==1){
					// Passes two empty strings as the last two arguments.
					DetailsActivity.setIntent(context,order.get("resource_id").toString(),"","");
				}else{
				Intent intent=new Intent(context,PuzzleWebView.class);
				intent.putExtra("resource_source_url",order.get("resource_source_url").toString());
				context.startActivity(intent);
				}
			}
		});
		// An exception here, such as a missing resource_img_url, falls back to the launcher icon.
		// This also replaces any image left on a recycled row.
		try {
			mBitmapUtils.display(holder.img_desiger_puzzle_dtl, list.get(position).get("resource_img_url").toString());
		} catch (Exception e) {
			holder.img_desiger_puzzle_dtl.setImageResource(R.drawable.ic_launcher);
		}
		return convertView;
	}

	static class ViewHolder {
		RelativeLayout rl_puzzle_dtl;
		ImageView img_desiger_puzzle_dtl;
		TextView txt_title_puzzle_dtl;

	}
}
