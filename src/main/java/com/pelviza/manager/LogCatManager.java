/*
 * Keeps a process-wide singleton that mirrors this app's logcat output into a file named log in a
 * folder under the app's save path. getInstance runs init once, which creates the folder or, when
 * it already exists, first copies the previous log into a second folder before the new run
 * truncates it. start launches one LogDumper thread that runs the logcat command and writes each
 * non-empty line containing the process id; stop sets a flag that the thread checks between lines
 * and forgets the thread. The paths are static fields set by init, so init must run before start.
 */
package com.pelviza.manager;

import android.content.Context;
import android.util.Log;

import com.pelviza.utils.FileSavePathUtil;
import com.pelviza.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

public class LogCatManager {
    /**
     * Created lazily by getInstance without synchronization.
     */
    private static LogCatManager instance;
    private String TAG = "LogCatManager";
    private LogDumper mLogDumper = null;
    /**
     * Process id of this app, used as the text each written log line must contain.
     */
    private int mPid;
    /**
     * Folder that receives the current log; keeps its earlier value if the save path is empty.
     */
    public static String PATH_LOGCAT = "";
    /**
     * Folder that keeps the previous run's log; set only when the first folder already existed.
     */
    public static String PATH_LOGCAT_2 = "";

    public static String log = "1Log";
    public static String log2 = "2Log";

    private LogCatManager(Context context) {
        init(context);
        mPid = android.os.Process.myPid();
    }

    public void init(Context context) {
        String path = FileSavePathUtil.getPath(context);
        // Without a save path neither folder is created and both paths keep their earlier values.
        if (StringUtils.isEmpty(path)) {
            return;
        }
        File appDir = new File(path, log);
        try {
            if (appDir.exists()) {
                PATH_LOGCAT = appDir.getPath();
                File appDir2 = new File(FileSavePathUtil.getPath(context), log2);
                // mkdirs is needed because copyFile does not create the target folder.
                appDir2.mkdirs();
                PATH_LOGCAT_2 = appDir2.getPath();
                //把之前的日志复制到2Log文件夹
                copyFile(PATH_LOGCAT+"/"+"log",PATH_LOGCAT_2+"/"+"log");
            } else {
                appDir.mkdirs();
            }
            // Set again after both branches, so the current log folder is the same whether or not
            // it existed.
            PATH_LOGCAT = appDir.getPath();
            Log.e(TAG, "存储路径 " + PATH_LOGCAT);

        } catch (Exception e) {
        }

        Log.e(TAG, "********************************************* start Logcat " + new Date(System.currentTimeMillis()).toLocaleString() + "  ***********************************************");
    }

    /**
     * Later calls ignore their context; only the first one picks the folders.
     */
    public static LogCatManager getInstance(Context context) {
        if (instance == null) {
            instance = new LogCatManager(context);
        }
        return instance;
    }

    public void start() {
        // Calling start again before stop does nothing, as the existing dumper is kept.
        if (mLogDumper == null) {
            mLogDumper = new LogDumper(String.valueOf(mPid), PATH_LOGCAT);
            mLogDumper.start();
        }
    }

    public void stop() {
        if (mLogDumper != null) {
            mLogDumper.stopLog();
            // Cleared at once; the old thread may still wait in readLine before it sees the flag,
            // while a following start makes a new dumper right away.
            mLogDumper = null;
        }
    }

    private class LogDumper extends Thread {
        private Process logcatProc;
        private BufferedReader mReader = null;
        /**
         * Cleared by stopLog to end the read loop at the next line.
         */
        private boolean mRunning = true;
        String cmd = null;
        private FileOutputStream out = null;
        private String proId;

        public LogDumper(String pid, String dir) {
            String date = StringUtils.getFileName();
            Log.e(TAG, "日志时间: " + date);
            proId = pid;
            try {
                // Opening the stream truncates the existing log, which init copied aside
                // beforehand; if opening fails, out stays null and lines are read but not written.
                out = new FileOutputStream(new File(dir, "log"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            cmd = "logcat  | grep \"(" + proId + ")\"";//打印所有日志信息
        }

        public void run() {
            try {
                logcatProc = Runtime.getRuntime().exec(cmd);
                mReader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
                String line = null;
                // readLine blocks until logcat prints a line, so the flag is checked only when one
                // arrives or the stream ends.
                while (mRunning && (line = mReader.readLine()) != null) {
                    if (!mRunning) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    // Keeps only lines holding the pid text; with pid 1234, any line containing
                    // 1234 anywhere is written.
                    if (out != null && line.contains(proId)) {
                        out.write((line + "\n").getBytes());
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Cleanup runs on a normal end, on stop or on error: the logcat process is
                // destroyed and the reader and file are closed.
                if (logcatProc != null) {
                    logcatProc.destroy();
                    logcatProc = null;
                }
                if (mReader != null) {
                    try {
                        mReader.close();
                        mReader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                        out = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public void stopLog() {
            mRunning = false;
        }
    }


    //复制单个文件
    public void copyFile(String oldPath$Name, String newPath$Name) {
        // A missing source leaves the target untouched; otherwise the target is overwritten and
        // filled in 1444-byte chunks until read returns -1.
        try {
            File oldFile = new File(oldPath$Name);
            if (!oldFile.exists()) {//文件不存在时
                return;
            } else {
                FileInputStream fileInputStream = new FileInputStream(oldPath$Name);//读入原文件
                FileOutputStream fileOutputStream = new FileOutputStream(newPath$Name);
                byte[] buffer = new byte[1444];
                int byteRead = 0;
                int byteSum = 0;
                while ((byteRead = fileInputStream.read(buffer)) != -1) {
                    byteSum += byteRead;//字节数
                    System.out.println(byteSum);
                    fileOutputStream.write(buffer,0,byteRead);
                }
                fileInputStream.close();
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so init goes on even when the copy fails.
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

}
