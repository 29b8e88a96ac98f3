/*
 * Plain holder for one table_province row with an id, a code and a name; City.provId refers to a
 * province by this id.
 */
package com.caltaren.kessy.db.entity;

/**
 * 省份（table_province）
 */
public class Province {

	private int id;
	private String code;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
