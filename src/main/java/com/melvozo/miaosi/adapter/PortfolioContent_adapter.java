/*
 * Shows Goods items as rows with an image, title, stock label and material, and reuses row views
 * through a holder kept in the view tag. Each bind loads the image through the ImageLoader
 * singleton with the application-wide options. It clears all three text views before filling them,
 * so recycled rows never keep old text. Tapping the image opens the details screen for that item.
 * The list given to the constructor or to updateList is kept by reference, and addList appends
 * into it.
 */
package com.melvozo.miaosi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.Utils.AppConstant;
import com.melvozo.miaosi.activity.DetailsActivity;
import com.melvozo.miaosi.bean.Goods;

import java.util.ArrayList;
import java.util.List;

public class PortfolioContent_adapter extends BaseAdapter {
	private List<Goods> list = new ArrayList<Goods>();
	private LayoutInflater inflater;
	Context context;

	public PortfolioContent_adapter(Context context, List<Goods> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Goods goods = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_portolio_lv, parent, false);
			holder.imv_item_portolio = (ImageView) convertView
					.findViewById(R.id.imv_item_portolio);
			holder.tv_item_portolio_title = (TextView) convertView
					.findViewById(R.id.tv_item_portolio_title);
			holder.tv_item_portolio_availableNum = (TextView) convertView
					.findViewById(R.id.tv_item_portolio_availableNum);
			holder.tv_item_portolio_material = (TextView) convertView
					.findViewById(R.id.tv_item_portolio_material);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The URL is headImg plus the AppConstant.IMG_jpg suffix. This call is outside the try
		// block, so a null headImg throws out of getView.
		ImageLoader.getInstance().displayImage(
				goods.getHeadImg().toString() + AppConstant.IMG_jpg,
				holder.imv_item_portolio, MuseApplication.getOptions());
		// A null title or material throws here and is swallowed, so the setText calls after it in
		// the block are skipped and those fields stay empty for this row.
		holder.tv_item_portolio_title.setText("");
		holder.tv_item_portolio_availableNum.setText("");
		holder.tv_item_portolio_material.setText("");
		try {
			holder.tv_item_portolio_title.setText(goods.getTitle().toString());
			// Any count above zero shows the in-stock label; 0 or a negative count shows the
			// sold-out label.
			if (goods.getAvailableNum() > 0) {
				holder.tv_item_portolio_availableNum.setText("现货");
			} else {
				holder.tv_item_portolio_availableNum.setText("售罄");
			}
			holder.tv_item_portolio_material.setText(goods.getMaterial()
					.toString());
		} catch (Exception e) {
		}
		holder.imv_item_portolio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// itemId and uid are converted with + "", so an itemId of 12 is passed as "12";
				// the user head image is passed as it is.
				DetailsActivity.setIntent(context, goods.getItemId() + "", goods.getUid() + "",goods.getUserHeadImg());
			}
		});
		return convertView;
	}

	/**
	 * Appends into whichever list the adapter holds now, which may be the caller's list from the
	 * constructor or updateList.
	 */
	public void addList(List<Goods> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public void updateList(List<Goods> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView tv_item_portolio_title;
		TextView tv_item_portolio_availableNum;
		TextView tv_item_portolio_material;
		ImageView imv_item_portolio;

	}
}
