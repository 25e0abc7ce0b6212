/*
 * Builds a side-menu entry from a layout holding an icon, a title, a list, a no-data text and a
 * more_Designer text, and gives the list a new Res_star_adapter. Every constructor runs initViews
 * first, because setting the icon or title reads views that only exist after it has inflated the
 * layout and looked them up. Callers reach the list, adapter and text views through the getters to
 * fill them or change their visibility.
 */
package com.melvozo.miaosi.widgets.residemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvozo.miaosi.R;
import com.melvozo.miaosi.adapter.Res_star_adapter;
import com.melvozo.miaosi.bean.User;
import com.melvozo.miaosi.widgets.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class ResideMenuItem_list extends ResideMenuItem {

	/**
	 * Item listView
	 */
	private ListView lv;

	/**
	 * Shown when the list has no data
	 */
	private TextView tv_resList_nodata;
	
	private TextView more_Designer;
	
	private List<User> list = new ArrayList<User>();

	private Context context;

	private TextView tv_title;
	/**
	 * listView
	 */
	private ListViewForScrollView lvs;

	private ImageView iv_icon;

	private Res_star_adapter adapter;

	/**
	 * initViews has to run before the icon and title are set, because iv_icon and tv_title stay
	 * null until it finds them in the inflated layout.
	 */
	public ResideMenuItem_list(Context context, int icon, int title) {
		super(context);
		initViews(context);
		iv_icon.setImageResource(icon);
		tv_title.setText(title);
	}

	public ResideMenuItem_list(Context context, int icon, String title) {
		super(context);
		initViews(context);
		iv_icon.setImageResource(icon);
		tv_title.setText(title);
	}

	/**
	 * @param context
	 */
	public ResideMenuItem_list(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * @param context
     * @param title
     */
	public ResideMenuItem_list(Context context, String title) {
		super(context);
		initViews(context);
		tv_title.setText(title);
	}


	public ListView  getListView(){
		return lv;
	}
	
	/**
	 * Returns the adapter made by the latest setAdapter call, so a reference taken earlier no
	 * longer drives the list once setAdapter runs again.
	 */
	public Res_star_adapter getAdpter() {
		return adapter;
		
	}

	public TextView getNodata() {
		return tv_resList_nodata;
		
	}
	
	public TextView getMore_Designer() {
		return more_Designer;
		
	}

	/**
	 * Keeps the caller's list object itself, not a copy, and does not pass it to the adapter.
	 */
	public void setResdata(List<User> listItem) {
		this.list=listItem;
		
	}
	
	@Override
	public void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children to this item, which is why the
		// findViewById calls below can reach them.
		inflater.inflate(R.layout.residemenu_item_list, this);
		lv=(ListView) findViewById(R.id.lv_resitem);
		tv_resList_nodata = (TextView) findViewById(R.id.tv_resList_nodata);
		more_Designer = (TextView) findViewById(R.id.more_Designer);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The adapter is made last because setAdapter calls lv.setAdapter, and lv must already
		// have been found.
		setAdapter(context);
	}
	
	public void setAdapter(Context context){
		this.adapter =  new Res_star_adapter(context);
		lv.setAdapter(adapter);
		
	}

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
