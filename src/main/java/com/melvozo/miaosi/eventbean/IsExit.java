/*
 * Immutable event wrapping one boolean, set in the constructor.
 */
package com.melvozo.miaosi.eventbean;

/**
 * 退出登录的事件
 */
public class IsExit {
	private boolean isExit;

	public IsExit(boolean isExit) {
		this.isExit = isExit;
	}

	public boolean getIsExit() {
		return isExit;
	}
}
