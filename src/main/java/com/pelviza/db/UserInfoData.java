/*
 * Mutable holder for one user or connection record, made of private fields with a getter and
 * setter for each, plus one derived boolean. Most field names follow the column names in
 * SQLColumns, but some do not, for example lockPsw and backStage. Nothing is checked or converted
 * on set, so a field holds exactly what was last passed in. Until it is set, a String field is
 * null and an int field is 0.
 */
package com.pelviza.db;

public class UserInfoData {
	private int _id;
	private String userName;
	private String userPsw;
	private String userIp;
	
	/**
	 * screen is reachable only through getScreen and setScreen, and no other member reads it.
	 */
	private String screen;
	
	public String getScreen() {
		return screen;
	}
	
	public void setScreen(String screens) {
		this.screen = screens;
	}

	// 0未设置密码，1已设置密码
	private int lockPsw;
	// ip描述
	private String userDescripte;
	/**
	 * backStage is an int, while the similar column constant in SQLColumns is spelled backState.
	 */
	private int backStage;
	private String token;
	public String getToken() {
		return token;
	}
	public void setToken(String tokens) {
		this.token = tokens;
	}

	private String userYu;

	/**
	 * userYuancheng and userZhuanfa are ints, while userHwDecoder and userLiuliang are Strings, so
	 * callers must use the matching numeric or text type.
	 */
	private int userYuancheng;

	private String userHwDecoder;

	private String userLiuliang;

	private int userZhuanfa;
	private String userPort;
	private String versionCode;
	
	private String uuid;
	private String deviceScreenResolution;
	
	public String getDeviceScreenResolution() {
		return deviceScreenResolution;
	}
	
	public void setDeviceScreenResolution(String deviceScreenResolution) {
		this.deviceScreenResolution = deviceScreenResolution;
	}
	
	public String getUuid() {
		return uuid;
	}
	
	public void setUuid(String uuids) {
		this.uuid = uuids;
	}
	
	public int getBackStage() {
		return backStage;
	}
	
	public void setBackStage(int backStage) {
		this.backStage = backStage;
	}
	
	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	

	public int getLockPsw() {
		return lockPsw;
	}

	public void setLockPsw(int lockPsw) {
		this.lockPsw = lockPsw;
	}

	public String getUserPort() {
		return userPort;
	}

	public void setUserPort(String userPort) {
		this.userPort = userPort;
	}

	/**
	 * Returns 0 for a record whose id was never set.
	 */
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getUserLiuliang() {
		return userLiuliang;
	}

	public void setUserLiuliang(String userLiuliang) {
		this.userLiuliang = userLiuliang;
	}

	public int getUserYuancheng() {
		return userYuancheng;
	}

	public void setUserYuancheng(int userYuancheng) {
		this.userYuancheng = userYuancheng;
	}

	public int getUserZhuanfa() {
		return userZhuanfa;
	}

	public void setUserZhuanfa(int userZhuanfa) {
		this.userZhuanfa = userZhuanfa;
	}

	public String getUserHwDecoder() {
		return userHwDecoder;
	}

	public void setUserHwDecoder(String userHwDecoder) {
		this.userHwDecoder = userHwDecoder;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIp() {
		return userIp;
	}

	public void setUserIp(String userIp) {
		this.userIp = userIp;
	}

	public String getUserYu() {
		return userYu;
	}

	public void setUserYu(String userYu) {
		this.userYu = userYu;
	}

	public String getUserDescripte() {
		return userDescripte;
	}

	public void setUserDescripte(String userDescripte) {
		this.userDescripte = userDescripte;
	}

	public String getUserPsw() {
		return userPsw;
	}

	public void setUserPsw(String userPsw) {
		this.userPsw = userPsw;
	}
	
    /**
     * Derived from userZhuanfa and not stored: any nonzero value gives true, so 1 or -1 give true
     * and 0 gives false. It therefore changes only through setUserZhuanfa.
     */
    public boolean getForward(){
        return userZhuanfa != 0;
    }
}
