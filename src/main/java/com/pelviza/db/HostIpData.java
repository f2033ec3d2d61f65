/*
 * Serializable holder for one saved host entry, written to and read from the hostIp table by
 * DBSQLManager. Its _id picks the row that updateIp rewrites.
 */
package com.pelviza.db;

import java.io.Serializable;

public class HostIpData implements Serializable {

    /**
     * 端口号
     */
    private String port;
    /**
     * Saved as a string in the hostIp column windowsYu.
     */
    private String windowsYu;
    private String ip;
    /**
     * 私有的Id,用于更新
     */
    private int _id;
    /**
     * 说明
     */
    private String describe;
    /**
     * 选中状态
     */
    private int isSelect;
    /**
     * 后台状态
     */
    private int backStage;

    /**
     * Saved in the hostIp column named backState, not backStage.
     */
    public int getBackStage() {
        return backStage;
    }

    public void setBackStage(int backStage) {
        this.backStage = backStage;
    }

    public int getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getWindowsYu() {
        return windowsYu;
    }

    public void setWindowsYu(String windowsYu) {
        this.windowsYu = windowsYu;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
