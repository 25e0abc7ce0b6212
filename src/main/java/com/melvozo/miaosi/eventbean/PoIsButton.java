/*
 * Event object wrapping one boolean flag, set in the constructor and readable or replaceable
 * through its accessors.
 */
package com.melvozo.miaosi.eventbean;

public class PoIsButton {
	private boolean isbutton;

	public PoIsButton(boolean isbutton) {
		super();
		this.isbutton = isbutton;
	}

	public boolean isIsbutton() {
		return isbutton;
	}

	public void setIsbutton(boolean isbutton) {
		this.isbutton = isbutton;
	}

}
