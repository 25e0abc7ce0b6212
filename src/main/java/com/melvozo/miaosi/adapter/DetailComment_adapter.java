/*
 * Renders a list of Comment beans as rows showing the author's nickname, an optional reply target,
 * the comment text and a head icon. The uid passed to the constructor marks one user: a nickname
 * or reply-target nickname that belongs to that uid is drawn in muse_red instead of text_24. The
 * list from the constructor or updateList is kept by reference, so a caller that edits it in place
 * calls refresh to redraw. Rows are reused through a tag-held ViewHolder.
 */
package com.melvozo.miaosi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvozo.miaosi.MuseApplication;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.bean.Comment;

import java.util.ArrayList;
import java.util.List;

public class DetailComment_adapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<Comment> list = new ArrayList<Comment>();
	private Context context;
	/**
	 * Compared as text with each comment's uid and toUid through String.valueOf, so an id of 42
	 * matches the string "42".
	 */
	private String uid;
	
	public DetailComment_adapter(Context context, List<Comment> list,String uid) {
		inflater = LayoutInflater.from(context);
		this.list =list;
		this.context = context;
		this.uid = uid;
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
		Comment comment = null;
		comment =list.get(position);
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_comment, parent, false);
			holder.tv_item_comment_nickname = (TextView) convertView.findViewById(R.id.tv_item_comment_nickname);
			holder.tv_item_comment_tonickname = (TextView) convertView.findViewById(R.id.tv_item_comment_tonickname);
			holder.tv_item_comment_huifu = (TextView) convertView.findViewById(R.id.tv_item_comment_huifu);
			holder.tv_item_comment_comment = (TextView) convertView.findViewById(R.id.tv_item_comment_comment);
			holder.imv_comment_headicon = (ImageView) convertView.findViewById(R.id.imv_comment_headicon);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may still show the previous comment's reply target, colors, text or icon.
		// Every field is reset to its default before binding so none of that carries over.
		holder.tv_item_comment_tonickname .setVisibility(View.GONE);
		holder.tv_item_comment_huifu .setVisibility(View.GONE);
		holder.tv_item_comment_tonickname.setTextColor(context.getResources().getColor(R.color.text_24));
		holder.tv_item_comment_nickname.setTextColor(context.getResources().getColor(R.color.text_24));
		holder.tv_item_comment_nickname.setText("");
		holder.tv_item_comment_comment.setText("");
		holder.imv_comment_headicon.setImageDrawable(null);
		try {
			// Colors are applied before any text is set. A later failure inside the try leaves the
			// color in place even when the text stays empty.
			if(String.valueOf(comment.getUid()).equals(uid)){
				holder.tv_item_comment_nickname.setTextColor(context.getResources().getColor(R.color.muse_red));
			}
			
			if(String.valueOf(comment.getToUid()).equals(uid)){
				holder.tv_item_comment_tonickname.setTextColor(context.getResources().getColor(R.color.muse_red));
			}
			// If anything in this block throws, it is only logged, and the fields after that point
			// stay empty.
			holder.tv_item_comment_nickname.setText(comment.getNickname().toString());
			holder.tv_item_comment_comment.setText(comment.getComment().toString());
			// The reply marker and target nickname are shown only when toNickname is non-empty.
			// Otherwise the reset above keeps them hidden.
			if(!TextUtils.isEmpty(comment.getToNickname())){
				holder.tv_item_comment_tonickname .setVisibility(View.VISIBLE);
				holder.tv_item_comment_huifu .setVisibility(View.VISIBLE);
				holder.tv_item_comment_tonickname.setText(comment.getToNickname());
			}
			// The icon uses the shared ImageLoader with MuseApplication.getOptionsForHead(20).
			// Because the icon was cleared above, a comment whose bind fails before this point
			// shows no icon rather than the previous one.
			ImageLoader.getInstance().displayImage(comment.getHeadImg(),holder.imv_comment_headicon,MuseApplication.getOptionsForHead(20));
		} catch (Exception e) {
			Log.i("在评论的 adpter 里", "数据有误");
		}
		return convertView;
	}

	static class ViewHolder{
		TextView tv_item_comment_nickname ;
		TextView tv_item_comment_tonickname ;
		TextView tv_item_comment_huifu ;
		TextView tv_item_comment_comment ;
		ImageView imv_comment_headicon;
		
	}
	
	/**
	 * Redraws rows after the caller has changed the list it handed in, since this adapter holds
	 * that same list.
	 */
	public void refresh(){
		notifyDataSetChanged();
	}
	
	
	public void updateList(List<Comment> list){
		this.list = list;
		notifyDataSetChanged();
	}

	
}
