/*
 * Reads and writes app settings in a single private SharedPreferences file. Each setter builds an
 * editor, puts one value and commits it synchronously, returning whether the write reached
 * storage; each getter returns a fixed default when the key is absent. Many keys end with a userId
 * or terminalNo suffix so values for different users or terminals sit side by side under one base
 * name. A caller must pass the same suffix to the setter and the getter.
 */
package com.caltaren.kessy.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonShare {   
	
	/**
	 * Every method here goes through this one file name, so all keys share a namespace and base
	 * names must stay distinct.
	 */
	static final String SHARED_FILE = "CommonControl";
	
	/**
	 * MODE_PRIVATE makes the file readable only by the calling app or apps sharing its user ID.
	 */
	static final int MODE = Context.MODE_PRIVATE;
	
	
	/**
	 * Looked up on every call instead of cached, so each method only needs a Context; Android
	 * returns the same instance per file name within a process.
	 */
	private static SharedPreferences obtainSharedPreferences(Context context){
		return context.getSharedPreferences(SHARED_FILE, MODE);
	}



	public static boolean setUserId(Context context, String userId) {
		// commit() writes to storage on the calling thread and returns false if the write failed,
		// which is what this method passes back.
		return obtainSharedPreferences(context).edit().putString("userId", userId).commit();
	}
	
	public static String getUserId(Context context) {
		// Returns the empty string when no userId has been stored, for example before the first
		// setUserId call.
		return obtainSharedPreferences(context).getString("userId", "");
	}
	
	public static boolean setUserName(Context context, String userName) {
		return obtainSharedPreferences(context).edit().putString("userName", userName).commit();
	}
	
	public static String getUserName(Context context) {
		return obtainSharedPreferences(context).getString("userName", "");
	}
	
	public static boolean setPassword(Context context, String password) {
		return obtainSharedPreferences(context).edit().putString("password", password).commit();
	}
	
	public static String getPassword(Context context) {
		return obtainSharedPreferences(context).getString("password", "");
	}

	/**
	 * 设置登录页面的记住用户名状态
	 */
	public static boolean setKeepNameStatus(Context context, boolean keepNameStatus) {
		return obtainSharedPreferences(context).edit().putBoolean("keepNameStatus", keepNameStatus).commit();
	}

	/**
	 * Defaults to false, so the option starts switched off until setKeepNameStatus(true) commits.
	 */
	public static boolean getKeepNameStatus(Context context) {
		return obtainSharedPreferences(context).getBoolean("keepNameStatus", false);
	}

	public static boolean setHelpState(Context context, boolean helpstatus) {
		return obtainSharedPreferences(context).edit().putBoolean("helpStatus", helpstatus).commit();
	}

	public static boolean getHelpState(Context context) {
		// Unlike the other flags this one defaults to true, so an install that never called
		// setHelpState reports true.
		return obtainSharedPreferences(context).getBoolean("helpStatus", true);
	}
	public static boolean getGeneralSoundStatus(Context context, String userId) {
		// The key is built by concatenation: userId "42" reads "generalSettingSound_42" and a null
		// userId reads "generalSettingSound_null". A setting never recorded for a user falls back
		// to true.
		return obtainSharedPreferences(context).getBoolean("generalSettingSound_" + userId, true);
	}

	public static boolean setGeneralSoundStatus(Context context, boolean soundstatus, String userId) {
		return obtainSharedPreferences(context).edit().putBoolean("generalSettingSound_" + userId, soundstatus).commit();
	}

	public static boolean getGeneralVibratorStatus(Context context, String userId) {
		// Uses the same per-user key scheme as the sound flag, but an unset vibrator flag reads as
		// false.
		return obtainSharedPreferences(context).getBoolean("generalSettingVibrator_" + userId, false);
	}

	public static boolean setGeneralVibratorStatus(Context context, boolean virateStatus, String userId) {
		return obtainSharedPreferences(context).edit().putBoolean("generalSettingVibrator_" + userId, virateStatus).commit();
	}

	public static boolean getGeneralOperTip(Context context, String userId) {
		// An unset per-user operation tip flag reads as false.
		return obtainSharedPreferences(context).getBoolean("generalSettingOperTip_" + userId, false);
	}

	public static boolean setGeneralOperTip(Context context, boolean operTip, String userId) {
		return obtainSharedPreferences(context).edit().putBoolean("generalSettingOperTip_" + userId, operTip).commit();
	}

	/**
	 * Parameter order here is terminalNo then value, while setVoltage and the other per-terminal
	 * setters below take the value first; swapping the arguments silently stores the value under
	 * the wrong key.
	 */
	public static boolean setUpdateTime(Context context, String terminalNo, String updateTime) {
		return obtainSharedPreferences(context).edit().putString("updateTime_" + terminalNo, updateTime).commit();
	}

	public static String getUpdateTime(Context context, String terminalNo) {
		// Keyed by terminal number, so each terminal keeps its own update time; returns the empty
		// string when never set.
		return obtainSharedPreferences(context).getString("updateTime_" + terminalNo, "");
	}

	public static boolean setNewsUpdateTime(Context context, String updateTime) {
		// A single global key with no suffix, shared by every user.
		return obtainSharedPreferences(context).edit().putString("newsUpdateTime", updateTime).commit();
	}

	public static String getNewsUpdateTime(Context context) {
		return obtainSharedPreferences(context).getString("newsUpdateTime", "");
	}

	public static boolean setVoltage(Context context, String voltage, String terminalNo) {
		// The key is "voltage_" plus terminalNo; for example, terminal "T1" stores under
		// "voltage_T1".
		return obtainSharedPreferences(context).edit().putString("voltage_" + terminalNo, voltage).commit();
	}

	public static String getVoltage(Context context, String terminalNo) {
		return obtainSharedPreferences(context).getString("voltage_" + terminalNo, "");
	}

	/**
	 * Longitude and latitude are separate string entries, and each commit is its own write. A
	 * reader between two setter calls can therefore see one value updated and not the other.
	 */
	public static boolean setLongitude(Context context, String longitude, String terminalNo) {
		return obtainSharedPreferences(context).edit().putString("longitude_" + terminalNo, longitude).commit();
	}

	public static String getLongitude(Context context, String terminalNo) {
		return obtainSharedPreferences(context).getString("longitude_" + terminalNo, "");
	}

	public static boolean setLatitude(Context context, String latitude, String terminalNo) {
		return obtainSharedPreferences(context).edit().putString("latitude_" + terminalNo, latitude).commit();
	}

	public static String getLatitude(Context context, String terminalNo) {
		return obtainSharedPreferences(context).getString("latitude_" + terminalNo, "");
	}

	/**
	 * Direction and startNum follow the same per-terminal string scheme as voltage.
	 */
	public static boolean setDirection(Context context, String direction, String terminalNo) {
		return obtainSharedPreferences(context).edit().putString("direction_" + terminalNo, direction).commit();
	}

	public static String getDirection(Context context, String terminalNo) {
		return obtainSharedPreferences(context).getString("direction_" + terminalNo, "");
	}

	public static boolean setStartNum(Context context, String startNum, String terminalNo) {
		return obtainSharedPreferences(context).edit().putString("startNum_" + terminalNo, startNum).commit();
	}

	public static String getStartNum(Context context, String terminalNo) {
		return obtainSharedPreferences(context).getString("startNum_" + terminalNo, "");
	}

	/**
	 * Stores a terminal number string per user, keyed by userId rather than by terminal like the
	 * entries above.
	 */
	public static boolean setTerminalNo(Context context, String terminalNo, String userId) {
		return obtainSharedPreferences(context).edit().putString("terminalNo_" + userId, terminalNo).commit();
	}

	public static String getTerminalNo(Context context, String userId) {
		return obtainSharedPreferences(context).getString("terminalNo_" + userId, "");
	}

	/**
	 * Telephone and versionName use fixed keys without a suffix, so one value is shared across all
	 * users on the device.
	 */
	public static boolean setTelephone(Context context, String telephone) {
		return obtainSharedPreferences(context).edit().putString("telephone", telephone).commit();
	}

	public static String getTelephone(Context context) {
		return obtainSharedPreferences(context).getString("telephone", "");
	}

	public static boolean setVersionName(Context context, String versionName) {
		return obtainSharedPreferences(context).edit().putString("versionName", versionName).commit();
	}

	public static String getVersionName(Context context) {
		return obtainSharedPreferences(context).getString("versionName", "");
	}

	public static boolean setProvName(Context context, String provName, String userId) {
		return obtainSharedPreferences(context).edit().putString("provName_" + userId, provName).commit();
	}

	public static String getProvName(Context context, String userId) {
		return obtainSharedPreferences(context).getString("provName_" + userId, "");
	}

	/**
	 * Stored with putInt and read back by getProvId with getInt. SharedPreferences throws
	 * ClassCastException when a key holds a different type, so this key must never be written as a
	 * String.
	 */
	public static boolean setProvId(Context context, int provId, String userId) {
		return obtainSharedPreferences(context).edit().putInt("provId_" + userId, provId).commit();
	}

	public static int getProvId(Context context, String userId) {
		// Returns 0 both when nothing was stored and when 0 was stored explicitly.
		return obtainSharedPreferences(context).getInt("provId_" + userId, 0);
	}
	/**
	 * cityCode is a String while cityId below is an int; both are per-user and each must keep its
	 * own storage type.
	 */
	public static boolean setCityCode(Context context, String cityCode, String userId) {
		return obtainSharedPreferences(context).edit().putString("cityCode_" + userId, cityCode).commit();
	}

	public static String getCityCode(Context context, String userId) {
		return obtainSharedPreferences(context).getString("cityCode_" + userId, "");
	}
	public static boolean setCityName(Context context, String cityName, String userId) {
		return obtainSharedPreferences(context).edit().putString("cityName_" + userId, cityName).commit();
	}

	public static String getCityName(Context context, String userId) {
		return obtainSharedPreferences(context).getString("cityName_" + userId, "");
	}

	public static boolean setCityId(Context context, int cityId, String userId) {
		return obtainSharedPreferences(context).edit().putInt("cityId_" + userId, cityId).commit();
	}

	public static int getCityId(Context context, String userId) {
		return obtainSharedPreferences(context).getInt("cityId_" + userId, 0);
	}

	/**
	 * classa, reqClassno, engine and reqEngineno are all per-user int entries that default to 0.
	 */
	public static boolean setClassa(Context context, int classa, String userId) {
		return obtainSharedPreferences(context).edit().putInt("classa_" + userId, classa).commit();
	}

	public static int getClassa(Context context, String userId) {
		return obtainSharedPreferences(context).getInt("classa_" + userId, 0);
	}

	public static boolean setReqClassno(Context context, int reqClassno, String userId) {
		return obtainSharedPreferences(context).edit().putInt("reqClassno_" + userId, reqClassno).commit();
	}

	public static int getReqClassno(Context context, String userId) {
		return obtainSharedPreferences(context).getInt("reqClassno_" + userId, 0);
	}

	public static boolean setEngine(Context context, int engine, String userId) {
		return obtainSharedPreferences(context).edit().putInt("engine_" + userId, engine).commit();
	}

	public static int getEngine(Context context, String userId) {
		return obtainSharedPreferences(context).getInt("engine_" + userId, 0);
	}

	public static boolean setReqEngineno(Context context, int reqEngineno, String userId) {
		return obtainSharedPreferences(context).edit().putInt("reqEngineno_" + userId, reqEngineno).commit();
	}

	public static int getReqEngineno(Context context, String userId) {
		return obtainSharedPreferences(context).getInt("reqEngineno_" + userId, 0);
	}

	/**
	 * From here on, number, carBrand, engineNo, classNo and refreshTime are per-user strings that
	 * default to empty.
	 */
	public static boolean setNumber(Context context, String number, String userId) {
		return obtainSharedPreferences(context).edit().putString("number_" + userId, number).commit();
	}

	public static String getNumber(Context context, String userId) {
		return obtainSharedPreferences(context).getString("number_" + userId, "");
	}

	public static boolean setCarBrand(Context context, String carBrand, String userId) {
		return obtainSharedPreferences(context).edit().putString("carBrand_" + userId, carBrand).commit();
	}

	public static String getCarBrand(Context context, String userId) {
		return obtainSharedPreferences(context).getString("carBrand_" + userId, "");
	}

	public static boolean setEngineNo(Context context, String engineNo, String userId) {
		return obtainSharedPreferences(context).edit().putString("engineNo_" + userId, engineNo).commit();
	}

	public static String getEngineNo(Context context, String userId) {
		return obtainSharedPreferences(context).getString("engineNo_" + userId, "");
	}

	public static boolean setClassNo(Context context, String classNo, String userId) {
		return obtainSharedPreferences(context).edit().putString("classNo_" + userId, classNo).commit();
	}

	public static String getClassNo(Context context, String userId) {
		return obtainSharedPreferences(context).getString("classNo_" + userId, "");
	}

	public static boolean setRefreshTime(Context context, String refreshTime, String userId) {
		// Each setter overwrites the previous value under the same key; no history is kept.
		return obtainSharedPreferences(context).edit().putString("refreshTime_" + userId, refreshTime).commit();
	}

	public static String getRefreshTime(Context context, String userId) {
		return obtainSharedPreferences(context).getString("refreshTime_" + userId, "");
	}


}
