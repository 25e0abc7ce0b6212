/*
 * Immutable event wrapping one boolean, fixed at construction.
 */
package com.melvozo.miaosi.eventbean;

/**
 * ref 为 true 时作品集列表重新加载
 */
public class MyRef_Portfo {
	private boolean ref;

	public MyRef_Portfo(boolean ref) {
		this.ref = ref;
	}

	public boolean getRef() {
		return ref;
	}
}
