/*
 * Plain holder for one table_terminaldata row: one speed sample of a terminal, with its time kept
 * as text.
 */
package com.caltaren.kessy.db.entity;

/**
 * 终端运行数据（table_terminaldata）：某时刻的车速
 */
public class TerminalData {

	private int id;
	private String terminalNo;
	private String createTime;
	/**
	 * A double with no unit fixed here; it defaults to 0.0 when the setter is never called.
	 */
	private double speed;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTerminalNo() {
		return terminalNo;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}
}
