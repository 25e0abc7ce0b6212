/*
 * Pairs a tab number with a The_value_of_catalog value in one mutable object, both set by the
 * constructor and replaceable through setters.
 */
package com.melvozo.miaosi.eventbean;

import com.melvozo.miaosi.bean.The_value_of_catalog;

public class PuzzleIntent {
	private int tabNo;
	private The_value_of_catalog puzzlRes;

	public PuzzleIntent(int tabNo, The_value_of_catalog puzzlRes) {
		super();
		this.tabNo = tabNo;
		this.puzzlRes = puzzlRes;
	}

	public int getTabNo() {
		return tabNo;
	}

	public void setTabNo(int tabNo) {
		this.tabNo = tabNo;
	}

	public The_value_of_catalog getPuzzlRes() {
		return puzzlRes;
	}

	public void setPuzzlRes(The_value_of_catalog puzzlRes) {
		this.puzzlRes = puzzlRes;
	}

}
