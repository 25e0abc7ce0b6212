/*
 * Ties each fragment's EventBus registration to its lifecycle: it registers in onCreate and
 * unregisters in onDestroy. The isRegistered check covers subclasses that were never registered
 * because they have no event methods. isCanRender is cleared in onDestroyView, which comes before
 * onDestroy, so code can tell when the fragment still exists but no longer has a view.
 */
package com.melvozo.miaosi.fragment;

import android.os.Bundle;
import android.view.View;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * Fragment基类：子类把布局放在parentView里，onEventMainThread方法在创建后就能收到事件
 */
public class BaseFragment extends UmengFragment {

	/**
	 * 子类在onCreateView里填充的根布局
	 */
	protected View parentView;

	public boolean isCanRender;// 是否可以渲染视图，视图销毁的时候设置为false

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// EventBus throws for a class without onEvent methods, so subclasses without any stay
		// unregistered.
		try {
			EventBus.getDefault().register(this);
		} catch (EventBusException e) {
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isCanRender = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

}
