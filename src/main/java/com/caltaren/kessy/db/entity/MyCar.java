/*
 * Plain holder for one table_mycar row, a car bound to a user. Plate number, terminal number,
 * default flag and owning user id are all kept as strings. Only the id is numeric, and a string
 * field stays null until its setter runs.
 */
package com.caltaren.kessy.db.entity;

/**
 * 绑定车辆（table_mycar）
 */
public class MyCar {

	private int id;
	// 车牌号
	private String number;
	private String terminalNo;
	// "1" 默认车辆，"0" 非默认
	private String isDefault;
	private String userId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getTerminalNo() {
		return terminalNo;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
