/*
 * Name, version, table names, column names and CREATE TABLE statements for the local database.
 * Each statement is built by string joining from the column constants, so renaming a column
 * constant changes both the schema and any query that uses that constant. Several tables reuse the
 * same column constants, such as ID, TERMINALNO and CREATETIME.
 */
package com.caltaren.kessy.constants;

/**
 *  数据库常量
 *
 */
public class DbConstant {	
	
	// 数据库名称
	public static final String DATABASE_NAME = "kessy.db";
	// 数据库版本
	public static final int DATABASE_VERSION = 2;

	// 省份表
	public static final String TABLE_PROVINCE_NAME = "table_province";
	// 城市表
	public static final String TABLE_CITY_NAME = "table_city";
	// 新闻表
	public static final String TABLE_NEW_NAME = "table_news";
	// 日志表
	public static final String TABLE_LOG_NAME = "table_log";
	// 终端运行数据表
	public static final String TABLE_TERMDATA_NAME = "table_terminaldata";
	// 车辆违章表
	public static final String TABLE_PECCNACY_NAME = "table_peccnacy";
	// 绑定车辆表
	public static final String TABLE_MYCAR_NAME = "table_mycar";

	// 属性名称----ID、创建时间
	public static final String ID = "id";
	/**
	 * Used as a column name in several tables, so changing it changes each of those schemas.
	 */
	public static final String CREATETIME = "createTime";

	// 省份表的属性----Code、Name
	public static final String CODE = "code";
	/**
	 * Shared by the province and city tables, so both get code and name columns.
	 */
	public static final String NAME = "name";

	/**
	 * Expands to "CREATE TABLE table_province (id INTEGER primary key autoincrement, code text,
	 * name text);", with SQLite giving each row a new id.
	 */
	public static final String CREATE_TABLE_PROVINCE = "CREATE TABLE "
			+ TABLE_PROVINCE_NAME + " (" + ID
			+ " INTEGER primary key autoincrement, " + CODE + " text, " + NAME
			+ " text);";

	// 城市表的属性
	public static final String CITY_PROVID = "provId";
	/**
	 * Stored as INTEGER columns in the city table, per the statement below.
	 */
	public static final String CITY_ENGINE = "engine";
	public static final String CITY_ENGINENO = "engineno";
	public static final String CITY_CLASSA = "classa";
	public static final String CITY_CLASSNO = "classno";
	public static final String CITY_ABBR = "abbr";

	/**
	 * provId is a plain INTEGER column with no foreign key declared, so the database does not
	 * enforce that it names an existing province.
	 */
	public static final String CREATE_TABLE_CITY = "CREATE TABLE "
			+ TABLE_CITY_NAME + " (" + ID + " INTEGER primary key autoincrement, "
			+ CODE + " text, " + NAME + " text, " + CITY_PROVID + " INTEGER, "
			+ CITY_ENGINE + " INTEGER, " + CITY_ENGINENO + " INTEGER, "
			+ CITY_CLASSA + " INTEGER, " + CITY_CLASSNO + " INTEGER, "
			+ CITY_ABBR + " text);";

	// 新闻表的属性----Title、IssueTime、NewsType、IconPath、HtmlPath
	public static final String TITLE = "title";
	public static final String ISSUETIME = "issueTime";
	/**
	 * Holds "type", the same text as LOG_TYPE; this does not clash because the two columns sit in
	 * different tables.
	 */
	public static final String NEWSTYPE = "type";
	public static final String ICONPATH = "iconPath";
	public static final String HTMLPATH = "htmlPath";

	/**
	 * VARCHAR lengths such as 100 and 300 are declared types only; SQLite does not cut longer text
	 * to fit.
	 */
	public static final String CREATE_TABLE_NEWS = "CREATE TABLE "
			+ TABLE_NEW_NAME + " (" + ID + " INTEGER primary key autoincrement, "
			+ TITLE + " VARCHAR(100), " + ISSUETIME + " VARCHAR(20), "
			+ NEWSTYPE + " INTEGER, " + ICONPATH + " VARCHAR(300), " + HTMLPATH
			+ " VARCHAR(300));";

	// 日志表的属性----TerminalNo、CreateTime、Type、Description
	public static final String TERMINALNO = "terminalNo";
	public static final String LOG_TYPE = "type";
	public static final String LOG_DESCRIPTION = "description";

	/**
	 * Reuses TERMINALNO and CREATETIME, so log rows and terminal data rows name their device and
	 * time columns the same way.
	 */
	public static final String CREATE_TABLE_OPERATELOG = "CREATE TABLE "
			+ TABLE_LOG_NAME + " (" + ID + " INTEGER primary key autoincrement, "
			+ TERMINALNO + " text, " + CREATETIME + " text, " + LOG_TYPE
			+ " INTEGER, " + LOG_DESCRIPTION + " text );";

	// 终端运行数据表属性----TerminalNo、Speed
	public static final String TERMDATA_SPEED = "speed";

	/**
	 * Speed is stored with the declared type Double, which SQLite maps to floating point storage.
	 */
	public static final String CREATE_TABLE_TERMINALDATA = "CREATE TABLE "
			+ TABLE_TERMDATA_NAME + " (" + ID
			+ " INTEGER primary key autoincrement, " + TERMINALNO + " text, "
			+ CREATETIME + " text, " + TERMDATA_SPEED + " Double);";

	// 车辆违章表的属性----Number、Date、Act、Fen、Money、Handled、Area
	public static final String PECCNACY_NUMBER = "number";
	public static final String PECCNACY_DATE = "date";
	public static final String PECCNACY_ACT = "act";
	public static final String PECCNACY_FEN = "fen";
	public static final String PECCNACY_MONEY = "money";
	public static final String PECCNACY_HANDLED = "handled";
	public static final String PECCNACY_AREA = "area";

	/**
	 * fen, money and handled are INTEGER columns; number, date, act and area are text.
	 */
	public static final String CREATE_TABLE_PECCNACY = "CREATE TABLE "
			+ TABLE_PECCNACY_NAME + " (" + ID
			+ " INTEGER primary key autoincrement, " + PECCNACY_NUMBER + " text, "
			+ PECCNACY_DATE + " text, " + PECCNACY_ACT + " text, " + PECCNACY_FEN
			+ " INTEGER, " + PECCNACY_MONEY + " INTEGER, " + PECCNACY_HANDLED
			+ " INTEGER, " + PECCNACY_AREA + " text);";

	// 绑定车辆表的属性----Number、TerminalNO、isDefault [默认汽车]、userId
	public static final String MyCar_NUMBER = "number";
	/**
	 * Holds "number", the same text as PECCNACY_NUMBER, used here in the bound car table.
	 */
	public static final String MyCar_ISDEFAULT = "isDefault";
	public static final String USERID = "userId";

	/**
	 * isDefault and userId are text columns, so any flag or id check against them compares
	 * strings, not numbers.
	 */
	public static final String CREATE_TABLE_MYCAR = "CREATE TABLE "
			+ TABLE_MYCAR_NAME + " (" + ID + " INTEGER primary key autoincrement, "
			+ MyCar_NUMBER + " text, " + TERMINALNO + " text, " + MyCar_ISDEFAULT
			+ " text, " + USERID + " text);";
}
