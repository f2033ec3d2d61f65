package com.pelviza.bean;

//本地数据存储：
public class SettingDataBean {
    /**
     * Plain holder for locally stored playback settings.
     */
    public int quality;                 // 画面质量
    public String resolution;           // 分辨率
    public boolean showFps;             // 显示帧率
    public boolean hideFloat;           // 悬浮按钮
}
