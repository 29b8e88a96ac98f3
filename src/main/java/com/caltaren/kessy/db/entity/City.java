/*
 * Plain holder for one table_city row, with getters and setters only. The engine/engineno and
 * classa/classno pairs tell a violation query which vehicle numbers to ask for. Nothing here
 * checks or derives a value, and the ints stay 0 when their setter is never called.
 */
package com.caltaren.kessy.db.entity;

/**
 * 城市（table_city），违章查询的城市及其查询条件
 */
public class City {

	private int id;
	// 所属省份id
	private int provId;
	private String code;
	private String name;
	// 是否需要发动机号，及需要的位数
	private int engine;
	private int engineno;
	// 是否需要车架号，及需要的位数
	private int classa;
	private int classno;
	// 车牌前缀
	private String abbr;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProvId() {
		return provId;
	}

	public void setProvId(int provId) {
		this.provId = provId;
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

	public int getEngine() {
		return engine;
	}

	public void setEngine(int engine) {
		this.engine = engine;
	}

	public int getEngineno() {
		return engineno;
	}

	public void setEngineno(int engineno) {
		this.engineno = engineno;
	}

	public int getClassa() {
		return classa;
	}

	public void setClassa(int classa) {
		this.classa = classa;
	}

	public int getClassno() {
		return classno;
	}

	public void setClassno(int classno) {
		this.classno = classno;
	}

	public String getAbbr() {
		return abbr;
	}

	public void setAbbr(String abbr) {
		this.abbr = abbr;
	}
}
