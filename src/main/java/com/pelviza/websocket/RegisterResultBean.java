package com.pelviza.websocket;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Public fields describing one TV. The switches enable, log, adb, wifi, timingOn and timingOff are
 * booleans and default to false until set. The week lists default to null until set.
 */
public class RegisterResultBean implements Serializable {

	/**
	 * TV 的描述信息
	 */
	public String description;

	/**
	 * TV 的标签信息
	 */
	public String label;

	/**
	 * TV 的 IP 地址
	 */
	public String ip;

	/**
	 * TV 的 MAC 地址
	 */
	public String mac;

	/**
	 * TV 的 OS 信息
	 */
	public String os;

	/**
	 * TV 的 OS 版本号
	 */
	public String version;

	/**
	 * TV 的 OS Arch
	 */
	public String arch;

	/**
	 * TV 的 OS Edition
	 */
	public String edition;

	/**
	 * TV 的 OS Platform
	 */
	public String platform;

	/**
	 *  设备的当前状态
	 */
	public String state;

	/**
	 * TV 的启用状态
	 */
	public boolean enable;

	/**
	 * TV 的密码
	 */
	public String password;

	/**
	 * TV 是否开启日志：true:开 false:关
	 */
	public boolean log;

	/**
	 * TV 是否开启 adb：true:开 false:关
	 */
	public boolean adb;

	/**
	 *  TV 是否开启 wifi：true:开 false:关
	 */
	public boolean wifi;

	/**
	 * 定时开机 true:开 false:关
	 */
	public boolean timingOn;
	/**
	 * 定时开机的日期
	 */
	public ArrayList<String> timingOnWeek;

	/**
	 * 定时开机时间
	 */
	public String timingOnTime;

	/**
	 * 定时关机  true:开 false:关
	 */
	public boolean timingOff;
	/**
	 * 定时关机的日期
	 */
	public ArrayList<String> timingOffWeek;
	/**
	 * 定时关机时间
	 */
	public String timingOffTime;
	/**
	 * TV 的位置
	 */
	public String location;
	/**
	 * 设备唯一标识
	 */
	public String uuid;



}
