/*
 * Shared app-wide values: screen and dialog sizes, broadcast action and extra names, result codes,
 * device command codes, timing values and setting keys. Most are final, but the sizes, the
 * coordinate tag, the three timing values and SLIDE are plain statics that any class can change at
 * run time, so they act as shared mutable state.
 */
package com.caltaren.kessy.constants;

import com.caltaren.kessy.activity.StartActivity;
import com.caltaren.kessy.utils.AdaperUtil;

/**
 *  常量管理
 *
 */
public class Constant {	

	/**
	 * Copied once, when this class is first loaded; later changes to the StartActivity fields are
	 * not seen here, so that class must set its sizes before anything touches Constant.
	 */
	public static  int DISPLAY_WIDTH = StartActivity.DISPLAY_WIDTH;
	public static  int DISPLAY_HEIGHT = StartActivity.DISPLAY_HEIGHT;
	
	/**
	 * Also computed once at class load, from 400 and 300 passed through AdaperUtil, so it depends
	 * on whatever scaling state AdaperUtil holds at that moment.
	 */
	public static int Dialog_WIDTH = AdaperUtil.width(400);
	public static int Dialog_HEIGHT = AdaperUtil.height(300);
	
	/**
	 * Not final, so code elsewhere may replace this tag for the whole app.
	 */
	public static String tempcoor = "bd09ll";
	
	//广播
	public static final String BROADCAST_ACTION_HOME = "com.zyzx.broadcast.action_home";	
	public static final String BROADCAST_ACTION_BIND = "com.zyzx.broadcast.action_bind";
	public static final String BROADCAST_ACTION_GPS = "com.zyzx.broadcast.action_gps";
	public static final String BROADCAST_ACTION_REPORT = "com.zyzx.broadcast.action_report";
	public static final String BROADCAST_ACTION_SAFETYSETTING = "com.zyzx.broadcast.action_safetySetting";	
	public static final String BROADCAST_ACTION_GENERALSETTING = "com.zyzx.broadcast.action_generalSetting";
	public static final String BROADCAST_ACTION_INSTALLSETTING = "com.zyzx.broadcast.action_installSetting";
	
	/**
	 * These names share one prefix with the action strings above, but each is a separate string,
	 * so sender and receiver must use the same constant.
	 */
	public static final String BROADCAST_VALUE_RESULT = "com.zyzx.broadcast.result";
	public static final String BROADCAST_VALUE_BUNDLE = "com.zyzx.broadcast.bundle";
	public static final String BROADCAST_VALUE_SAFETY_ALARM = "com.zyzx.broadcast.alarm";
	public static final String BROADCAST_VALUE_SAFETY_LOCATION = "com.zyzx.broadcast.safety.location";
	public static final String BROADCAST_VALUE_INSTALLSETTING_TELECONTROLLER1 = "com.zyzx.broadcast.installSetting.telecontroller1";
	public static final String BROADCAST_VALUE_INSTALLSETTING_TELECONTROLLER2 = "com.zyzx.broadcast.installSetting.telecontroller2";
	public static final String BROADCAST_VALUE_INSTALLSETTING_LOCKMODEL = "com.zyzx.broadcast.installSetting.lockModel";
	public static final String BROADCAST_VALUE_INSTALLSETTING_STARTPARAM = "com.zyzx.broadcast.installSetting.startParam";
	public static final String BROADCAST_VALUE_INSTALLSETTING_MOVEPARAM = "com.zyzx.broadcast.installSetting.moveParam";
	public static final String BROADCAST_VALUE_INSTALLSETTING_GSM = "com.zyzx.broadcast.installSetting.gsm";
	public static final String BROADCAST_VALUE_INSTALLSETTING_SPEED = "com.zyzx.broadcast.installSetting.speed";
	public static final String BROADCAST_VALUE_INSTALLSETTING_RATESYMBOL = "com.zyzx.broadcast.installSetting.rateSymbol";
	
			
	/**
	 * Integer codes run from 100 to 118 with no gaps, one per outcome; a new code should take 119
	 * so none repeat.
	 */
	public static final int BROADCAST_RESULT_GETSUCCESS = 100;
	public static final int BROADCAST_RESULT_NOAUTHORITY = 101;
	public static final int BROADCAST_RESULT_OUTLINE = 102;
	public static final int BROADCAST_RESULT_SETSUCCESS = 103;
	public static final int BROADCAST_RESULT_LOCKSUCCESS = 104;
	public static final int BROADCAST_RESULT_UNLOCKSUCCESS = 105;
	public static final int BROADCAST_RESULT_ENGINESUCCESS = 106;
	public static final int BROADCAST_RESULT_GETSTARTNUMSUCCESS = 107;
	public static final int BROADCAST_RESULT_GETVOLTAGESUCCESS = 108;
	public static final int BROADCAST_RESULT_GETINSTALLPRARMSUCCESS = 109;	
	public static final int BROADCAST_RESULT_GETINDEBUGPRARMSUCCESS = 110;
	public static final int BROADCAST_RESULT_CLOSE = 111;
	public static final int BROADCAST_RESULT_BUSY = 112;
	public static final int BROADCAST_RESULT_WRONGPARAM = 113;
	public static final int BROADCAST_RESULT_OUTPARAM = 114;
	public static final int BROADCAST_RESULT_LOGINSUCCESS = 115;
	public static final int BROADCAST_RESULT_USEROUTLINE = 116;
	public static final int BROADCAST_RESULT_GETMOVEPRARMSUCCESS = 117;
	public static final int BROADCAST_RESULT_SETMOVEPRARMSUCCESS = 118;
	
	//发送命令
	public static final String SN_GET_ENGINE = "101";//引擎检测
	public static final String SN_GET_DEFENSE = "102"; //防盗检测
	public static final String SN_GET_POWER = "103"; //电源检测
	public static final String SN_GET_GPS = "104";  //GPS检测
	public static final String SN_GET_STARTCOUNT = "105"; //点火次数
	public static final String SN_SET_BIND = "106";//绑定
	public static final String SN_SET_LOCK = "107";//防盗布防
	public static final String SN_SET_UNLOCK = "108";//防盗撤防
	public static final String SN_SET_ENGINE = "109";//引擎控制
	public static final String SN_LOGIN = "110";//登录验证
	public static final String SN_HEART ="111";//心跳包
	public static final String SN_GET_DOORSTATUS = "112";//车门状态
	public static final String SN_GET_OPTIONSPARAM= "113"; //单车配置
	public static final String SN_GET_DEBUGPARAM= "114"; //参数调节
	public static final String SN_SET_OPTIONSPARAM = "115";//单车配置
	public static final String SN_PING = "116"; //ping包
	public static final String SN_GET_SAFETY = "117"; //免打扰
	public static final String SN_SET_SAFETY = "118"; //免打扰
	public static final String SN_GET_BALANCE = "119"; //推送余额不足	
	public static final String SN_GET_MOVEPARAM = "120"; //获取移动参数
	public static final String SN_SET_MOVEPARAM = "121"; //设置移动参数

	//分钟
	public static final String FIVE_MINS = "5";  //5分钟
	public static final String TEN_MINS = "10";  //10分钟
	public static final String TWENTY_FIVE_MINS = "25";  //25分钟
	public static final String TWENTY_MINS = "20";  //20分钟
	public static final String FIFTEEN_MINS = "15";  //15分钟
	public static final String THIRTY_MINS = "30";  //30分钟
	
	//下发参数
	public static final String START_PARAM1 = "1"; //轮询参数1--未绑定设备
	public static final String START_PARAM2 = "2"; //轮询参数1--绑定未点火
	public static final String START_PARAM3 = "3"; //轮询参数1--绑定已点火
	public static final String START_PARAM4 = "4"; //轮询参数1--绑定未点火[灵敏模式]
	public static final String START_PARAM5 = "5"; //轮询参数1--绑定已点火[灵敏模式]
	
	//开锁类型
	public static final String InstructLock = "1"; //上锁
	public static final String InstructUnlock = "2"; //开锁
	public static final String InstructStart = "3";//启动
	
	//键盘
	public static final int KEYBOARD_TYPE_NORMAL = 0;//普通键盘
	public static final int KEYBOARD_TYPE_LOGIN = 1;//登录密码键盘
	
	/**
	 * Key strings that differ only by name; each must be unique so stored values don't overwrite
	 * each other.
	 */
	public static final String KEY_ENGINE="Engine";
	public static final String KEY_DEFENSE="Defense";
	public static final String KEY_SPEED="Speed";
	public static final String KEY_GPS="Gps";
	public static final String KEY_DOOR="Door";
	public static final String KEY_POWER="Power";
	public static final String KEY_STARTCOUNT="StartCount";
	
	public static final String SP_MAIN_ENGINE_TIME="SP_MAIN_ENGINE_TIME";  //启动引擎时间
	
	/**
	 * All three timings are in milliseconds: 5000 is 5 seconds, 2000 is 2 seconds.
	 */
	public static int locationFquency = 5000;//定位频率
	public static int refreshFquency = 2000;//刷新频率
	/**
	 * 24*60*60*1000 = 86,400,000 ms, one day; this still fits in an int, whose limit is about 2.1
	 * billion, but a few more days would overflow.
	 */
	public static int refreshTime = 24*60*60*1000;//刷新时间
	
	/**
	 * Starts at -1 and is not final, so whichever screen writes it last decides the shared value.
	 */
	public static int SLIDE = -1; //主界面当前显示的滑屏
	
	/**
	 * Fixed text, not read from the build.
	 */
	public static final String VERSION = "Kessy1.0";//当前版本号
}
