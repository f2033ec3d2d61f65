/*
 * Public string constants that name database tables and columns, kept in one class with no methods
 * or state. Callers build queries and read cursors by referring to these fields instead of
 * literals, so the string value, not the field name, is what reaches the database. Because each
 * one is a compile-time constant, Java copies its value into every class that uses it, so changing
 * a value means recompiling those classes as well.
 */
package com.pelviza.db;

public class SQLColumns {
	public static final String accountName = "nickName";
	public static final String accountPsw = "passwrod";
	/**
	 * accountId, userId, game_id, autokey_id and ipId all hold the same "_id" string, so any of
	 * them names the same column in whichever table a query targets.
	 */
	public static final String accountId = "_id";
	/**
	 * Each field whose name starts with table_ holds a table name rather than a column name.
	 */
	public static final String table_account = "accountNumber";
	public static final String userId = "_id";
	public static final String userName = "userName";
	public static final String userPsw = "userPsw";
	public static final String userIp = "userIp";
	public static final String userLockPsw = "userLockPsw";
	public static final String userDescripte = "userDescripte";
	public static final String userYu = "userYu";
	public static final String userZhuanfa = "userZhuanfa";
	public static final String userYuancheng = "userYuancheng";
	public static final String userHwDecoder = "userHwDecoder";
	public static final String userLiuliang = "userLiuliang";
	public static final String table_userInfo = "person";
	public static final String userPort = "userPort";
	public static final String table_gameitem = "gameItem";
	public static final String game_id = "_id";
	/**
	 * type and keyType both hold "type", and tag and viewTag both hold "tag", so either field of a
	 * pair yields the same column.
	 */
	public static final String type = "type";
	public static final String label = "label";
	public static final String tag = "tag";
	public static final String viewTag = "tag";
	public static final String alignTop = "alignTop";
	public static final String alignLeft = "alignLeft";
	public static final String keyType = "type";
	public static final String keyIcon = "icon";
	public static final String versionCode = "versionCode";
	public static final String keyCode = "keyCode";
	public static final String backState = "backState";
	public static final String table_auto_keyboard = "autoKey";
	public static final String autokey_id = "_id";
	public static final String scaleX = "scaleX";
	public static final String scaleY = "scaleY";
	public static final String visible = "visible";
	/**
	 * labe is a separate value from label, so the two fields name two different columns.
	 */
	public static final String labe = "labe";
	public static final String getX = "getX";
	public static final String getY = "getY";
	public static final String scaleW = "scaleW";
	public static final String scaleH = "scaleH";
	public static final String dirL = "dirL";
	public static final String dirLCode = "dirLCode";
	public static final String dirR = "dirR";
	public static final String dirRCode = "dirRCode";
	public static final String dirT = "dirT";
	public static final String dirTCode = "dirTCode";
	public static final String dirB = "dirB";
	public static final String dirBCode = "dirBCode";

	public static final String uuid = "uuid";
	public static final String deviceScreenResolution = "deviceScreenResolution";
	public static final String userScreen = "userScreen";
	
	public static final String common = "common";
	public static final String old = "old";
	public static final String config = "config";
	public static final String token = "token";
	
/**
 * The ip-related values differ from their field names, for example ipDescripte maps to "describe",
 * ipState to "isSelect" and ipWindowS to "windowsYu", so searches for a column must use the value.
 */
public static final String isCanMove="isCanMove";
// 鼠标变量
public static final String mouseSpeed="mouseSpeed";
public static final String table_ip="hostIp";
public static final String ipName="ip";
public static final String ipId="_id";
public static final String ipDescripte="describe";
public static final String ipPort="port";
public static final String ipState="isSelect";
public static final String ipWindowS="windowsYu";
public static final String sensorSpeedX="sensorSpeedX";
public static final String sensorSpeedY="sensorSpeedY";

// 虚拟按键位置
public static final String topPos="top";
/**
 * topPos and top both hold "top", and leftPos and left both hold "leftPos", so the short and long
 * forms of each side are interchangeable.
 */
public static final String leftPos="leftPos";
public static final String bottomPos="bottom";
public static final String rightPos="rightPos";
public static final String top="top";
public static final String left="leftPos";
public static final String bottom="bottom";
public static final String right="rightPos";
// 判断新老桌面
public static final String deskCommon="deskCommon";
public static final String deskOld="deskOld";

}
