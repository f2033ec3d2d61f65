/*
 * Runs the TV screen that streams a remote desktop. Before a session it shows a home page whose
 * login, guide, download, recharge and "more" panels are driven by remote-control keys; during a
 * session it forwards keys, touches and mouse motion to the remote machine. Control centers on the
 * main-thread handler, which is handed to Cldauth in onResume and to MaxviewerCommunicator and
 * RemoteCanvas. Its messages drive connecting, success, drops, reconnect timeouts, phone
 * heartbeats, and share or recharge notices. A connect message runs vmConnected to build the
 * session objects, and the success message hides the home layers, sets ConnectSuccess and starts a
 * once-per-second stats task. The key, touch and message paths all read shared flags
 * (ConnectSuccess, Connecting, ShareConnect, reconnectTimes, MainDisConnect), and disconnectDesk
 * resets them.
 */
package com.pelviza.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelviza.Interface.ICloseFirstReeFragment;
import com.pelviza.Interface.JumpToFragment;
import com.pelviza.Interface.TVDisconnectDesk;
import com.pelviza.broadcast.HomeKeyReceiver;
import com.pelviza.cldauth.Cldauth;
import com.pelviza.cldauth.CldauthHolder;
import com.pelviza.db.DBSQLManager;
import com.pelviza.db.UserInfoData;
import com.pelviza.fragment.TVDeskSlidingFragment;
import com.pelviza.fragment.TvDownloadFragment;
import com.pelviza.fragment.TvFistSeeRookieFragment;
import com.pelviza.fragment.TvLoginFragment;
import com.pelviza.fragment.TvMoreFragment;
import com.pelviza.fragment.TvRechargeFragment;
import com.pelviza.fragment.TvRookieFragment;
import com.pelviza.manager.LocalActivityMgr;
import com.pelviza.manager.ToastManager;
import com.pelviza.maxviewer.MaxviewerCommunicator;
import com.pelviza.maxviewer.MaxviewerGestures;
import com.pelviza.maxviewer.RemoteCanvas;
import com.pelviza.maxviewer.Utils;
import com.pelviza.utils.MyApplication;
import com.pelviza.utils.SharePerferenceUtils;
import com.pelviza.utils.StringUtils;
import com.pelviza.utils.ToastUtils;
import com.pelviza.utils.VersionsUtils;
import com.pelviza.utils.constants;
import com.pelviza.vegarena.R;
import com.pelviza.websocket.ConnectParseBean;
import com.pelviza.websocket.TVRechargeBean;
import com.pelviza.websocket.TVSendMsgBean;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RemoteTvActivity extends Activity implements View.OnClickListener, JumpToFragment, TVDisconnectDesk , ICloseFirstReeFragment {

    private String TAG = "RemoteTvActivity";

    /**
     * Obtained from CldauthHolder in onCreate and used for the gateway session, phone messages,
     * connect/disconnect callbacks and periodic stats reports.
     */
    Cldauth cldauth;
    private ImageView videoView;
    /**
     * Single-thread pool that runs reportRunnable once per second while a desktop is shown. It is
     * created in initView so that onDestroy and the drop messages can shut it down, and it is
     * replaced by a new pool on each success because a shut-down executor accepts no more tasks.
     */
    ScheduledExecutorService scheduler;
    private RelativeLayout rlParent;
    private RelativeLayout fragmentParent;
    public FrameLayout frameLayout;
    private LinearLayout fpsLayout;
    private TextView tvFps;
    private TextView tvTime;
    private TextView tvRate;
    private TextView tvMbps;

    private TextView tvWifi;
    private TextView tvToLogin;
    private TextView tvShareDetail;
    private TextView tvDpadDown;



    /**
     * True while the frame layout should hold Android pointer capture. Focus changes, onResume and
     * onPause use it to re-request or release capture, and the captured-pointer listener drops
     * capture as soon as it sees the flag false.
     */
    private boolean uiCursorCapture = false;

    /**
     * These stats are written as strings by reportRunnable on the scheduler thread and read on the
     * main thread when messages 126 and 125 arrive.
     */
    private String currentBit;
    private String currentFrame;
    private String delayTime;


    /**
     * The session object for the remote desktop. It is created once in onCreate and then
     * reinitialised for every connection in vmConnected.
     */
    public MaxviewerCommunicator communicator;
    /**
     * Rebuilt in vmConnected for each new connection and read by the stats task, the touch paths
     * and disconnectDesk.
     */
    public RemoteCanvas canvas;
    /**
     * Connecting is set when a connect request is accepted; ConnectSuccess replaces it when
     * message 4 arrives. Both are cleared together by disconnectDesk.
     */
    private boolean ConnectSuccess = false;
    private boolean Connecting = false;
    /**
     * Reconnect counter read by the drop messages. The value 3 is the "stop retrying" state: a
     * drop that arrives while it is 3 disconnects without opening the login page and resets it to
     * 0, and a new session sets it back to 0 in message 4.
     */
    private int reconnectTimes = 0;
    /**
     * True for a session started by message 116 and false for message 105. While it is true, the
     * connect-success and VM-disconnect callbacks to cldauth are skipped, and so are the user-id
     * push and the toast.
     */
    private boolean ShareConnect = false;
    /**
     * machineCode and verificationCode come from the connect parameters and, together with the
     * first eight characters of the device uuid, form the share QR content.
     */
    private String machineCode = "";
    private String verificationCode = "";
    /**
     * Set by message 30. While it is true, drop messages do not start a reconnect, and timeout
     * messages show the countdown layer instead of disconnecting.
     */
    private boolean MainDisConnect = false;
    private RelativeLayout rlMainDisconnect;
    private TextView tvMainDisconnect;
    /**
     * Countdown value shown on the main-display-disconnect layer. Message 30 resets it to 5 and
     * each message 33 shows the value and then decrements it.
     */
    private int MainDisConnectTimes = 5;

    /**
     * Reconnect progress dialog. It is built and dismissed at once in initView, so later code only
     * has to show or dismiss it, and cancelling it runs connectCancel.
     */
    private ProgressDialog pd;

    private ImageView ivPhoneTip;

    private String userId = "";

    private Button btnLogin;
    private Button btnNewbody;

    /**
     * Taken during field initialisation. showFragment fetches it again if it is null.
     */
    private FragmentManager fragmentManager = getFragmentManager();
    private FragmentTransaction beginTransaction;

    private TvLoginFragment loginFragment;
    private TvRookieFragment rookieFragment;
    private TVDeskSlidingFragment slidingFragment;
    private TvMoreFragment moreFragment;
    private TvDownloadFragment downloadFragment;
    private TvFistSeeRookieFragment fistSeeRookieFragment;
    private TvRechargeFragment rechargeFragment;


    /**
     * Share overlay with the QR code. It is toggled by the down key while connected, by messages
     * 26 and 27, and by BACK; every disconnect path hides it.
     */
    private RelativeLayout rlShare;
    private ImageView ivShareQR;
    private ImageView ivHandGif;

    private MaxviewerGestures gestures;
    private String deviceName = "";
    private TVRechargeBean rechargeBean;
    /**
     * Network state from the gateway: message 101 sets it and message 100 clears it. The login QR
     * fragment is only opened while it is true.
     */
    private boolean netFlag = false;
    /**
     * Id of the paired phone, filled from a "Devices:" message. heartBeat sends its probes to this
     * id.
     */
    private String phoneUUid = "";


    /**
     * Cleared by each heartBeat probe and set when the phone answers "phoneLiving". checkReply
     * reads it five seconds after the probe.
     */
    private boolean hasReplied = false;
    /**
     * Handler message code that means the phone did not answer a heartbeat, so it must not collide
     * with any other case value in handler.
     */
    private final int phoneOffline = 404;

    private DBSQLManager dbsqlManager;
    private UserInfoData userInfo;
    private HomeKeyReceiver homeReceiver;
    /**
     * Raw pixel size of the cursor bitmap decoded in initCursor, passed to UpdateCursorBitmap as
     * the target size.
     */
    public int cursorbitmapWidth;
    public int cursorbitmapHeight;
    /**
     * Uuid of the desktop being connected. vmConnected compares it with incoming requests so that
     * a repeat request for the same desktop is not reconnected.
     */
    private String connectedUUid;
    /**
     * Guards the heartbeat restart in disconnectDesk so that only one heartbeat loop starts per
     * session. Message 4 clears it again on success.
     */
    private boolean heartFlag = false;
    /**
     * Tick counter for reportRunnable. It runs from 1 to 30, and the stats are reported when it
     * reaches 30.
     */
    private int getDelayTime = 1;
    /**
     * The same instance is reused for every session; only the scheduler around it is replaced.
     */
    private deskReportRunnable reportRunnable = new deskReportRunnable();
    /**
     * Time of the last first BACK press, shared by appBack and appBackNotFinish for the two-second
     * double-press rule.
     */
    private long exitTime;


    /**
     * Loads the saved user into MyApplication, creates the communicator on this activity's handler
     * and builds the views. initCursor must follow the communicator's creation because it writes
     * the communicator's cursor bitmaps. After that it registers the home-key receiver and fetches
     * the shared Cldauth, and the connection itself starts later in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("tvclient", "Android version " + Build.VERSION.RELEASE);
        Log.e("tvclient", "App version " + VersionsUtils.getVersions(this));
        Log.e("tvclient", "渠道 " + StringUtils.getChannel(this));

        super.onCreate(savedInstanceState);
        dbsqlManager = DBSQLManager.getDBManager(this);
        userInfo = dbsqlManager.query();
        MyApplication.getInstance().setUserInfo(userInfo);
        communicator = new MaxviewerCommunicator(this, handler, 0);

        initView();
        initCursor();

        initReceiver();

        cldauth = CldauthHolder.CldauthGet();

        LocalActivityMgr.getInstance().pushActivity(this);
    }

    /**
     * Listens for the close-system-dialogs broadcast and passes this activity to the receiver as
     * its callback, which is how homePress is reached.
     */
    private void initReceiver() {
        homeReceiver = new HomeKeyReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (Build.VERSION.SDK_INT >= 26) {//注册时声明广播为导出
            registerReceiver(homeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(homeReceiver, intentFilter);
        }
        homeReceiver.setInterface(this);
    }

    /**
     * Decodes the cursor drawable twice into two separate bitmaps so that onCursorUpdateBitmap can
     * alternate between them. openRawResource fills value with the resource density, and inScaled
     * false keeps the bitmap at its raw pixel size, so the stored width and height are unscaled
     * pixels.
     */
    void initCursor() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        TypedValue value = new TypedValue();
        this.getResources().openRawResource(R.drawable.touming, value);
        options.inTargetDensity = value.density;
        options.inScaled = false;
        communicator.cursorbitmap1 = BitmapFactory.decodeResource(
                this.getResources(), R.drawable.touming, options);
        communicator.cursorbitmap2 = BitmapFactory.decodeResource(
                this.getResources(), R.drawable.touming, options);
        cursorbitmapWidth = communicator.cursorbitmap1.getWidth();
        cursorbitmapHeight = communicator.cursorbitmap1.getHeight();

    }

    /**
     * Releases pointer capture while the activity is in the background. onResume asks for it again
     * if uiCursorCapture is still set.
     */
    @Override
    protected void onPause() {
        Log.e(TAG, "onPause " + this.hashCode());
        super.onPause();
        if (VersionsUtils.ApiGreaterEight()) {
            frameLayout.releasePointerCapture();
        }
    }

    @Override
    public void finish() {
        super.finish();
        Log.e(TAG, "finish");
    }

    /**
     * Drops every pending handler message and runnable first, so heartbeats, timeouts and
     * countdowns cannot run against a destroyed activity. It then releases the communicator's
     * devices, unregisters the home receiver and stops the stats pool.
     */
    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy " + this.hashCode());
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (communicator != null) {
            communicator.uninitDevice();
        }
        if (homeReceiver != null) {
            unregisterReceiver(homeReceiver);
        }

        scheduler.shutdown();
    }

    /**
     * Sends the last sampled bitrate, frame rate and latency to cldauth, with the resolution as
     * "W*H" (for example "1920*1080"). The codec label is "H264" when the decoder's top_down_flag
     * is 0 and "H265" for any other value.
     */
    private void reportDalyInfo() {
        String codeType;
        if (canvas.streamDecoder.top_down_flag == 0) {
            codeType = "H264";
        } else {
            codeType = "H265";
        }
        cldauth.reportFPSInfo(currentBit, currentFrame, delayTime
                , communicator.remoteWidth + "*" + communicator.remoteHeight, codeType);
    }


    /**
     * Shows the latest stats on the overlay. A latency above 30 ms turns the time and rate labels
     * red and forces the overlay visible even if showFpsFlag is off: delayTime "45" shows "45ms"
     * in red.
     */
    private void checkAndShowDelayTime() {
        if (communicator != null) {
            tvFps.setText(currentFrame);
            tvMbps.setText(currentBit + " kbps");
            // delayTime must hold an integer string here, as written by reportRunnable before it
            // sends message 126.
            int time = Integer.parseInt(delayTime);
            if (time >= 0) {
                tvTime.setText(time + "ms");
                if (time>30){
                    tvTime.setTextColor(getResources().getColor(R.color.color_bc2323));
                    tvRate.setTextColor(getResources().getColor(R.color.color_bc2323));
                }else {
                    tvTime.setTextColor(getResources().getColor(R.color.color_fps));
                    tvRate.setTextColor(getResources().getColor(R.color.color_fps));
                }
            } else {
                // A negative latency, such as "-1", is shown as "-1-ms" and leaves the label
                // colours unchanged.
                tvTime.setText(time + "-ms");
            }
            if (showFpsFlag || time>30) {
                fpsLayout.setVisibility(View.VISIBLE);
            } else {
                fpsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static, so its value outlives this activity instance. Menu result 18 toggles it, messages 23
     * and 24 set it, and disconnectDesk clears it.
     */
    public static boolean showFpsFlag = false;


    /**
     * Re-applies sticky immersive fullscreen each time focus returns. Pointer capture is released
     * when focus is lost and requested again when it returns, but only while uiCursorCapture is
     * set. USB polling in the communicator is paused and resumed with focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 当view获得焦点的时候  调用设置沉浸式的代码
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // Pointer capture follows window focus, so it has to be requested again each time the
        // window gains focus.
        if (VersionsUtils.ApiGreaterEight()) {
            if (!hasFocus && uiCursorCapture) {
                frameLayout.releasePointerCapture();
            }
            if (hasFocus && uiCursorCapture) {
                frameLayout.requestPointerCapture();
            }
        }
        //通知应用程序处于活动状态时进行轮询
        if (communicator.usb != null) {
            if (hasFocus) {
                communicator.usb.resume();
            } else {
                communicator.usb.pause();
            }
        }

    }


    /**
     * Asks the remote side for the new monitor size and then stores that size on the communicator,
     * before canvas.calcRemoteGeometry() runs.
     */
    public void changeVMFps(int width, int height) {
        Log.e(TAG, "changeVMFps: size = " + width + "*" + height);
        communicator.MonitorConfigUpdate(width, height);
        communicator.remoteWidth = width;
        communicator.remoteHeight = height;
        canvas.calcRemoteGeometry();
    }

    /**
     * Set to the "automatic" label in initView. disconnectDesk stores the same label as the saved
     * desk quality.
     */
    public static String quality = "";
    public static String fps = "1920*1080";


    /**
     * Restarts the remote streamer with the given bitrate value. Menu choice 10 passes 0.
     */
    public void setQuality(int bir) {
        Log.e(TAG, "workHideDrag: bir = " + bir);
        communicator.StreamerRestart(bir);
    }


    /**
     * Maps a result from the sliding menu to an action. Results 10 to 14 restart the stream with
     * bitrate 0, 50000, 16000, 8000 or 4000, and results 15 to 17 resize the remote display to
     * 3840*2160, 2560*1440 or 1920*1080. Result 18 flips showFpsFlag and shows or hides the stats
     * overlay at once; any other value does nothing.
     */
    private void changeScreenConfig(int result) {
        if (result == 10) {
            setQuality(0);
        } else if (result == 11) {
            setQuality(50000);
        } else if (result == 12) {
            setQuality(16000);
        } else if (result == 13) {
            setQuality(8000);
        } else if (result == 14) {
            setQuality(4000);
        } else if (result == 15) {
            changeVMFps(3840, 2160);
        } else if (result == 16) {
            changeVMFps(2560, 1440);
        } else if (result == 17) {
            changeVMFps(1920, 1080);
        } else if (result == 18) {
            showFpsFlag = !showFpsFlag;
            if (showFpsFlag) {
                fpsLayout.setVisibility(View.VISIBLE);
            } else {
                fpsLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Key routing goes in priority order. A visible login, rookie, first-install, download or
     * recharge fragment consumes every key. The "more" fragment consumes only the back, confirm,
     * escape and up/down keys, and the sliding menu consumes all keys. Otherwise home-page buttons
     * and the share overlay are handled, and then keys either go to the remote desktop when
     * ConnectSuccess is set or drive the home page.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int source = event.getSource();
        int keyCode = event.getKeyCode();

        // Each fragment's disPathClick returns a code that chooses the next page: 2 moves focus
        // back to a home button, and 3, 4, 5, 6 and 8 open the download, login, more, recharge or
        // rookie page, depending on which fragment returned it.
        if (loginFragment != null && loginFragment.isVisible()) {
            int redId = loginFragment.disPathClick(event, fragmentManager);
            if (redId == 2) {
                btnLogin.hasFocus();
                btnLogin.requestFocus();
                ivHandGif.setVisibility(View.VISIBLE);
            } else if (redId == 3) {
                downloadFragment = TvDownloadFragment.newInstance(TvDownloadFragment.FromLogin);
                showFragment(downloadFragment, TvDownloadFragment.TAG);
            }
            return true;
        } else if (rookieFragment != null && rookieFragment.isVisible()) {
            int redId = rookieFragment.disPathClick(event, fragmentManager);
            if (redId == 2) {
                btnNewbody.hasFocus();
                btnNewbody.requestFocus();
                ivHandGif.setVisibility(View.GONE);
            } else if (redId == 5) {
                moreFragment = TvMoreFragment.newInstance(TvMoreFragment.Rookie, deviceName, this);
                showFragment(moreFragment, TvMoreFragment.TAG);
            }
            return true;
        } else if (fistSeeRookieFragment != null && fistSeeRookieFragment.isVisible()) {
            Log.e(TAG, "disPathClick:  首次消费" );
            int redId = fistSeeRookieFragment.disPathClick(event, fragmentManager);
            if (redId == 2) {
                btnLogin.hasFocus();
                btnLogin.requestFocus();
                ivHandGif.setVisibility(View.VISIBLE);
                SharePerferenceUtils.getInstance().setFirstInstallTip(false);
            }
            return true;
        } else if (downloadFragment != null && downloadFragment.isVisible()) {
            int resultId = downloadFragment.disPathClick(event, fragmentManager);
            if (resultId == 4) {
                loginFragment = TvLoginFragment.newInstance(MaxviewerCommunicator.QRcodeEncrypt(cldauth.getUuid() + ";"), this);
                showFragment(loginFragment, TvLoginFragment.TAG);
            } else if (resultId == 5) {
                moreFragment = TvMoreFragment.newInstance(TvMoreFragment.Download, deviceName, this);
                showFragment(moreFragment, TvMoreFragment.TAG);
            }
            return true;
        } else if (rechargeFragment != null && rechargeFragment.isVisible()) {
            int resultId = rechargeFragment.disPathClick(event, fragmentManager);
            if (resultId == 5) {
                moreFragment = TvMoreFragment.newInstance(TvMoreFragment.Recharge, deviceName, this);
                showFragment(moreFragment, TvMoreFragment.TAG);
            }
            return true;
        } else if (moreFragment != null && moreFragment.isVisible()
                && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
            // Result 2 opens the login QR with the device uuid plus ";" run through QRcodeEncrypt,
            // and result 6 goes through jumpFragment so the recharge URL check applies.
            int resultId = moreFragment.disPathClick(event, fragmentManager);
            if (resultId == 2) {
                loginFragment = TvLoginFragment.newInstance(MaxviewerCommunicator.QRcodeEncrypt(cldauth.getUuid() + ";"), this);
                showFragment(loginFragment, TvLoginFragment.TAG);
            } else if (resultId == 6) {
                jumpFragment(6);
            } else if (resultId == 3) {
                downloadFragment = TvDownloadFragment.newInstance(TvDownloadFragment.FromMore);
                showFragment(downloadFragment, TvDownloadFragment.TAG);

            } else if (resultId == 8) {
                rookieFragment = TvRookieFragment.newInstance(TvRookieFragment.FromMore);
                showFragment(rookieFragment, TvRookieFragment.TAG);
            }
            return true;
        } else if (slidingFragment != null && slidingFragment.isVisible()) {
            // A non-zero result is a chosen menu item. It is applied, then the menu is closed, and
            // 10 ms later message 39 replays the right-arrow presses.
            int result = slidingFragment.disPathClick(event, fragmentManager);
            Log.e(TAG, "dispatchKeyEvent: result = " + result);
            if (result != 0) {
                changeScreenConfig(result);
                removeFragment(slidingFragment, TVDeskSlidingFragment.TAG);
                fragmentParent.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(39, 10);
            }
            return true;
        }

        // Only ACTION_DOWN opens a page, so one press does not open it twice on the key-up.
        if (btnLogin.hasFocus()) {
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (netFlag) {
                        loginFragment = TvLoginFragment.newInstance(MaxviewerCommunicator.QRcodeEncrypt(cldauth.getUuid() + ";"), this);
                        showFragment(loginFragment, TvLoginFragment.TAG);
                    } else {
                        ToastManager.showLongToast(R.string.net_error);
                    }
                }
            }
        } else if (btnNewbody.hasFocus()) {
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    rookieFragment = TvRookieFragment.newInstance(TvRookieFragment.FromHome);
                    showFragment(rookieFragment, TvRookieFragment.TAG);
                }
            }
        }

        // BACK on the share overlay only closes the overlay and never reaches the desktop or the
        // exit logic.
        if (rlShare.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            rlShare.setVisibility(View.GONE);
            return true;
        }

        // Connected: volume keys return false so that the system still handles them.
        if (ConnectSuccess) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP||keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
                return false;
            }
            // For key-down events with a negative device id, only MENU is acted on (it opens or
            // closes the sliding menu); every other such key returns false without reaching the
            // remote keyboard.
            if (event.getDeviceId() < 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode== KeyEvent.KEYCODE_MENU){
                    Log.e(TAG, "dispatchKeyEvent: menu 键 ");
                    if (slidingFragment!=null&&slidingFragment.isVisible()){
                        removeFragment(slidingFragment, TVDeskSlidingFragment.TAG);
                        fragmentParent.setVisibility(View.GONE);
                    } else {
                        slidingFragment = TVDeskSlidingFragment.newInstance();
                        showFragment(slidingFragment, TVDeskSlidingFragment.TAG);
                        fragmentParent.setVisibility(View.VISIBLE);
                    }
                } else {
                    return false;
                }

            }

            // The raw source value decides the route: 131076 is swallowed, 8194 goes to the
            // mouse-button handler, and an exact keyboard source goes to the remote keyboard.
            // Other sources fall through to the default case.
            switch (source) {
                case 131076:
                    return true;
                case 8194:
                    boolean bb1 = communicator.pointer.onMouseKeyEvent(keyCode, event);
                    return bb1;
                case InputDevice.SOURCE_KEYBOARD:
                    return communicator.keyboard.processLocalKeyEvent(keyCode, event);
                default:
                    // Keyboard or D-pad sources that are not an exact match get local shortcuts on
                    // key-down: down toggles the share QR, BACK closes the menu or counts toward
                    // leaving the desk, and right toggles the sliding menu. The key is still
                    // forwarded after the switch.
                    if ((source & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD ||
                            (source & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            Log.e(TAG, "遥控器 down " + keyCode);
                            if (keyCode== KeyEvent.KEYCODE_DPAD_DOWN){
                                Log.e(TAG, "dispatchKeyEvent: 电视按键--下键 ");
                                if (rlShare.getVisibility() == View.VISIBLE) {
                                    rlShare.setVisibility(View.GONE);
                                } else {
                                    // The share URL holds machineCode, verificationCode and the
                                    // first eight characters of the device uuid, separated by ";".
                                    String urlCode = StringUtils.getShareUrl(machineCode + ";"
                                            + verificationCode + ";" + StringUtils.firstEight(cldauth.getUuid()));
                                    StringUtils.createQRImage(urlCode, ivShareQR);
                                    rlShare.setVisibility(View.VISIBLE);
                                }
                            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                                Log.e(TAG, "dispatchKeyEvent: 电视返回键");
                                if (slidingFragment!=null&&slidingFragment.isVisible()){
                                    removeFragment(slidingFragment, TVDeskSlidingFragment.TAG);
                                    fragmentParent.setVisibility(View.GONE);
                                } else {
                                    appBackNotFinish();
                                }

                            } else if (keyCode==KeyEvent.KEYCODE_DPAD_RIGHT){
                                Log.e(TAG, "dispatchKeyEvent: 右方向键 ");
                                if (slidingFragment!=null&&slidingFragment.isVisible()){
                                    removeFragment(slidingFragment, TVDeskSlidingFragment.TAG);
                                    fragmentParent.setVisibility(View.GONE);
                                } else {
                                    slidingFragment = TVDeskSlidingFragment.newInstance();
                                    showFragment(slidingFragment, TVDeskSlidingFragment.TAG);
                                    fragmentParent.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
            }
            // Reached for default-case sources, so D-pad and remote keys are forwarded to the
            // desktop keyboard in addition to any shortcut above.
            boolean b = communicator.keyboard.processLocalKeyEvent(keyCode, event);
            return b;
        } else {
            // Not connected: BACK or ESC counts toward the double-press exit (a held key's repeats
            // are ignored), and left/right show or hide the pointing-hand hint.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
                    if (event.getRepeatCount() == 0) {
                        appBack();
                        Log.e(TAG, "dispatchKeyEvent: 931 ");
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    ivHandGif.setVisibility(View.GONE);
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    ivHandGif.setVisibility(View.VISIBLE);
                }
            }
        }
        // Keys that no branch consumed return false without calling the superclass.
        return false;
    }


    /**
     * Touch input is only used while connected. Source 4098 goes to absolute mouse events when
     * pointer capture is active, and to the gesture handler otherwise.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ConnectSuccess) {
            int source = event.getSource();
            switch (source) {
                case 4098:
                    if (uiCursorCapture && VersionsUtils.ApiGreaterEight()) {
                        return communicator.pointer.onLocalMouseAbsoluteEvent(event, canvas.view);
                    } else {
                        return gestures.onTouchEvent(event);
                    }
                case 8194:
                case 12290:
                    // For sources 8194 and 12290, action 3 is consumed without being forwarded.
                    // Other actions hide the soft cursor and send absolute mouse events.
                    if (event.getAction() == 3) {
                        return true;
                    }
                    gestures.hideSoftCursor();
                    return communicator.pointer.onLocalMouseAbsoluteEvent(event, canvas.view);
                default:
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * While connected, the two pointer sources are sent as absolute mouse events and joystick or
     * gamepad motion goes to the communicator's gamepad. While not connected, a secondary-button
     * event with action 11 counts as a back press.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (ConnectSuccess) {
            int source = event.getSource();
            switch (source) {
                case 8194:
                case 12290:
                    if (gestures!=null){
                        gestures.hideSoftCursor();
                    }
                    return communicator.pointer.onLocalMouseAbsoluteEvent(event, canvas.view);
                default:
                    if ((source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK ||
                            (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {
                        return communicator.gamepad.onMotionEvent(event);
                    }
            }
        } else {
            if ((event.getButtonState() & MotionEvent.BUTTON_SECONDARY) > 0 && event.getAction() == 11) {
                appBack();
                Log.e(TAG, "dispatchKeyEvent: 990 ");
            }
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * Handles a connect request from message 105 or 116 when arg1 is 0. A repeat request for the
     * desktop already in use only re-reports success and returns. A request for another desktop
     * first disconnects the current one. The communicator is then reinitialised with the new
     * parameters, and a new canvas and gesture handler are built on it.
     */
    private void vmConnected(Message msg) {
        Log.i(TAG, " 连接方式 105-正常，116-协作    .。" + msg.what);
        if (msg.arg1 == 0) {
            ConnectParseBean connectParseBean = (ConnectParseBean) msg.getData().getSerializable("parameter");
            //已在连接中，或连接成功后再收到该消息
            if (Connecting || ConnectSuccess) {
                // The same uuid while connecting or connected is treated as a duplicate request.
                // For a non-shared session, the success callback is sent again so the other side
                // stays in step.
                if (connectParseBean.uuid.equals(connectedUUid)) {
                    if (!ShareConnect) {
                        cldauth.connectSuccessTT(connectedUUid);
                    }
                    Log.i(TAG, "连接虚拟桌面 uuid 相同 ");
                    return;
                } else {
                    Log.i(TAG, "connectedUUid =  " + connectedUUid);
                    Log.i(TAG, "connectParseBean.uuid =  " + connectParseBean.uuid);
                    Log.i(TAG, "ShareConnect =  " + ShareConnect);
                    Log.i(TAG, "连接虚拟桌面 uuid 不同 ,先断开 ");

                    // Passing true also opens the login QR when the network is up. The new session
                    // then proceeds below.
                    disconnectDesk(true);
                    // The old session's drop messages must not end the new one
                    handler.removeMessages(5);
                    handler.removeMessages(9);
                    handler.removeMessages(10);
                    // Setting the counter to 3 makes any drop message that is still queued
                    // disconnect without opening the login page.
                    reconnectTimes = 3;
                    rlShare.setVisibility(View.GONE);
                }
            }
            Log.i(TAG, "连接虚拟桌面 " + cldauth.getUuid());
            // Recorded before init so that the next duplicate check and the disconnect callback
            // use this desktop's uuid.
            connectedUUid = connectParseBean.uuid;
            Connecting = true;
            // init must come before initDevice, and both must finish before RemoteCanvas and
            // MaxviewerGestures are built on the communicator.
            communicator.init(connectParseBean);
            communicator.initDevice();

            userId = connectParseBean.userId;
            machineCode = connectParseBean.machineCode;
            verificationCode = connectParseBean.verificationCode;

            canvas = new RemoteCanvas(frameLayout, handler, communicator);
            gestures = new MaxviewerGestures(canvas, communicator.pointer);
        }
    }

    /**
     * Builds the fullscreen home layout, binds views and listeners, and prepares the share hint
     * text, reconnect dialog and stats pool. It also shows the first-install guide if the saved
     * flag asks for it.
     */
    public void initView() {
        // The window feature must be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 设置FLAG_ALT_FOCUSABLE_IM
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setContentView(R.layout.activity_tv_home);

        quality = getString(R.string.automatic);
        fpsLayout = findViewById(R.id.fps_info);
        tvFps = findViewById(R.id.info_frame_rate);
        tvTime = findViewById(R.id.info_bit_rate);
        tvRate = findViewById(R.id.bit_rate);
        tvMbps = findViewById(R.id.info_display_resolution);
        tvWifi = findViewById(R.id.wifi_tv_home);
        rlParent = findViewById(R.id.rl_tv_parent);
        ivPhoneTip = findViewById(R.id.iv_phone_model_tip);
        tvToLogin = findViewById(R.id.iv_to_login);
        tvToLogin.setOnClickListener(this);
        // The icon font makes the wifi and login labels draw as glyphs from iconfont.ttf.
        Typeface fontFace = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        tvWifi.setTypeface(fontFace);
        tvToLogin.setTypeface(fontFace);

        frameLayout = findViewById(R.id.FrameLayout_canvas);
        frameLayout.setFocusable(true);
        fragmentParent = findViewById(R.id.container);
        ivHandGif = findViewById(R.id.iv_hand_gif);
        btnLogin = findViewById(R.id.btn_login);
        btnNewbody = findViewById(R.id.btn_newbody);
        btnNewbody.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        // Starting focus is on the login button, with the pointing-hand hint shown next to it.
        btnLogin.hasFocus();
        btnLogin.requestFocus();
        ivHandGif.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.raw.finger2)
                .into(ivHandGif);
        if (VersionsUtils.ApiGreaterEight()) {
            frameLayout.setDefaultFocusHighlightEnabled(false);

            // Captured relative mouse motion goes to the remote pointer. If capture is no longer
            // wanted, it is released first, but the current event is still forwarded.
            frameLayout.setOnCapturedPointerListener(new View.OnCapturedPointerListener() {
                @Override
                public boolean onCapturedPointer(View view, MotionEvent event) {
                    if (!uiCursorCapture) {
                        frameLayout.releasePointerCapture();
                    }
                    return communicator.pointer.onLocalMouseRelativeEvent(event);
                }
            });
        }


        rlShare = findViewById(R.id.share_layout);
        ivShareQR = findViewById(R.id.iv_share_qrcode);
        tvShareDetail = findViewById(R.id.tv_share_detail);
        tvDpadDown = findViewById(R.id.tv_dpad_down);

        tvShareDetail.setText(Html.fromHtml(getResources().getString(R.string.share_detail)));

        // The colour, bold and 1.5x size spans cover characters 7 to 10 and 13 to 17, so the
        // share_dpad_down string must be at least 18 characters long or setSpan throws.
        SpannableString span = new SpannableString(getResources().getString(R.string.share_dpad_down));
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_E54D09)), 7, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_E54D09)), 13, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 7, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 13, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new RelativeSizeSpan(1.5f), 7, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new RelativeSizeSpan(1.5f), 13, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvDpadDown.setText(span);

        tvMainDisconnect = findViewById(R.id.tv_disconnect_time);
        rlMainDisconnect = findViewById(R.id.rl_main_disconnect);

        // Created up front so that messages 3 and 115 always have a "more" fragment to show.
        moreFragment = TvMoreFragment.newInstance(TvMoreFragment.Rookie, deviceName, this);

        //是否显示手机提示
        if (SharePerferenceUtils.getInstance().showPhoneTip()
                && !Utils.isTV(this)) {
            // The phone hint appears after 3 seconds (message 35) and hides 5 seconds later
            // (message 36).
            handler.sendEmptyMessageDelayed(35, 3000);
        }
        // Cancelling this dialog runs connectCancel, which disconnects and opens the login page.
        pd = Utils.progressDialogShow(this, "网络有抖动，重新连接中...", getString(R.string.info_progress_dialog_establishing), null, connectCancel);
        Utils.progressDialogDismiss(pd);

        videoView = findViewById(R.id.video_share);
        Glide.with(this).load(R.raw.tv_share_load)
                .into(videoView);

        // Not scheduled yet; it exists so that shutdown calls made before the first session have a
        // pool to act on.
        scheduler = Executors.newScheduledThreadPool(1);
        // The first-install guide calls closeFirstFragment through its callback when it is
        // dismissed.
        if (SharePerferenceUtils.getInstance().isShowFirstInstallTip()) {
            fistSeeRookieFragment = TvFistSeeRookieFragment.newInstance(fragmentManager,this::closeFirstFragment);
            showFragment(fistSeeRookieFragment, TvFistSeeRookieFragment.TAG);
        }

    }

    /**
     * Places the tip three quarters down the screen. With a height of 1080, height/4*3 gives 270*3
     * = 810.
     */
    public void showTip(int toastType) {
        int height = RemoteTvActivity.this.getWindowManager().getDefaultDisplay().getHeight();
        ToastUtils.connectTip(RemoteTvActivity.this,toastType,height/4*3);
    }

    /**
     * Does nothing for a null fragment or one that is not visible. commitAllowingStateLoss lets
     * the removal happen even after the state has been saved.
     */
    public void removeFragment(Fragment fragment, String tag) {
        Log.i(TAG, "remove: " + tag);
        if (fragment != null && fragment.isVisible()) {
            Log.e(TAG, "remove Fragment: " + tag);
            beginTransaction = fragmentManager.beginTransaction();
            beginTransaction.remove(fragment);
            beginTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Replaces whatever fragment is in the container, so only one of these pages is shown at a
     * time.
     */
    public void showFragment(Fragment fragment, String tag) {
        if (fragmentManager == null) {
            fragmentManager = getFragmentManager();
        }
        Log.e(TAG, "showFragment: " + tag);
        beginTransaction = fragmentManager.beginTransaction();
        beginTransaction.replace(R.id.container, fragment, tag);
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * Main-thread dispatcher for all connection, heartbeat and UI messages. Cases run one at a
     * time on that thread, which is why the shared flags above need no locking on this path.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Starts the connection at once and shows the "more" page if it is not already
                // visible.
                case 3:
                    handler.postDelayed(connect, 0);
                    if (moreFragment != null && !moreFragment.isVisible()) {
                        showFragment(moreFragment, TvMoreFragment.TAG);
                    }
                    break;
                // 5, 9 and 10 are session-drop messages. Unless the main display is flagged as
                // disconnected, they show the reconnect dialog and arm timeout message 12 five
                // seconds later, or disconnect when reconnectTimes is 3. Stats reporting stops in
                // every case.
                case 5:
                case 9:
                case 10:
                    Log.e(TAG, "handleMessage: msg.what = " + msg.what);
                    // For connect type 2, a drop whose text contains "105" also shows tip 3.
                    if (Cldauth.connectType == 2 && !StringUtils.isEmpty((String) msg.obj) &&
                            ((String) msg.obj).contains("105")) {
                        showTip(3);
                    }
                    if (!MainDisConnect) {
                        Log.e(TAG, "handleMessage: 重连---> " + msg.what);
                        // The dialog check prevents a second drop from re-arming timeout 12 while
                        // one reconnect wait is already running.
                        if (!ConnectSuccess && reconnectTimes < 3) {
                            Log.e(TAG, "重连  " + reconnectTimes);
                            if (!pd.isShowing()) {
                                pd.show();
                                sendEmptyMessageDelayed(12, 5000);
                            }
                        } else if (reconnectTimes == 3) {
                            // Example: after a user disconnect sets reconnectTimes to 3, a late
                            // drop lands here, disconnects without the login page and resets the
                            // counter to 0.
                            Log.e(TAG, "不符合重连，断开连接,重连几次：" + reconnectTimes + " ," + ConnectSuccess);
                            disconnectDesk(false);
                            reconnectTimes = 0;
                        } else {
                            // Reached while ConnectSuccess is true and reconnectTimes is not 3:
                            // the reconnect wait starts as in the first branch.
                            if (!pd.isShowing()) {
                                pd.show();
                                sendEmptyMessageDelayed(12, 5000);
                            }
                        }
                        rlShare.setVisibility(View.GONE);
                    }

                    // shutdown also cancels the fixed-rate task, and noReport = true lets the next
                    // success create a fresh pool.
                    scheduler.shutdown();
                    reportRunnable.noReport = true;
                    break;
                // 6, 7 and 12 end the session; 12 is also the reconnect timeout armed by the drop
                // messages and cancelled by success message 4. While the main display is flagged,
                // the countdown layer is shown instead, and after 6 seconds the flag is cleared
                // and 12 is sent again, which then disconnects.
                case 6:
                case 7:
                case 12:
                    if (MainDisConnect) {
                        showDisLayout();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MainDisConnect = false;
                                handler.sendEmptyMessage(12);
                                Log.e(TAG, "MainDisConnect = false; 重置");
                            }
                        }, 6000L);
                    } else {
                        // Disconnecting here opens the login page, and reconnectTimes 3 marks that
                        // no retry should follow. The failure toast appears only if a reconnect
                        // dialog was open.
                        Log.e(TAG, "断开");
                        disconnectDesk(true);
                        reconnectTimes = 3;
                        rlShare.setVisibility(View.GONE);
                        if (pd.isShowing()) {
                            Utils.progressDialogDismiss(pd);
                            ToastManager.showLongToast(getResources().getString(R.string.reconnect_fail));
                        }
                    }
                    break;
                // Desktop connected. The order matters: the retry counter and pending timeout are
                // cleared first, home pages and layers are hidden, ids are pushed to the streamer,
                // stats and USB input start, and only then are ConnectSuccess set and Connecting
                // cleared.
                case 4:
                    reconnectTimes = 0;
                    handler.removeMessages(12);
                    Utils.progressDialogDismiss(pd);
                    Log.e(TAG, "handleMessage: 桌面连接成功 消息 ");
                    removeFragment(rookieFragment, "rookieFragment");
                    removeFragment(downloadFragment, "downloadFragment");
                    removeFragment(rechargeFragment, "rechargeFragment");
                    removeFragment(moreFragment, "moreFragment");
                    removeFragment(loginFragment, "loginFragment");
                    removeFragment(fistSeeRookieFragment, "fistSeeRookieFragment");

                    rlParent.setVisibility(View.GONE);
                    fragmentParent.setVisibility(View.GONE);
                    // Clearing heartFlag lets the next disconnectDesk restart the phone heartbeat.
                    heartFlag = false;
                    Log.e(TAG, " 桌面连接成功，发心跳标志暂停  " + heartFlag);
                    // For a shared session, the success callback, user uuid and toast are skipped,
                    // but the display-client uuid below is still set.
                    if (!ShareConnect) {
                        cldauth.connectSuccessTT(connectedUUid);
                        communicator.StreamerSetUserUuid(userId);
                        ToastManager.showLongToast(getResources().getString(R.string.connect_desk_tip));
                    }
                    // The display client is identified by the first eight characters of this
                    // device's uuid.
                    communicator.StreamerSetDisplayClientUuid(StringUtils.firstEight(cldauth.getUuid()));

                    communicator.StreamerShowUI();
                    //启动定时收集
                    if (reportRunnable.getReport()) {
                        // getReport returns noReport, so this runs only when no report task is
                        // active, for example on the first success or after a drop or disconnect.
                        scheduler = Executors.newScheduledThreadPool(1);
                        scheduler.scheduleAtFixedRate(reportRunnable, 0, 1, TimeUnit.SECONDS);
                        reportRunnable.noReport = false;
                    }
                    // Runs before ConnectSuccess is set. The capture check that follows decides
                    // cursorMode: 0 when the driver capture check returns 0, and 1 otherwise.
                    cursorModeUpdate();

                    if (communicator.usb != null) {
                        if (VersionsUtils.ApiGreaterEight()) {
                            communicator.usb.start(false);
                        } else {
                            communicator.usb.start(true);
                        }
                    }

                    //初始化视频数据信息
                    canvas.streamDecoder.initFrameInfo();

                    communicator.LatencyTestStart();

                    ConnectSuccess = true;
                    Connecting = false;

                    // A zero check result means driver-side cursor capture is used with cursor
                    // mode 0. Any other result makes the streamer capture the cursor (mode 1).
                    // usb.start is called again with the matching argument.
                    if (communicator.DriverCursorCpatureCheck() == 0) {
                        communicator.cursorMode = 0;
                        if (communicator.usb != null) {
                            communicator.usb.start(false);
                        }
                        communicator.driverCursorCpatureEnable = true;
                        communicator.DriverCursorCpatureInit();
                    } else {
                        communicator.cursorMode = 1;
                        communicator.StreamerCursorCapture(1);
                        if (communicator.usb != null) {
                            communicator.usb.start(true);
                        }
                    }
                    // In touch mode, the soft-mouse switch is delayed 1.5 seconds after success.
                    if (SharePerferenceUtils.getInstance().getTouchMode().equals("touch")) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gestures.changeSoftMouseMode();
                            }
                        }, 1500);
                    }
                    break;
                // Starts the communicator's gamepad handling.
                case 22:
                    communicator.gamepad.start();
                    break;
                case 23:
                    Log.i(TAG, "recv CLD_SHOW_FRAME_INFO");
                    showFpsFlag = true;
                    break;
                case 24:
                    Log.i(TAG, "recv CLD_HIDE_FRAME_INFO");
                    showFpsFlag = false;
                    break;
                // Sent when the remote cursor image changes; onCursorUpdateBitmap swaps the local
                // pointer icon or capture mode.
                case 25:
                    onCursorUpdateBitmap();
                    break;
                // Shows the share overlay with the same QR content as the down-key shortcut.
                case 26:
                    rlShare.setVisibility(View.VISIBLE);
                    StringUtils.createQRImage(StringUtils.getShareUrl(machineCode + ";"
                            + verificationCode + ";" + StringUtils.firstEight(cldauth.getUuid())), ivShareQR);
                    break;
                case 27:
                    rlShare.setVisibility(View.GONE);
                    break;
                // Re-applies the cursor capture mode outside of a new connection.
                case 29:
                    cursorModeUpdate();
                    break;
                // Gateway connected: the wifi glyph is shown and the network flag set, which lets
                // the login QR open.
                case 101:
                    Log.i(TAG, "recv MSG_CONNECT_RESP");
                    tvWifi.setText( RemoteTvActivity.this.getResources().getString(R.string.svg_wifi));
                    netFlag = true;
                    break;
                // Gateway error: the no-wifi glyph is shown, and the network and connect flags are
                // cleared. An open login QR is removed because its code can no longer be used.
                case 100:
                    Log.i(TAG, "recv MSG_ERR "+msg.arg2);
                    tvWifi.setText( RemoteTvActivity.this.getResources().getString(R.string.svg_wifi_no));
                    netFlag = false;
                    ConnectSuccess = false;
                    if (loginFragment != null && loginFragment.isVisible()) {
                        removeFragment(loginFragment, "loginFragment");
                    }
                    break;

                // Tips 1 and 2 are shown at the lower quarter of the screen by showTip.
                case 31:
                    showTip(1);
                    break;
                case 32:
                    showTip(2);
                    break;
                // The phone hint is shown only once: the stored flag is cleared before the
                // 5-second hide is armed.
                case 35:
                    ivPhoneTip.setVisibility(View.VISIBLE);
                    SharePerferenceUtils.getInstance().setShowPhoneTip(false);
                    handler.sendEmptyMessageDelayed(36, 5000);
                    break;
                case 36:
                    ivPhoneTip.setVisibility(View.GONE);
                    break;
                // The main display went away. This arms MainDisConnect and resets the countdown
                // shown by showDisLayout to 5.
                case 30:
                    Log.e(TAG, "handleMessage:  主显示断开 -");
                    MainDisConnect = true;
                    MainDisConnectTimes = 5;
                    tvMainDisconnect.setText(MainDisConnectTimes + "");
                    break;
                // Shows the current value and then decrements it. Starting from 5, it shows 5, 4,
                // 3, 2, 1 about one second apart, and stops re-arming once the value reaches 0.
                case 33:
                    Log.e(TAG, "倒计时  " + MainDisConnectTimes);
                    tvMainDisconnect.setText((MainDisConnectTimes--) + "");
                    if (MainDisConnectTimes != 0 && MainDisConnectTimes > 0) {
                        showDisLayout();
                    }
                    break;
                // 105 is a normal connect and 116 a shared one. The ShareConnect flag must be set
                // before vmConnected, which reads it.
                case 105:
                    ShareConnect = false;
                    vmConnected(msg);
                    break;
                case 116:
                    Log.i(TAG, "recv 协作连接 = " + Cldauth.connectType);
                    ShareConnect = true;
                    communicator.setConnectType(Cldauth.connectType);
                    vmConnected(msg);
                    break;
                // 125 reports stats to the server every 30 ticks; 126 updates the on-screen stats
                // every tick.
                case 125:
                    reportDalyInfo();
                    break;
                case 126:
                    checkAndShowDelayTime();
                    break;
                // A remote request to end the session: it is acted on only while connected, and
                // ends the session like a user disconnect.
                case 205:
                    if (ConnectSuccess) {
                        disconnectDesk(true);
                        reconnectTimes = 3;
                        rlShare.setVisibility(View.GONE);
                    }
                    break;
                // When arg1 is 0, a logout notice only brings back the "more" page and does not
                // disconnect here.
                case 115:
                    Log.e(TAG, "handleMessage: MSG_VM_DOWN_LINE 下线");
                    if (msg.arg1 == 0) {
                        Log.i(TAG, "handleMessage: 下线消息");
                        showFragment(moreFragment, TvMoreFragment.TAG);
                    }
                    break;
                // Replays two right-arrow down/up pairs through dispatchKeyEvent, 10 ms after the
                // sliding menu was closed.
                case 39:
                    Log.e(TAG, "dispatchKeyEvent: show");
                    KeyEvent keyEvent1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
                    dispatchKeyEvent(keyEvent1);
                    KeyEvent keyEvent2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
                    dispatchKeyEvent(keyEvent2);

                    KeyEvent keyEvent3 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
                    dispatchKeyEvent(keyEvent3);
                    KeyEvent keyEvent4 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
                    dispatchKeyEvent(keyEvent4);
                    break;

                // A message from the phone. "Logout" clears the home pages. "Devices:" carries the
                // device name and an optional phone id and restarts the heartbeat. "phoneLiving"
                // is a heartbeat reply and only counts before a desktop is connected.
                case 1102100:
                    if (msg.arg1 == 0) {
                        TVSendMsgBean messageBean = (TVSendMsgBean) msg.getData().getSerializable("parameter");
                        if (messageBean.message.equals("Logout")) {
                            Log.e(TAG, "手机 断开连接");
                            backHome();
                        } else if (messageBean.message.contains("Devices:")) {
                            Log.e(TAG, "手机信息 = " + messageBean.message);
                            // Example: "Devices:name:id" splits into three parts, giving
                            // deviceName "name" and phoneUUid "id"; with only two parts, phoneUUid
                            // keeps its previous value.
                            String[] strings = messageBean.message.split(":");

                            deviceName = strings[1];
                            if (strings.length == 3) {
                                phoneUUid = strings[2];
                                Log.e(TAG, "phoneUUid = " + phoneUUid);
                            }
                            moreFragment = TvMoreFragment.newInstance(TvMoreFragment.Rookie, deviceName, RemoteTvActivity.this);
                            showFragment(moreFragment, TvMoreFragment.TAG);
                            //收到手机信息后  恢复发心跳
                            handler.postDelayed(heartBeat, 0L);
                        } else if (messageBean.message.equals("phoneLiving") && !ConnectSuccess) {
                            // Marks the probe as answered and schedules the next probe 5 seconds
                            // later, so the heartbeat keeps running only while each probe gets a
                            // reply and no desktop is connected.
                            hasReplied = true;
                            handler.postDelayed(heartBeat, 5000L);
                        }
                    }
                    break;
                // A recharge notice. The bean is kept for jumpFragment(6), and the "more" page
                // opens in recharge mode only when its URL is non-empty.
                case 1102200:
                    if (msg.arg1 == 0) {
                        Bundle data = msg.getData();
                        rechargeBean = (TVRechargeBean) data.getSerializable("parameter");
                        if (!StringUtils.isEmpty(rechargeBean.url)){
                            moreFragment = TvMoreFragment.newInstance(TvMoreFragment.Recharge, deviceName, RemoteTvActivity.this);
                            showFragment(moreFragment, TvMoreFragment.TAG);
                        }
                    }
                    break;
                // The phone did not answer. If the network is up, a fresh login QR is shown;
                // otherwise focus returns to the login button.
                case phoneOffline:
                    Log.e(TAG, " 电视未收到心跳回复 netFlag = " + netFlag);
                    if (netFlag) {
                        String codeText = cldauth.getUuid() + ";";
                        String qrCode = MaxviewerCommunicator.QRcodeEncrypt(codeText);
                        loginFragment = TvLoginFragment.newInstance(qrCode, RemoteTvActivity.this);
                        showFragment(loginFragment, TvLoginFragment.TAG);
                    } else {
                        btnLogin.hasFocus();
                        btnLogin.requestFocus();
                        ivHandGif.setVisibility(View.VISIBLE);
                    }
                    break;

            }
        }
    };
    /**
     * Runs 5 seconds after a probe and reports the phone offline only if no reply came and no
     * desktop is connected.
     */
    private Runnable checkReply = new Runnable() {
        @Override
        public void run() {
            if (!hasReplied && !ConnectSuccess) {
                handler.sendEmptyMessage(phoneOffline);
            }
        }
    };


    /**
     * Cancel action of the reconnect dialog: it disconnects and opens the login page.
     */
    Runnable connectCancel = new Runnable() {
        @Override
        public void run() {
            disconnectDesk(true);
        }
    };

    /**
     * Posted by message 3. It opens the communicator connection on the main thread.
     */
    private Runnable connect = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "connect start");
            communicator.connect();
        }
    };

    /**
     * Sends one "Living?" probe to the paired phone, clears the reply flag and arms checkReply 5
     * seconds later. A "phoneLiving" reply schedules the next run.
     */
    private Runnable heartBeat = new Runnable() {
        @Override
        public void run() {
            cldauth.sendMsgToTV(phoneUUid, "Living?");
            hasReplied = false;
            handler.postDelayed(checkReply, 5000L);
        }
    };

    /**
     * Returns to the bare home page after the phone logs out: every page fragment is removed and
     * focus goes back to the login button.
     */
    private void backHome() {
        removeFragment(rookieFragment, "rookieFragment");
        removeFragment(downloadFragment, "downloadFragment");
        removeFragment(rechargeFragment, "rechargeFragment");
        removeFragment(moreFragment, "moreFragment");
        removeFragment(loginFragment, "loginFragment");
        removeFragment(fistSeeRookieFragment, "fistSeeRookieFragment");
        btnLogin.hasFocus();
        btnLogin.requestFocus();
        ivHandGif.setVisibility(View.VISIBLE);
    }


    /**
     * Ends the session and restores the home layers. It sends the VM-disconnect callback for
     * non-shared sessions and restarts the phone heartbeat once per session through heartFlag.
     * When toLogin is true and the network is up, it opens a new login QR. The connection flags,
     * stats overlay and saved quality/fps settings are reset.
     */
    public void disconnectDesk(boolean toLogin) {
        Log.e(TAG, "disconnectDesk: toLogin =" + toLogin + " , network= " + netFlag);
        closeConnection();
        rlParent.setVisibility(View.VISIBLE);
        fragmentParent.setVisibility(View.VISIBLE);
        // The canvas view is taken out of the frame so the next connection's RemoteCanvas can add
        // its own.
        frameLayout.removeView(canvas.view);
        fpsLayout.setVisibility(View.GONE);
        rlMainDisconnect.setVisibility(View.GONE);
        if (!ShareConnect) {
            Log.i(TAG, "回调 VM_DISCONNECT  ");
            cldauth.vmFunction(1, connectedUUid);
        }

        Log.i(TAG, "heartFlag标志  " + heartFlag);
        // Restarting the heartbeat lets the phone side notice that the TV is free again.
        if (!heartFlag) {
            Log.i(TAG, "桌面断开重发心跳 。。。 ");
            handler.postDelayed(heartBeat, 0L);
            heartFlag = true;
        }

        if (toLogin && netFlag) {
            String codeText = cldauth.getUuid() + ";";
            String qrCode = MaxviewerCommunicator.QRcodeEncrypt(codeText);
            loginFragment = TvLoginFragment.newInstance(qrCode, RemoteTvActivity.this);
            showFragment(loginFragment, TvLoginFragment.TAG);
        }
        ConnectSuccess = false;
        Connecting = false;
        showFpsFlag = false;
        reportRunnable.noReport = true;
        // The saved desk settings go back to the automatic quality label and 1920*1080.
        SharePerferenceUtils.getInstance().setDeskQuality(getString(R.string.automatic));
        SharePerferenceUtils.getInstance().setDeskFps("1920*1080");
    }


    /**
     * Same teardown as disconnectDesk(boolean), except that it never opens the login page. It is
     * used when the user leaves the desk with a double BACK press.
     */
    public void disconnectDesk() {
        closeConnection();
        rlParent.setVisibility(View.VISIBLE);
        fragmentParent.setVisibility(View.VISIBLE);
        frameLayout.removeView(canvas.view);
        fpsLayout.setVisibility(View.GONE);
        rlMainDisconnect.setVisibility(View.GONE);
        if (!ShareConnect) {
            Log.i(TAG, "回调 VM_DISCONNECT  ");
            cldauth.vmFunction(1, connectedUUid);
        }


        Log.i(TAG, "heartFlag标志  " + heartFlag);
        if (!heartFlag) {
            Log.i(TAG, "桌面断开重发心跳 。。。 ");
            handler.postDelayed(heartBeat, 0L);
            heartFlag = true;
        }

        ConnectSuccess = false;
        Connecting = false;

        showFpsFlag = false;
        reportRunnable.noReport = true;
        SharePerferenceUtils.getInstance().setDeskQuality(getString(R.string.automatic));
        SharePerferenceUtils.getInstance().setDeskFps("1920*1080");
    }

    /**
     * Wakes any thread waiting on the communicator, sends a key-up with key code 0 through the
     * local keyboard path, and then disconnects.
     */
    public void closeConnection() {
        // notify must be called while holding the communicator's monitor; otherwise it throws
        // IllegalMonitorStateException.
        synchronized(communicator){
            try {
                communicator.notify();
            } catch (Exception e) {
            }
        }
        if (communicator.keyboard != null) {
            communicator.keyboard.processLocalKeyEvent(0, new KeyEvent(KeyEvent.ACTION_UP, 0));
        }
        communicator.disconnect();

    }

    /**
     * Callback from the first-install guide. It returns focus to the login button.
     */
    @Override
    public void closeFirstFragment(){
        btnLogin.hasFocus();
        btnLogin.requestFocus();
    }
    /**
     * Shows the disconnect layer and, one second later, sends countdown message 33, which calls
     * this again while the count is still above 0.
     */
    public void showDisLayout() {
        rlMainDisconnect.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(33);
            }
        }, 1000);
    }

    /**
     * On versions where VersionsUtils.ApiGreaterEight() holds, this uses Android pointer capture
     * on the frame layout. Otherwise it falls back to driver cursor capture when the driver check
     * returns 0, and starts it only in cursor mode 1.
     */
    private void cursorModeUpdate() {
        Log.i(TAG, "cursor mode update " + communicator.cursorMode);

        if (VersionsUtils.ApiGreaterEight()) {
            Log.i(TAG, "ui cursor capture enable");
            uiCursorCapture = true;
            frameLayout.requestPointerCapture();
        } else {
            if (communicator.DriverCursorCpatureCheck() == 0) {
                communicator.driverCursorCpatureEnable = true;
                communicator.DriverCursorCpatureInit();
                if (communicator.cursorMode == 1)
                    communicator.DriverCursorCpatureStart();
            }
        }
    }

    /**
     * Applies a remote cursor change. If the hide flag is 0, the remote cursor image is drawn as
     * the local pointer icon and capture is released so the system pointer moves freely. Any other
     * value hides the local pointer and switches back to captured or driver-captured input.
     */
    public void onCursorUpdateBitmap() {
        communicator.cursorbitmapSetFlag = true;
        communicator.pointer.setCursorHideflag(MaxviewerCommunicator.cursorUpdateHideFlag);
        Log.e(TAG, "onCursorUpdateBitmap: cursorUpdateHideFlag =  " + MaxviewerCommunicator.cursorUpdateHideFlag);
        if (MaxviewerCommunicator.cursorUpdateHideFlag == 0) {
            Log.e(TAG, "cursor show");
            if (Build.VERSION.SDK_INT >= 24) {

                Bitmap cursorbitmap;
                // The two bitmaps are used in turn, by index parity: index 0 uses bitmap 1, index
                // 1 uses bitmap 2, and so on. Each update is written into a different bitmap than
                // the one the current pointer icon was built from.
                if (communicator.cursorbitmapIndex % 2 == 0) {
                    cursorbitmap = communicator.cursorbitmap1;
                } else {
                    cursorbitmap = communicator.cursorbitmap2;
                }
                communicator.cursorbitmapIndex += 1;
                // The new cursor image is drawn into the chosen bitmap at its raw size from
                // initCursor. The hot spot then comes from the communicator.
                communicator.UpdateCursorBitmap(cursorbitmap, communicator.cursorUpdateW, communicator.cursorUpdateH, cursorbitmapWidth, cursorbitmapHeight);

                PointerIcon pi = PointerIcon.create(cursorbitmap, communicator.cursorHotSpotx, communicator.cursorHotSpoty);
                Log.e(TAG, "set pointer");
                getWindow().getDecorView().setPointerIcon(pi);
                // On API 26 and above, capture is released so the custom icon is visible. Below
                // that, driver capture is stopped if it is enabled.
                if (Build.VERSION.SDK_INT >= 26) {
                    if (uiCursorCapture) {
                        Log.e(TAG, "onCursorUpdateBitmap: 释放pointer");
                        uiCursorCapture = false;
                        frameLayout.releasePointerCapture();
                    }
                } else {
                    if (communicator.driverCursorCpatureEnable) {
                        communicator.DriverCursorCpatureStop();
                    }
                }
            }

        } else {
            Log.e(TAG, "cursor hide");
            // API 26 and above hides the cursor by capturing the pointer. On 24 and 25 the pointer
            // gets the null system icon, and driver capture takes over if it is enabled.
            if (Build.VERSION.SDK_INT >= 26) {
                uiCursorCapture = true;
                frameLayout.requestPointerCapture();
            } else {
                if (Build.VERSION.SDK_INT >= 24) {
                    PointerIcon pi = PointerIcon.getSystemIcon(this, PointerIcon.TYPE_NULL);
                    Log.e(TAG, "set pointer");
                    getWindow().getDecorView().setPointerIcon(pi);
                }
                if (communicator.driverCursorCpatureEnable) {
                    communicator.DriverCursorCpatureStart();
                }
            }
        }

        // Wakes a thread waiting on the communicator once the cursor update is done, under the
        // monitor as notify requires.
        synchronized(communicator){
            try {
                communicator.notify();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Runs once per second on the scheduler thread. It samples bitrate, frame rate and latency,
     * asks the main thread to show them every tick, and to report them on every thirtieth tick.
     */
    public class deskReportRunnable implements Runnable {
        /**
         * True when no report task is active: it starts true, message 4 sets it false after
         * scheduling, and drops and disconnects set it true again.
         */
        private boolean noReport = true;

        @Override
        public void run() {
            // These fields are read on the main thread by the 126 and 125 messages sent just
            // below.
            currentBit = String.valueOf(canvas.streamDecoder.getBitRate());
            currentFrame = String.valueOf(canvas.streamDecoder.getFrameRate());
            delayTime = String.valueOf(communicator.LatencyTestGet());

            handler.sendEmptyMessage(126);

            // Example: the counter starts at 1. The first 29 runs raise it to 30, the 30th run
            // reports and resets it to 1, and the next report comes 30 runs later. The counter is
            // not reset between sessions.
            if (getDelayTime == 30) {
                handler.sendEmptyMessage(125);
                getDelayTime = 1;
            } else {
                getDelayTime++;
            }

            Log.e(TAG, "run: getDelayTime = " + getDelayTime + " ,b=" + currentBit + " , f = " + currentFrame
            );
        }

        /**
         * Returns noReport, so true means "no report task is running and one may be started".
         */
        public boolean getReport() {
            return noReport;
        }

    }

    /**
     * Handles clicks on the home page. The login icon switches the URL constants to the phone
     * pages and opens WebViewHomeActivity tagged as from "TV". The login button opens the login QR
     * only when the network is up, and the new-user button opens the guide.
     */
    @Override
    public void onClick(View v) {
        Log.e(TAG, "onClick view " + v.toString());

        switch (v.getId()) {
            case R.id.iv_to_login:
                MaxviewerCommunicator.BigToSmall = true;
                Log.e(TAG, " bigtosamll = true");
                // The pad's start left the phone home's pages unset
                constants.HOME_URL = constants.phone_h5_home;
                constants.LOGIN_URL = constants.phone_LOGIN_Url;
                constants.CONCERT_URL = constants.phone_Concert_Url;
                Intent intent = new Intent();
                intent.setClass(this, WebViewHomeActivity.class);
                intent.putExtra("from", "TV");
                startActivity(intent);
                break;
            case R.id.btn_login:
                if (netFlag) {
                    loginFragment = TvLoginFragment.newInstance(MaxviewerCommunicator.QRcodeEncrypt(cldauth.getUuid() + ";"), this);
                    showFragment(loginFragment, TvLoginFragment.TAG);
                } else {
                    ToastManager.showLongToast(R.string.net_error);
                }
                break;
            case R.id.btn_newbody:
                rookieFragment = TvRookieFragment.newInstance(TvRookieFragment.FromHome);
                showFragment(rookieFragment, TvRookieFragment.TAG);
                break;
        }
    }


    /**
     * BACK key-downs that reach this point use the double-press exit; every other key returns
     * false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e(TAG, "onKeyDown: " + event);
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            appBack();
            return true;
        }
        return false;
    }

    /**
     * Double-press exit. A first press, or a press more than 2000 ms after the last one, shows a
     * toast and records the time. Example: presses at 10000 and 11500 ms are 1500 apart, so the
     * second press calls finish. Result code 33 is set either way.
     */
    public void appBack() {
        setResult(33);
        Log.e(TAG, "appBack: 系统= " + System.currentTimeMillis());
        Log.e(TAG, "appBack: exitTime= " + exitTime);
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, getResources().getString(R.string.click_exit_app), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();// 更新exitTime
        } else {
            Log.e(TAG, "appBack: else");
            finish();
        }
    }

    /**
     * The same two-second rule as appBack, but the second press leaves the desktop instead of the
     * app. Setting reconnectTimes to 3 keeps a queued drop message from starting a reconnect.
     * Because exitTime is shared, one press here followed within 2 s by a press on the home page
     * finishes the activity.
     */
    private void appBackNotFinish() {
        setResult(33);
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, getResources().getString(R.string.click_exit_desk), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();// 更新exitTime
        } else {
            disconnectDesk();
            reconnectTimes = 3;
        }
    }

    /**
     * On every resume, the handler is registered with cldauth, the gateway connection is opened,
     * the cursor bitmaps are rebuilt, and pointer capture is re-requested if it is still flagged.
     */
    @Override
    protected void onResume() {
        Log.e(TAG, "onResume " + this.hashCode());
        super.onResume();
        // The handler has to be registered before connect so that replies such as 101 or 100 reach
        // this activity.
        cldauth.activityRegister(handler);
        cldauth.connect("gateway.service.example", "443");
        initCursor();
        if (uiCursorCapture && VersionsUtils.ApiGreaterEight()) {
            frameLayout.requestPointerCapture();
        }
    }

    /**
     * Page jumps requested by fragments: 3 opens download from login, 6 opens recharge, 8 opens
     * the rookie guide and 2 opens download from "more". Other codes do nothing.
     */
    @Override
    public void jumpFragment(int jumnp) {
        if (3 == jumnp) {
            downloadFragment = TvDownloadFragment.newInstance(TvDownloadFragment.FromLogin);
            showFragment(downloadFragment, TvDownloadFragment.TAG);
        } else if (6 == jumnp) {
            // Recharge needs a URL from an earlier recharge message; without one, a no-data toast
            // is shown and nothing opens.
            if (rechargeBean == null || StringUtils.isEmpty(rechargeBean.url)) {
                ToastManager.showLongToast(getResources().getString(R.string.no_data));
                return;
            }
            rechargeFragment = TvRechargeFragment.newInstance(rechargeBean.url);
            showFragment(rechargeFragment, TvRechargeFragment.TAG);
        } else if (8 == jumnp) {
            rookieFragment = TvRookieFragment.newInstance(TvRookieFragment.FromMore);
            showFragment(rookieFragment, TvRookieFragment.TAG);
        } else if (2 == jumnp) {
            downloadFragment = TvDownloadFragment.newInstance(TvDownloadFragment.FromMore);
            showFragment(downloadFragment, TvDownloadFragment.TAG);
        }

    }

    /**
     * Called by the home-key receiver. It ends an active session, opening the login page when the
     * network is up, and then terminates the whole process.
     */
    @Override
    public void homePress() {
        if (ConnectSuccess) {
            disconnectDesk(true);
            Log.e(TAG, "disconnect:  home -- 断开");
        }
        System.exit(0);
    }


}
