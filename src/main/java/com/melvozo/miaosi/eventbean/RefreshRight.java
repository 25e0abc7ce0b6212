/*
 * Wraps one int flag that the constructor sets, which the getter and setter read and replace.
 */
package com.melvozo.miaosi.eventbean;

public class RefreshRight {
	private int isResfresh=0;
	public RefreshRight(int i){
		this.isResfresh=i;
		
	}
	public int getIsResfresh() {
		return isResfresh;
	}

	public void setIsResfresh(int  i) {
		this.isResfresh = i;
	}

	
	
	
}
