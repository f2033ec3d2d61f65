/*
 * Application subclass that keeps a static reference to itself and carries session state (user
 * info, the connection bean and the currently selected machine) for other classes to read through
 * getInstance(). The reference is set in onCreate, so getInstance() returns null before then.
 * init() must be called after that, because it hands the reference to the log redirector, the
 * crash handler and the WeChat setup.
 */
package com.pelviza.utils;

import android.app.Application;

import com.pelviza.bean.ConnectVMBean;
import com.pelviza.bean.MachinesListBean;
import com.pelviza.db.UserInfoData;
import com.pelviza.manager.LogCatManager;
import com.pelviza.manager.MyCrashHandler;
import com.pelviza.vegarena.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class MyApplication extends Application {
    private static MyApplication app;
    private UserInfoData userInfo;
    private ConnectVMBean connectVMBean;
    private MachinesListBean.machineInfo currentSelectVM;
    public static IWXAPI sApi;//微信实例

    public MyApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static MyApplication getInstance() {
        return app;
    }

    /**
     * Installs the crash handler on the calling thread only, not as the default handler for other
     * threads; sApi stays null until this runs.
     */
    public static void init() {
        // 日志重定向
        LogCatManager.getInstance(app).start();
        // 程序发生异常，收集异常
        Thread.currentThread().setUncaughtExceptionHandler(MyCrashHandler.getInstance(app));

        sApi = WXEntryActivity.initWeiXin(app);
    }

    public UserInfoData getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoData userInfo) {
        this.userInfo = userInfo;
    }

    public ConnectVMBean getConnectVMBean() {
        return connectVMBean;
    }

    public void setConnectVMBean(ConnectVMBean connectVMBean) {
        this.connectVMBean = connectVMBean;
    }

    public MachinesListBean.machineInfo getCurrentSelectVM() {
        return currentSelectVM;
    }

    public void setCurrentSelectVM(MachinesListBean.machineInfo currentSelectVM) {
        this.currentSelectVM = currentSelectVM;
    }
}
