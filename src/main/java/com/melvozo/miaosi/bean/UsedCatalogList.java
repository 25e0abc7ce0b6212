/*
 * Catalog entry on BaseEntity with a name, its own id, its parent's id and an array of child ids,
 * exposed through plain getters and setters.
 */
package com.melvozo.miaosi.bean;

public class UsedCatalogList extends BaseEntity {
	private String catalog_name;
	/**
	 * CatalogFragment treats "0" here as a root entry, and keeps an entry when this value equals
	 * the catalog_id of the root before it.
	 */
	private String parent_catalog_id;
	/**
	 * CatalogFragment passes this to Integer.parseInt as a RadioButton id, so it must hold a
	 * decimal integer.
	 */
	private String catalog_id;
	private String[] array_children;

	public String getCatalog_name() {
		return catalog_name;
	}

	public void setCatalog_name(String catalog_name) {
		this.catalog_name = catalog_name;
	}

	public String getParent_catalog_id() {
		return parent_catalog_id;
	}

	public void setParent_catalog_id(String parent_catalog_id) {
		this.parent_catalog_id = parent_catalog_id;
	}

	public String getCatalog_id() {
		return catalog_id;
	}

	public void setCatalog_id(String catalog_id) {
		this.catalog_id = catalog_id;
	}

	public String[] getArray_children() {
		return array_children;
	}

	public void setArray_children(String[] array_children) {
		this.array_children = array_children;
	}

}
