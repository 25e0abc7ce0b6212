/*
 * Carries a list of catalog ids plus skip and max counts, all set once by the constructor; there
 * are no getters, so toString is the only way the values are read back.
 */
package com.melvozo.miaosi.bean;

import java.util.List;

public class Body_Request {
	private List<String> catalog_id_list;
	private int skip;
	private int max;

	public Body_Request(List<String> catalog_id_list, int skip, int max) {
		super();
		this.catalog_id_list = catalog_id_list;
		this.skip = skip;
		this.max = max;
	}

	@Override
	public String toString() {
		return "Body_Request [catalog_id_list=" + catalog_id_list + ", skip="
				+ skip + ", max=" + max + "]";
	}

}
