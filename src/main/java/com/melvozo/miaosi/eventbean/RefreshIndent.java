/*
 * Wraps one int flag that the constructor sets, which the getter and setter read and replace.
 */
package com.melvozo.miaosi.eventbean;

public class RefreshIndent {

	private int isRefreshIndent=0;
	public RefreshIndent(int i){
		this.isRefreshIndent=i;
		
	}
	public int getIsResfresh() {
		return isRefreshIndent;
	}

	public void setIsResfresh(int  i) {
		this.isRefreshIndent = i;
	}

	
	
}
