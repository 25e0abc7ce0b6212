/*
 * Immutable event carrying one boolean, fixed when it is constructed.
 */
package com.melvozo.miaosi.eventbean;

/**
 * 订单状态变了，ref 为 true 时订单详情重新加载
 */
public class MyRef_OederDetail {
	private boolean ref;

	public MyRef_OederDetail(boolean ref) {
		this.ref = ref;
	}

	public boolean getRef() {
		return ref;
	}
}
