/*
 * Holds one Boolean focus flag, which the constructor sets and the setter replaces; it may be
 * null.
 */
package com.melvozo.miaosi.eventbean;

public class MyFouces {
		
	private Boolean haveFouces;

	public MyFouces(Boolean haveFouces){
	this.haveFouces=haveFouces;
		
	}
	
	
	public Boolean getHaveFouces() {
		return haveFouces;
	}

	public void setHaveFouces(Boolean haveFouces) {
		this.haveFouces = haveFouces;
	}

	
	
}
