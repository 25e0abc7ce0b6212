/*
 * Shows designers grouped by the sort letter of their nickname, with a heading on the first row of
 * each letter. The heading test relies on getPositionForSection, which scans the list for the
 * first row with a given letter. This gives one heading per letter only when rows sharing a letter
 * sit together. Tapping a row's designer area opens PortfolioActivity.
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
import com.melvozo.miaosi.widgets.letterIndex.PinyinComparator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 按字母分组的设计师列表，list要先用PinyinComparator排好序；点击打开设计师的作品集
 */
public class SortAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied; changes by the caller show on the next redraw.
	 */
	private List<User> list;

	public SortAdapter(Context context, List<User> list) {
		this.context = context;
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

	/**
	 * 首字母为section的第一行的位置，没有时返回-1
	 */
	public int getPositionForSection(char section) {
		// A linear scan, so each call can cost a full pass over the list, and getView calls it for
		// every row it binds.
		for (int i = 0; i < list.size(); i++) {
			// Compares only the first character of the sort-letter string.
			if (PinyinComparator.getSortLetter(list.get(i).getNickname()).charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final User u = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_sort_designer, parent, false);
			holder.letter = (TextView) convertView.findViewById(R.id.tv_sort_letter);
			holder.designer = convertView.findViewById(R.id.ll_sort_designer);
			holder.headImg = (ImageView) convertView.findViewById(R.id.imv_sort_head);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_sort_nickname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The heading shows on the first row of each letter.
		String letter = PinyinComparator.getSortLetter(u.getNickname());
		// Example: with nicknames sorting to A, A, B, row 1 finds A first at 0 and hides its
		// heading, while row 2 finds B first at 2 and shows it.
		if (position == getPositionForSection(letter.charAt(0))) {
			holder.letter.setText(letter);
			holder.letter.setVisibility(View.VISIBLE);
		} else {
			// Hidden explicitly, because a recycled row may still have its heading showing.
			holder.letter.setVisibility(View.GONE);
		}
		holder.nickname.setText(u.getNickname());
		ImageLoader.getInstance().displayImage(u.getUserHeadImg(),
				holder.headImg, MuseApplication.getOptionsForHead(30));
		// The listener sits on the designer area, not the whole row, so tapping the letter heading
		// does nothing.
		holder.designer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebound on every getView, so a recycled row opens the designer it now shows; the
				// uid becomes a String through concatenation.
				PortfolioActivity.setIntent(context, u.getUid() + "",
						u.getUserHeadImg());
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView letter;
		View designer;
		ImageView headImg;
		TextView nickname;
	}

}
