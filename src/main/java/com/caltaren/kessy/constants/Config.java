package com.caltaren.kessy.constants;

public class Config {
	
	/**
	 * Each server address can be pointed elsewhere (this machine, for the stand-ins in stubs/)
	 * with the system property named beside it; the value written here is the default.
	 */
	public static final String RequestURL = System.getProperty("kessy.requestURL", "http://203.0.113.10:80/AutoWeb/appserver!doNotNeedSessionAndSecurity_appHandel.sy");
	/**
	 * Host and port for the socket link are set apart from RequestURL, which carries the same
	 * host.
	 */
	public static final String TCPSERVERURL = System.getProperty("kessy.tcpServer", "203.0.113.10");
	public static final int TCPSERVERPORT = Integer.getInteger("kessy.tcpPort", 9988);
	public static final String ReqCityURL = System.getProperty("kessy.cityURL", "http://v.juhe.cn/wz/citys?key=YOUR_JUHE_APP_KEY&format=2");
	public static final String ReqPeccancyURL = System.getProperty("kessy.peccancyURL", "http://v.juhe.cn/wz/query?key=YOUR_JUHE_APP_KEY&hpzl=2");
	public static final String	SYSTYPE = "1";
	public static final String	CHARSET = "UTF-8";
	/**
	 * 10 * 1000 = 10000, which is 10 seconds in milliseconds.
	 */
	public static final int TIME_OUT = 10 * 1000;// 超时时间
}
