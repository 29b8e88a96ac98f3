/*
 * Plain holder for one table_log row: an operation recorded against a terminal number, with its
 * creation time as text, a numeric type code and a description.
 */
package com.caltaren.kessy.db.entity;

/**
 * 终端操作日志（table_log）
 */
public class OperateLog {

	private int id;
	private String terminalNo;
	private String createTime;
	// 1 启动，2 锁车，3 解锁，5 警告
	private int type;
	/**
	 * Free text; nothing here limits its length or content.
	 */
	private String description;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
