/*
 * Base for menu panel content: a vertical LinearLayout whose subclasses build their own views and
 * supply title and icon setters taking int values.
 */
package com.melvozo.miaosi.widgets.residemenu;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 侧滑菜单的内容项。子类在构造方法里调用initViews填充自己的布局
 */
public abstract class ResideMenuItem extends LinearLayout {

	public ResideMenuItem(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public abstract void initViews(Context context);

	public abstract void setTitle(int title);

	public abstract void setIcon(int icon);

}
