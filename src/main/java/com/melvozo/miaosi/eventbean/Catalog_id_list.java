/*
 * Event carrying one catalog id; CatalogFragment posts it with the id of the checked catalog
 * button.
 */
package com.melvozo.miaosi.eventbean;

/**
 * 携带所选分类ID的事件
 * 
 */
public class Catalog_id_list {
	private int catalog_id;

	public Catalog_id_list(int catalog_id) {
		super();
		this.catalog_id = catalog_id;
	}

	public int getCatalog_id() {
		return catalog_id;
	}

	public void setCatalog_id(int catalog_id) {
		this.catalog_id = catalog_id;
	}

}
