/*
 * Gathers shared constants: key names, the option values stored under some of them (bitrate,
 * resolution, input-mode choices), heartbeat message texts, integer message codes and web page
 * addresses. Most are final, but the address fields are plain statics, so they can be reassigned
 * at run time.
 */
package com.pelviza.utils;

/**
 * 常量类
 *
 */
public class constants {
    public static final int mouseOrSinger = 5;//touch is singer
    /**
     * Bitrate choices as text labels, 16 down to 1 Mbps, with LIULINAG_NO as the off choice.
     */
    public static final String LIULINAG_16 = "16Mbps";
    public static final String LIULINAG_8 = "8Mbps";
    public static final String LIULINAG_4 = "4Mbps";
    public static final String LIULINAG_2 = "2Mbps";
    public static final String LIULINAG_1 = "1Mbps";
    public static final String LIULINAG_NO = "关闭";
    public static final String UpdateLiuliang = "UpdateLiu";//无损超清
    /**
     * These resolutions are written as width*height, but the SCREEN_REMO arrays use widthxheight,
     * so code comparing the two must not mix the forms.
     */
    public static final String SCREEN_WIDTH_1 = "1920*1080";
    public static final String SCREEN_WIDTH_2 = "1600*900";
    public static final String SCREEN_WIDTH_3 = "1366*768";
    public static final String DeskQuality = "DeskQuality";
    public static final String DeskFps = "DeskFps";
    public static final String TouchMode = "TouchMode";
    public static final String VibrateFlag = "vibrate";
    public static final String MouseKeyBoardVibrate = "MouseKeyBoard"; //鼠标键盘模式下  不震动
    public static final String ShowGestureIntrude = "showGestureIntrude"; //是否显示过屏幕手势手势介绍界面
    public static final String Ask_PERMISSION = "ask_permission";
    public static final String SHOW_HELP = "show_help";
    public static final String Save_name = "saveName";
    public static final String SHOW_PHONE_TIP = "show_phone_tip";

    /**
     * These three are not final and have no initial value, so they stay null until some code
     * assigns them.
     */
    public static String LOGIN_URL;
    public static String HOME_URL;
    public static String CONCERT_URL;
    /**
     * Values for the touch-mode choice. MouseModel and AutoKeyMouse both hold "mouse", so the two
     * cannot be told apart by value.
     */
    public static final String TouchModel = "touch";
    public static final String MouseModel = "mouse";

    public static final String DeskCommon = "deskCommon";//通用画质
    public static final String DeskOld = "deskOld";//旧设备模式


    public static final String InputCommon = "common";//通用输入
    public static final String InputOld = "old";//旧设备模式

    public static final String HW_DECODER_H264 = "H264";//硬解H264
    public static final String HW_DECODER_H265 = "H265";//硬解H265
    public static final String AutoKeyBoardStyle = "AutoKeyBoardStyle";//自动匹配输入法隐藏模式

    public static final String AutoKey1 = "1";//默认模式
    public static final String AutoKey2 = "2";//长编辑模式
    public static final String AutoKey3 = "3";//短编辑模式
    public static final String AutoKeyNor = "nor";//正常
    public static final String AutoKeyState = "state";//状态
    public static final String AutoKeyDir = "Dir";//目录类型
    public static final String AutoKeyMouse = "mouse";//鼠标类型


    //分辨率常量
    public static final String[] SCREEN_REMO_1 = {"1920x1728", "1600x1440", "1280x1152"};
    /**
     * Each array, like SCREEN_REMO_1, lists three sizes in descending width. For example,
     * 2048x1536, 1600x1200 and 1024x768 are all 4:3.
     */
    public static final String[] SCREEN_REMO_2 = {"2048x1536", "1600x1200", "1024x768"};
    public static final String[] SCREEN_REMO_3 = {"1920x1280", "1680x1120", "960x640"};
    public static final String[] SCREEN_REMO_4 = {"1920x1200", "1680x1050", "1280x800"};
    public static final String[] SCREEN_REMO_5 = {"1920x1080", "1600x900", "1366x768"};
    public static final String[] SCREEN_REMO_6 = {"2340x1231", "1920x1010", "1366x718"};
    public static final String[] SCREEN_REMO_7 = {"2640x1080", "2200x900", "1920x800"};

    public static final String EDIT_IP = "edit_ip";
    public static final String SELECT_IP = "select_ip";
    public static final String Devices = "Devices:";
    /**
     * Heartbeat probe text and its expected reply; both sides must use these exact strings.
     */
    public static final String HeartBeat = "Living?";//心跳
    public static final String ReplyHeart = "phoneLiving";//心跳回复
    public static final String Logout = "Logout";//退出登录
    public static final String FIRST_RUN = "first_run";//第一次进入

    public static final String Show_Step_One = "stepOne";//显示第一步引导界面
    public static final String Show_Step_Two = "stepTwo";//显示第二步引导界面


    /**
     * Distinct codes 1 to 4. Reusing a value would make two actions indistinguishable to code that
     * switches on them.
     */
    public final static int show_soft_window = 0x01;
    public final static int copy = 0x02;
    public final static int zhantie = 0x03;
    public final static int disConnect = 0x04;
    public static final String SHOW_First_install_TIP = "SHOW_First_install_TIP";

    /**
     * phone_h5_home and phone_index_url hold the same address. Both are plain statics, so changing
     * one does not change the other.
     */
    public static String phone_h5_home = "https://web.vendor.example/mobile.html#/index";
    public static String phone_LOGIN_Url = "https://web.vendor.example/mobile.html#/login";
    public static String phone_Concert_Url = "https://web.vendor.example/mobile.html#/cooperation";
    public static String phone_index_url = "https://web.vendor.example/mobile.html#/index";
    public static String phone_user_agreement = "https://web.vendor.example/mobile.html#/agree?type=1";
    public static String phone_user_authority = "https://web.vendor.example/mobile.html#/agree?type=2";

    /**
     * Pages for the vr client, parallel to the phone_ set but without the agreement pages.
     */
    public static String vr_h5_home = "https://web.vendor.example/client.html";
    public static String vr_LOGIN_Url = "https://web.vendor.example/client.html#/login";
    public static String vr_Concert_Url = "https://web.vendor.example/client.html#/cooperation";

    public static String Update_Config_Url = "https://dl.vendor.example/android/latest.yml";//更新配置文件地址
    /**
     * Update_File_Url ends with a slash, so a file name can be appended directly.
     */
    public static String Update_File_Url = "https://dl.vendor.example/android/";//更新安装包地址

}
