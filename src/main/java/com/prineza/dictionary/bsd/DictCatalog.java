/*
 * Holds the description text read from dict_catalog for one dictionary table.
 */
package com.prineza.dictionary.bsd;

public class DictCatalog {
	private String tabledesc;  // 字典表说明

	public DictCatalog(String tabledesc) {
		this.tabledesc = tabledesc;
	}

	public String getTabledesc() {
		return tabledesc;
	}
}
