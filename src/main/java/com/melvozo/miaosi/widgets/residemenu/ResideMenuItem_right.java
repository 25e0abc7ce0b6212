/*
 * Builds the right-hand side-menu entry by inflating a layout with a user-information text, an
 * avatar, several clickable rows, an icon and a title. The getters hand these views to callers, so
 * they can fill them or react to them. Each constructor first runs initViews, which inflates the
 * layout and then calls findView. The title and icon setters, and the constructor arguments, rely
 * on views that only exist after that. Unlike the list item, it finds no ListView and builds no
 * adapter.
 */
package com.melvozo.miaosi.widgets.residemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvozo.miaosi.R;
import com.melvozo.miaosi.adapter.Res_star_adapter;
import com.melvozo.miaosi.bean.User;
import com.melvozo.miaosi.widgets.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * RightMune
 */
@SuppressWarnings("deprecation")
public class ResideMenuItem_right extends ResideMenuItem {

	/**
	 * Item listView
	 */
	private ListView lv;

	private Res_star_adapter adapter;

	 /**
	  * 个人资料
	  */
	private TextView right_mune_user_information;
	
	/**
	 * 头像
	 */
	private ImageView right_mune_user_image;
/**
 * 我的订单
 */
	private LinearLayout right_mune_indent;
	/**
	 * 我的收藏
	 */
	private LinearLayout right_mune_collent;
	/**
	 * 我的需求
	 */
	private LinearLayout right_mune_need;

	private LinearLayout right_mune_feedback;

	private LinearLayout  right_mune_about ;
	private List<User> list = new ArrayList<User>();

	private Context context;

	private TextView tv_title;
	/**
	 * listView
	 */
	private ListViewForScrollView lvs;

	private ImageView iv_icon;

	/**
	 * initViews must come first: iv_icon and tv_title are null until findView assigns them, so
	 * setting the icon or title earlier would fail.
	 */
	public ResideMenuItem_right(Context context, int icon, int title) {
		super(context);
		initViews(context);
		iv_icon.setImageResource(icon);
		tv_title.setText(title);
	}

	public ResideMenuItem_right(Context context, int icon, String title) {
		super(context);
		initViews(context);
		iv_icon.setImageResource(icon);
		tv_title.setText(title);
	}

	/**
	 * @param context
	 */
	public ResideMenuItem_right(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * @param context
     * @param title
     */
	public ResideMenuItem_right(Context context, String title) {
		super(context);
		initViews(context);
		tv_title.setText(title);
	}


	/**
	 * The adapter field is private and nothing in this class assigns it, so this returns null.
	 */
	public Res_star_adapter getAdpter() {
		return adapter;
		
	}

	public TextView getUserView() {
		return right_mune_user_information;
	
	
	}
	public ImageView getUserImageView() {
		return right_mune_user_image;
	
	
	}
	public LinearLayout getIndentView() {
		return right_mune_indent;
	
	
	
		
	}
	public LinearLayout getCollentView() {
		return right_mune_collent;
	
	}
	public LinearLayout getNeedView() {
		return right_mune_need;
	
	
	
		
	}
	public LinearLayout getFeedBackView() {
		return right_mune_feedback;
	
	}
	public LinearLayout getAboutView() {
		return right_mune_about;
	
	}
	/**
	 * Stores the caller's list object itself, not a copy.
	 */
	public void setResdata(List<User> listItem) {
		this.list=listItem;
		
	}
	/**
	 * Looks up each child by id in the views already inflated into this item. It must run after
	 * inflation, or findViewById returns null and every getter returns null.
	 */
	private void findView(){
		right_mune_user_information=(TextView) findViewById(R.id.right_mune_user_information);
		right_mune_indent=(LinearLayout) findViewById(R.id.right_mune_indent);
		right_mune_collent=(LinearLayout) findViewById(R.id.right_mune_collent);
		right_mune_need=(LinearLayout) findViewById(R.id.right_mune_need);
		right_mune_feedback=(LinearLayout) findViewById(R.id.right_mune_feedback);
		right_mune_about=(LinearLayout) findViewById(R.id.right_mune_about);
		right_mune_user_image=(ImageView) findViewById(R.id.right_mune_user_image);
		iv_icon=(ImageView) findViewById(R.id.iv_icon);
		tv_title=(TextView) findViewById(R.id.tv_title);

		
	}
	
	@Override
	public void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Using this as the root adds the layout's views to this item, so findView can search
		// them.
		inflater.inflate(R.layout.residemenu_item_right, this);
		findView();
	}

	/**
	 * Takes a string resource id. Like the String overload, it needs tv_title, which is set only
	 * once initViews has run.
	 */
	@Override
	public void setTitle(int title) {
		tv_title.setText(title);
	}

	
	public void setTitle(String title) {
		tv_title.setText(title);
	}

	@Override
	public void setIcon(int icon) {
		iv_icon.setImageResource(icon);
	}
}
