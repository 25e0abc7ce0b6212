/*
 * Fills a feed of puzzles. Each row shows the designer's nickname, the puzzle title, an avatar and
 * a cover image taken from a row map. Each bind clears the recycled row's texts and images, then
 * fills them inside one try block. Tapping the cover opens PuzzleDetailsActivity with the puzzle's
 * name and id. Tapping the avatar starts CatalogPuzzleActivity with the user_id and user_nick_name
 * extras.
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
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.Utils.BitmapHelp;
import com.melvozo.miaosi.activity.CatalogPuzzleActivity;
import com.melvozo.miaosi.activity.PuzzleDetailsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PuzzLe_Adapter extends BaseAdapter {
	int itemType;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Two loaders: the default one draws the cover, and the head-icon one, from a separate
	 * BitmapHelp helper, draws the avatar.
	 */
	private BitmapUtils mBitmapUtils,mBitmapUtils_head;

	public PuzzLe_Adapter(Context context) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		mBitmapUtils = BitmapHelp.getDefaultBitmapUtils(context);
		mBitmapUtils_head = BitmapHelp.getDefaultHeadIconBitmapUtils(context);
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
	 * Appends to the current list and redraws.
	 */
	public void addList(List<Map<String, Object>> list) {
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * Uses the caller's list reference as it is, with no copy.
	 */
	public void updateList(List<Map<String, Object>> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Empties the list without calling notifyDataSetChanged.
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
			convertView = inflater.inflate(R.layout.item_puzzle, parent, false);
			holder.img_headimg_puzzle_fragment = (ImageView) convertView
					.findViewById(R.id.img_headimg_puzzle_fragment);
			holder.txt_title_puzzle_fragment = (TextView) convertView
					.findViewById(R.id.txt_title_puzzle_fragment);
			holder.txt_desiger_puzzle_fragment = (TextView) convertView
					.findViewById(R.id.txt_desiger_puzzle_fragment);
			holder.img_puzzle_fragment = (ImageView) convertView
					.findViewById(R.id.img_puzzle_fragment);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// A missing key or failed display is swallowed part-way. If user_head_img is missing, the
		// nickname and title update, but both images stay empty.
		holder.txt_desiger_puzzle_fragment.setText("");
		// Clearing everything before the try means a recycled row never keeps the previous
		// puzzle's text or images when this row's keys are missing.
		holder.txt_title_puzzle_fragment.setText("");
		holder.img_headimg_puzzle_fragment.setImageDrawable(null);
		holder.img_puzzle_fragment.setImageDrawable(null);
		try {
			// The label and the nickname are joined by a backspace character ("\b"), not a space.
			holder.txt_desiger_puzzle_fragment.setText("拼图来自："+ "\b"
					+ order.get("user_nick_name").toString());
			// list.get(position) is the same map as order.
			holder.txt_title_puzzle_fragment.setText(list.get(position).get("name")
					.toString());
			mBitmapUtils_head.display(holder.img_headimg_puzzle_fragment,
					order.get("user_head_img").toString());
			// The cover URL is always puzzle_url with AppConstant.IMG_jpg appended as-is.
			mBitmapUtils.display(holder.img_puzzle_fragment,
					order.get("puzzle_url").toString() + AppConstant.IMG_jpg);
		} catch (Exception e) {

		}

		// Opens the puzzle's details with its name, its id and false. A missing key throws only
		// when the cover is tapped.
		holder.img_puzzle_fragment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PuzzleDetailsActivity.setIntent(context, order.get("name")
						.toString(), order.get("id").toString(), false);
			}
		});
		
		// The user_id and nick name are read at click time. A missing key throws then, not while
		// binding.
		holder.img_headimg_puzzle_fragment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, CatalogPuzzleActivity.class);
				intent.putExtra("user_id",order.get("user_id").toString());
				intent.putExtra("user_nick_name",order.get("user_nick_name").toString());
				// Started from the adapter's context.
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView img_headimg_puzzle_fragment; // 头像
		TextView txt_title_puzzle_fragment; // 标题
		TextView txt_desiger_puzzle_fragment; // 设计师名字
		ImageView img_puzzle_fragment; // 拼图

	}

}
