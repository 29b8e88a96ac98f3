/*
 * Plain holder for one table_peccnacy row: one traffic violation of a plate, with its date and
 * area as text and its points, fine and handled state as numbers.
 */
package com.caltaren.kessy.db.entity;

/**
 * 车辆违章记录（table_peccnacy）
 */
public class Peccnacy {

	private int id;
	// 车牌号
	private String number;
	private String date;
	// 违章行为
	private String act;
	// 扣分
	private Integer fen;
	// 罚款
	private Integer money;
	// 0 未处理，1 已处理
	private Integer handled;
	private String area;

	public void setId(int id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getAct() {
		return act;
	}

	public void setAct(String act) {
		this.act = act;
	}

	/**
	 * fen, money and handled are boxed Integers that stay null until set, so unboxing one into an
	 * int before a null check throws NullPointerException.
	 */
	public Integer getFen() {
		return fen;
	}

	public void setFen(Integer fen) {
		this.fen = fen;
	}

	public Integer getMoney() {
		return money;
	}

	public void setMoney(Integer money) {
		this.money = money;
	}

	public Integer getHandled() {
		return handled;
	}

	public void setHandled(Integer handled) {
		this.handled = handled;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
