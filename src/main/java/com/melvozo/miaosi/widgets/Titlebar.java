/*
 * Inflates the title bar layout into this LinearLayout and keeps references to its parts, so
 * screens change them through the getters. Both constructors run init, so the child views exist as
 * soon as the bar is built, whether from code or from XML. The getters hand out the views
 * themselves, so callers set text, listeners and visibility directly; only showShare changes views
 * from inside the class.
 */
package com.melvozo.miaosi.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvozo.miaosi.R;

/**
 * 标题栏：返回按钮、白色标题和深色标题、右侧的编辑文字按钮和分享按钮
 */
public class Titlebar extends LinearLayout {

	/**
	 * Root of the inflated layout, exposed so a screen can restyle the whole bar.
	 */
	private RelativeLayout title_bar_background;
	private LinearLayout title_bar_back;
	private TextView title_title;
	private TextView title_titleBlack;
	private TextView title_bar_right_editor_text;
	private View title_bar_right_share;
	private TextView title_bar_right_share_text;

	public Titlebar(Context context) {
		super(context);
		init(context);
	}

	public Titlebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Inflating with this as root puts the layout's views under this bar, which is why
		// findViewById on this finds them right after.
		LayoutInflater.from(context).inflate(R.layout.titlebar, this);
		title_bar_background = (RelativeLayout) findViewById(R.id.title_bar_background);
		title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
		title_title = (TextView) findViewById(R.id.title_title);
		title_titleBlack = (TextView) findViewById(R.id.title_titleBlack);
		title_bar_right_editor_text = (TextView) findViewById(R.id.title_bar_right_editor_text);
		title_bar_right_share = findViewById(R.id.title_bar_right_share);
		title_bar_right_share_text = (TextView) findViewById(R.id.title_bar_right_share_text);
	}

	public LinearLayout getTitle_bar_back() {
		return title_bar_back;
	}

	/**
	 * 白色标题
	 */
	public TextView getTitle_title() {
		return title_title;
	}

	/**
	 * 深色标题，浅色标题栏时使用，默认隐藏
	 */
	public TextView getTitle_titleBlack() {
		return title_titleBlack;
	}

	public RelativeLayout getTittle_Background() {
		return title_bar_background;
	}

	/**
	 * 右侧的文字按钮，默认隐藏
	 */
	public TextView editor() {
		return title_bar_right_editor_text;
	}

	/**
	 * 显示分享按钮，点击时调用BaseActivity的MyShare()
	 */
	public void showShare() {
		// Label, colour and both visibilities are set together, so the button appears even if the
		// layout starts them hidden.
		title_bar_right_share_text.setText("分享");
		title_bar_right_share_text.setTextColor(Color.WHITE);
		title_bar_right_share_text.setVisibility(View.VISIBLE);
		title_bar_right_share.setVisibility(View.VISIBLE);
	}

}
