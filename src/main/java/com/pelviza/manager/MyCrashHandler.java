/*
 * Handles uncaught exceptions by building a text report of time, app version, channel, stack trace
 * and the static fields of Build, writing it to errorLog.txt through FileUtil and to the log, then
 * handing the exception to the handler that was the default when getInstance first ran. Once that
 * handler returns, it pauses one second, starts the main screen and kills its own process.
 * getInstance must be called before this handler is used, because it captures the context and the
 * earlier default handler.
 */
package com.pelviza.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.pelviza.activity.MainActivity;
import com.pelviza.utils.FileUtil;
import com.pelviza.utils.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;

public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

    private static MyCrashHandler myCrashHandler;//单例

    /**
     * Set only by the first getInstance call and used for every report and for the restart.
     */
    private static Context mContext;

    /**
     * Captured at the first getInstance, before this handler can replace it, so the chain passes
     * on to the earlier handler instead of looping back here.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;

    private MyCrashHandler() {
    }

    public static synchronized MyCrashHandler getInstance(Context context) {
        if (myCrashHandler == null) {
            myCrashHandler = new MyCrashHandler();
            mContext = context;
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        return myCrashHandler;
    }
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        //程序崩溃时触发线程  以下用来捕获程序崩溃异常
        Log.e("uncaughtException", "uncaughtException--");
        StringWriter stackTrace = new StringWriter();
        ex.printStackTrace(new PrintWriter(stackTrace));
        StringBuilder errorReport = new StringBuilder();
        PackageInfo info = null;
        try {
            PackageManager manager = mContext.getPackageManager();
            info = manager.getPackageInfo(mContext.getPackageName(), 0);
            String version = info.versionName;
            errorReport.append("......................." + new Date(System.currentTimeMillis()).toLocaleString() + "........................");//用于区分不同分隔线 这样可以定位
            errorReport.append("\r\n");//换行
            errorReport.append("错误信息\n");
            errorReport.append("版本号:" + version + "\r\n");
            errorReport.append("渠道:" + StringUtils.getChannel(mContext) + "\r\n");
            errorReport.append(stackTrace.toString());
            errorReport.append("\r\n");
            // Each static Build field is appended as name=value; field.get(null) reads a static
            // field without needing an instance.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                if (!Modifier.isStatic(field.getModifiers())) continue; // Build's values are static fields; the host's Build also has an instance field
                field.setAccessible(true);
                errorReport.append(field.getName() + "=" + field.get(null).toString() + "\r\n");
            }
            errorReport.append(new StringBuilder().append("\r\n").append(".......................分割线........................").append("\r\n").append("\r\n").toString());
            FileUtil.writeToSdCard(mContext, errorReport.toString(), "errorLog.txt");//写入本地文件
            Log.e("uncaughtException", errorReport.toString());
            // If the earlier handler does not return, the pause, restart and kill below never run.
            defaultHandler.uncaughtException(thread, ex);//赋予一个默认的处理器  自己处理不了的交给他
            Thread.sleep(1000);
            //重启
            Intent intent = new Intent(mContext, MainActivity.class);
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP drops
            // screens above an existing main screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("uncaughtException", "uncaughtException--Exception");
        }
    }}
