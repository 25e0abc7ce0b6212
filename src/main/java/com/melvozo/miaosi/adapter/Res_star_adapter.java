/*
 * Binds a list of User objects to rows showing a head image and nickname, reusing row views
 * through a ViewHolder. updateList swaps in a new list and redraws. Each bind sets a click
 * listener that opens PortfolioActivity for that row's designer.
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
import com.melvozo.miaosi.activity.PortfolioActivity;
import com.melvozo.miaosi.bean.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 明星设计师列表：头像和昵称，点击打开设计师的作品集
 */
public class Res_star_adapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty, so getCount is 0 before the first updateList.
	 */
	private List<User> list = new ArrayList<User>();

	public Res_star_adapter(Context context) {
		this.context = context;
	}

	public void updateList(List<User> list) {
		// The caller's list is kept by reference, so later changes to it show on the next redraw.
		// Passing null would make getCount throw.
		this.list = list;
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
		// Row ids are positions, so they do not stay stable across updates.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// final so the click listener below captures this row's user.
		final User u = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_res_star, parent, false);
			holder.headImg = (ImageView) convertView
					.findViewById(R.id.imv_res_star_head);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.tv_res_star_nickname);
			// Views are looked up once per inflated row and cached in the tag.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nickname.setText(u.getNickname());
		// Rounded by 30 px; empty URLs and failed loads show the default head image.
		ImageLoader.getInstance().displayImage(u.getUserHeadImg(),
				holder.headImg, MuseApplication.getOptionsForHead(30));
		// Set on every bind, because a recycled row still carries the previous designer.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The uid becomes a String through concatenation with "".
				PortfolioActivity.setIntent(context, u.getUid() + "",
						u.getUserHeadImg());
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView headImg;
		TextView nickname;
	}

}
