/*
 * Runs a full-screen remote-input screen that lets the phone act as a keyboard, a touchpad mouse
 * or an on-screen gamepad for a remote desktop session. onCreate calls initialize, which finds the
 * views and creates the communicator around the handler. It then binds both rockers to the
 * communicator's gamepad, fills the key-state list and copies connection settings from the
 * launching intent before posting message 3, which starts the connection. Message 22 later hides
 * the loading overlay and turns on input, and failures, authentication loss and TV messages reach
 * the same handler once onResume registers it with the auth object. Gamepad touches are routed by
 * pointer id through keyList: a finger going down is hit-tested against the button views or,
 * failing that, spawns the left or right rocker by screen half. Moves drive the rocker that
 * pointer owns, and a finger going up releases whatever key that pointer was recorded as holding.
 */
package com.pelviza.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelviza.Interface.DeskHandlerInterface;
import com.pelviza.Interface.FragmentSendData;
import com.pelviza.Interface.WebViewResetBtnInterface;
import com.pelviza.bean.GameKeyStateBean;
import com.pelviza.cldauth.Cldauth;
import com.pelviza.cldauth.CldauthHolder;
import com.pelviza.db.DBSQLManager;
import com.pelviza.db.GameKeyInfoData;
import com.pelviza.db.UserInfoData;
import com.pelviza.fragment.AutoKeyFragment;
import com.pelviza.fragment.EditAutoKeyFragment;
import com.pelviza.fragment.GestureIntrudeFragment;
import com.pelviza.fragment.ShareFragment;
import com.pelviza.keyboard.MaxviewerSoftKeyBoard;
import com.pelviza.manager.ToastManager;
import com.pelviza.maxviewer.MaxviewerCommunicator;
import com.pelviza.maxviewer.Utils;
import com.pelviza.utils.MyApplication;
import com.pelviza.utils.ScreenUtils;
import com.pelviza.utils.SharePerferenceUtils;
import com.pelviza.utils.StringUtils;
import com.pelviza.vegarena.R;
import com.pelviza.view.GameRockerView;
import com.pelviza.websocket.ConnectParseBean;
import com.pelviza.websocket.TVSendMsgBean;

import java.util.ArrayList;

public class RemoteInputActivity extends Activity implements View.OnClickListener, View.OnTouchListener, FragmentSendData, DeskHandlerInterface {

    private static final String TAG = "RemoteInputActivity";
    private MaxviewerSoftKeyBoard softKeyboard;

    /**
     * Device id sent with every virtual-pad call from this screen. Key and motion events from
     * physical joysticks are forwarded with their own event device id instead, so the two sources
     * are reported under different ids.
     */
    private static final int GAME_PAD_DEVICE_ID = 0xff;
    private GameRockerView leftRocker;

    private GameRockerView rightRocker;

    /**
     * Created in initialize and configured by initConnectParameter, which writes its address,
     * port, forward and token fields before message 3 calls connect. It also supplies the gamepad
     * and gesture helpers used by the touch handlers.
     */
    public MaxviewerCommunicator communicator;
    private Cldauth cldauth;

    private ImageView ivKeyTop, ivKeyDown, ivKeyLeft, ivKeyRight;
    private ImageView ivKeyA, ivKeyB, ivKeyX, ivKeyY, keyBack, keyStart, keyRs, keyLs;

    private TextView tvInput;
    private RelativeLayout rlDir, titleLayout;
    private LinearLayout menuParent;

    /**
     * Values stored in input_mode; the keyboard, mouse and gamepad values line up with the 0, 1
     * and 2 cases of viewModelShow.
     */
    private static final int INPUT_MODE_DISCONNECT = 0;
    private static final int INPUT_MODE_KEYBOARD = 0;
    private static final int INPUT_MODE_MOUSE = 1;
    private static final int INPUT_MODE_GAMEPAD = 2;

    private int input_mode = INPUT_MODE_KEYBOARD;

    /**
     * Stays true until closeConnection clears it. Message 205 reads it to choose between closing
     * the link and finishing after a delay, or finishing at once because the link was already
     * closed.
     */
    private boolean maintainConnection = true;
    private int reconnect_delay = 5000;
    /**
     * Set when the user confirms leaving and again in onDestroy. While it is set, messages 5 and 9
     * are ignored, so a disconnect the user asked for does not bring up the failure path or the
     * disconnect tip.
     */
    private boolean disconnectFlag = false;

    private TextView tvKeyboard, tvMouse, tvGame, tvExit, tvShare, tvHelp, tvAuKey, tvExitMenu, tvMouseMenu, tvKeyboardMenu, tvUpdateKey, tvAutokeyMenu;
    private TextView tvLT, tvLB, tvRT, tvRB;
    private RelativeLayout rlLoad, rlTipWindow;
    private RelativeLayout rootView, gameItem, mouseArea;
    private ImageView ivLoad, ivMenu;
    /**
     * Top-left position given to each rocker when it is shown. rockerMove subtracts these so each
     * rocker receives the finger position relative to its own corner.
     */
    private float rlPartLeftX, rlPartLeftY, rlPartRightX, rlPartRightY;
    /**
     * Decor size, measured on the first window focus; a width of 0 means it has not been measured
     * yet. The same size is handed to the soft keyboard and to the auto-key editor.
     */
    private int keyboardWidth = 0, keyboardHeight = 0;

    private ImageView keyLb, keyLt, keyRt, keyRb;

    /**
     * Time of the last release of each rocker. A new touch on the same side within 110 ms of this
     * counts as a double tap, which presses the thumb stick.
     */
    private long leftRockerDown = 0, rightRockerDown = 0;
    /**
     * One entry per gamepad control, holding its view id, the pointer id holding it and a pressed
     * flag. Position matters here: index 0 must be the left rocker and index 1 the right rocker,
     * because rockerMove and upFinger read those entries by index.
     */
    private ArrayList<GameKeyStateBean> keyList;

    private Rect mouseAreaRect;

    /**
     * Per-rocker timestamps used to drop move events that arrive less than 16 ms after the last
     * one that was handled. They start at 1 so the first move always passes.
     */
    private long lShakeLastMove = 1, lShakeCurrentMove = 1;
    private long rShakeLastMove = 1, rShakeCurrentMove = 1;
    /**
     * Toggle state of the stick-click buttons. Each tap on RS or LS flips the value and sends
     * press or release, so these buttons latch instead of following the finger.
     */
    private boolean rsPressFlag, lsPressFlag;

    private ShareFragment sFragment;
    private ArrayList<GameKeyInfoData> viewList = new ArrayList<>();
    private FragmentManager fManager;
    private GestureIntrudeFragment gestureIntrudeFragment;
    private FragmentTransaction fragmentTransaction;
    private ImageView ivShare;
    private TextView tvCancel, tvTip1, tvSure;

    /**
     * Labels matched against the label field of stored layout rows in layoutView; each label picks
     * the view that the row repositions.
     */
    private final String btnLt = "lt";
    private final String btnLb = "lb";
    private final String btnRt = "rt";
    private final String btnRb = "rb";
    private final String btnRs = "rs";
    private final String btnLs = "ls";
    private final String btnDir = "direction";

    private final String btnA = "btnA";
    private final String btnB = "btnB";
    private final String btnX = "btnX";
    private final String btnY = "btnY";
    /**
     * Timestamps for throttling the mouse area. lastMove is updated only when an event is actually
     * forwarded.
     */
    private long lastMove = 1, currentMove = 1;
    /**
     * True from onCreate until onDestroy, so other code can see whether this input screen is
     * alive.
     */
    public static boolean inputModel;
    /**
     * Static callback supplied through resetWebViewBtn. onCreate calls it with no null check, so
     * it must be set before this activity starts.
     */
    private static WebViewResetBtnInterface resetWebBtn;

    private String machineCode = "";
    private String verificationCode = "";

    /**
     * Copied from rootView once in initView; it is not refreshed after later layouts.
     */
    public static int parentRight;

    private UserInfoData userInfo;
    private String screenResolution;
    private String deviceResolution;


    private AutoKeyFragment autoKeyFragment;
    private EditAutoKeyFragment editAutoKeyFragment;

    /**
     * Stores the callback that onCreate invokes to reset the web view button. The last caller's
     * instance replaces any earlier one because the field is static.
     */
    public static void resetWebViewBtn(WebViewResetBtnInterface resetBtn) {
        resetWebBtn = resetBtn;
    }

    /**
     * Receives messages posted by the communicator and by the auth object registered in onResume.
     * It runs on the main thread, so each case may touch views directly.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Connection failure: the screen closes unless the user already chose to
                // disconnect.
                case 5: // 连接失败
                    Log.e(TAG,"连接失败~");
                    if (!disconnectFlag) {
                        input_mode = INPUT_MODE_DISCONNECT;
                        finish();
                    }
                    break;
                // Connection dropped: shows the tip window with the cancel button hidden, so the
                // only way out is the confirm button, which disconnects and returns to the home
                // screen.
                case 9: // 连接断开
                    Log.e(TAG,"重连~");
                    if (!disconnectFlag
                    ) {
                        input_mode = INPUT_MODE_DISCONNECT;
                        tvTip1.setText(R.string.client_disconnect);
                        rlTipWindow.setVisibility(View.VISIBLE);
                        rlTipWindow.bringToFront();
                        tvCancel.setVisibility(View.GONE);
                    }
                    break;
                // The input channel is ready. Mouse mode becomes current, matching the mouse
                // highlight set in initView, and the spinner started in initView is stopped.
                case 22: // CLD_INPUT_CONNECT
                    input_mode = INPUT_MODE_MOUSE;

                    Log.e(TAG, "recv CLD_INPUT_CONNECT  ,tvuuid=" + tvUUID);
                    ivLoad.clearAnimation();
                    rlLoad.setVisibility(View.GONE);

                    // Only the first eight characters of the TV id are passed as the display
                    // client id. Mouse capture is then enabled for this client.
                    communicator.StreamerSetDisplayClientUuid(StringUtils.firstEight(tvUUID));

                    //启动鼠标捕获互斥
                    communicator.StreamerCursorCapture(1);
                    // The gesture help overlay is shown on the first connection only, because the
                    // stored flag is cleared right after it is shown.
                    if (SharePerferenceUtils.getInstance().getShowHelp()) {
                        showGestureWorld();
                        SharePerferenceUtils.getInstance().showHelp(false);
                    }

                    communicator.gamepad.start();
                    break;
                // Posted by initConnectParameter once the communicator's address fields have been
                // filled, after a 0, 1000 or 2000 ms delay depending on the source of the
                // settings.
                case 3: // CLD_CONNECT_START
                    Log.e(TAG, "recv CLD_CONNECT_START");
                    communicator.connect();
                    break;
                // Authentication lost. If the link is still held it is closed first and the screen
                // is force-finished 2000 ms later unless it is already finishing. If
                // closeConnection has already run, the screen finishes at once.
                case 205: // 云认证断开连接

                    input_mode = INPUT_MODE_DISCONNECT;
                    Log.e(TAG,"断开桌面连接-- 收到云认证断开连接消息 "+maintainConnection);
                    if (maintainConnection) {
                        closeConnection();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "force finish start Cldauth MSG_DISCONNECTED");
                                if (!RemoteInputActivity.this.isFinishing()) {
                                    Log.e(TAG, "force finish Cldauth MSG_DISCONNECTED");
                                    finish();
                                }
                            }
                        }, 2000);

                    } else {
                        Log.e(TAG, " finish~  Cldauth MSG_DISCONNECTED");
                        finish();
                    }
                    break;
                // Message from the TV side; arg1 of 0 means the payload is present. A "Living?"
                // probe is answered with "phoneLiving" for the same TV id.
                case 1102100: // 电视端消息
                    if (msg.arg1 == 0) {
                        Bundle bundle = msg.getData();
                        TVSendMsgBean bean = (TVSendMsgBean) bundle.getSerializable("parameter");
                        Log.e(TAG, "电视端发来的消息: " + bean.message);
                        if ("Living?".equals(bean.message)) {
                            cldauth.sendMsgToTV(tvUUID, "phoneLiving");
                        }
                    }
                    break;
                // Result of the refresh requested in updateVCode. On success the new code is
                // stored and pushed into the share fragment; otherwise only a failure toast
                // appears.
                case 118: // 更新验证码
                    if (msg.arg1 == 0) {
                        Bundle bundle = msg.getData();
                        verificationCode = bundle.getString("result");
                        sFragment.updateView(machineCode,verificationCode,tvUUID);
                        ToastManager.showLongToast(getString(R.string.update_success));
                    } else {
                        ToastManager.showLongToast(getString(R.string.update_error));
                    }
                    break;
                // Delayed hide posted by upFinger 110 ms after a rocker is released. Clearing the
                // entry, hiding the view and zeroing the stick happen together here.
                // downByPosition removes this message when a second tap arrives inside the window,
                // which keeps the rocker in place for a double tap.
                case 127: // 隐藏右摇杆
                    Log.e(TAG, "handleMessage: MSG_hide_right_rockerView");
                    updateKeyState(new GameKeyStateBean(R.id.right_rocker, -1, false));
                    rightRocker.setVisibility(View.INVISIBLE);
                    communicator.gamepad.onRightThumb(GAME_PAD_DEVICE_ID, 0, 0);
                    break;
                case 128: // 隐藏左摇杆
                    Log.e(TAG, "handleMessage: MSG_hide_left_rockerView");
                    updateKeyState(new GameKeyStateBean(R.id.left_rocker, -1, false));
                    leftRocker.setVisibility(View.INVISIBLE);
                    communicator.gamepad.onLeftThumb(GAME_PAD_DEVICE_ID, 0, 0);
                    break;
                // The main display dropped. Shows the same exit-only tip as message 9 but with its
                // own text, and unlike message 9 it does not check disconnectFlag.
                case 30: // 主显示断开
                    Log.e(TAG, "handleMessage: 主显示断开");
                    tvTip1.setText(R.string.main_client_disconnect);
                    rlTipWindow.setVisibility(View.VISIBLE);
                    rlTipWindow.bringToFront();
                    tvCancel.setVisibility(View.GONE);
                    break;
                default:
                    break;

            }

        }
    };
    private ConnectParseBean connectParseBean;
    private String tvUUID;

    /**
     * Forces fontScale to 1.0 before the context is attached, so the system font-size setting
     * cannot resize the text of this fixed layout.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Log.e(TAG, "attachBaseContext: ");
        if (newBase != null) {
            Configuration config = newBase.getResources().getConfiguration();
            config.fontScale = 1.0f;
            applyOverrideConfiguration(config);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window flags are applied before setContentView. The auth object is fetched after
        // initialize, which is allowed because initialize only posts message 3 with a delay and
        // does not use it.
        Log.e(TAG, "onCreate " + hashCode());
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION//隐藏虚拟按键
        );
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // 如果 SDK 版本大于或等于 28（Android 9）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 获取当前窗口的属性
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // 设置刘海模式为 SHORT_EDGES
            // 这允许窗口内容绘制到刘海区域，因为它是凹口（刘海）或其他异形区域
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // 更新窗口属性
            getWindow().setAttributes(lp);
        }

        Window window = getWindow();
        //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                //需要设置这个才能设置状态栏颜色
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //设置状态栏颜色
                window.setStatusBarColor(Color.TRANSPARENT);//状态栏颜色

        setContentView(R.layout.activity_remote_input);
        initialize();
        cldauth = CldauthHolder.CldauthGet();
        // Resets the web view button through the static callback; this throws if resetWebViewBtn
        // was never called.
        resetWebBtn.resetBtn();
        inputModel = (true);
        // When the system bars reappear, the fullscreen bit in the reported flags is clear. In
        // that case the bars are hidden again with sticky immersive mode.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int i) {
                        if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            getWindow().getDecorView()
                                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                        }
                    }
                }
        );
    }

    /**
     * The order of these calls is required. Views must be found before the rockers can be bound to
     * the gamepad, and the communicator must exist before initConnectParameter writes its fields
     * and posts message 3 to start the connection.
     */
    void initialize(){

        initView();

        communicator = new MaxviewerCommunicator(this, handler, 1);
        communicator.initDevice();
        leftRocker.setGamepadDevice(communicator.gamepad, GAME_PAD_DEVICE_ID, true);
        rightRocker.setGamepadDevice(communicator.gamepad, GAME_PAD_DEVICE_ID, false);

        initKeyList();
        initConnectParameter();
    }

    /**
     * Returns the parent only when it is a View. At the top of the hierarchy the parent is not a
     * View and null is returned, which is what ends the loops in getScaleX and getScaleY.
     */
    public static ViewGroup getParent(View view) {
        if (view == null) {
            return null;
        }
        ViewParent viewParent = view.getParent();
        if (viewParent instanceof View) {
            return (ViewGroup) viewParent;
        }
        return null;
    }

    /**
     * Appends 18 entries, all unpressed with pointer -1. A second call would add duplicates:
     * updateKeyState updates every match, while the lookups stop at the first one.
     */
    public void initKeyList() {
        if (keyList == null) {
            keyList = new ArrayList<>();
        }

        keyList.add(new GameKeyStateBean(R.id.left_rocker, -1, false));
        keyList.add(new GameKeyStateBean(R.id.right_rocker, -1, false));
        keyList.add(new GameKeyStateBean(R.id.iv_key_lt, -1, false));
        keyList.add(new GameKeyStateBean(R.id.iv_key_lb, -1, false));
        keyList.add(new GameKeyStateBean(R.id.key_top, -1, false));
        keyList.add(new GameKeyStateBean(R.id.key_bottom, -1, false));
        keyList.add(new GameKeyStateBean(R.id.key_left, -1, false));
        keyList.add(new GameKeyStateBean(R.id.key_right, -1, false));
        keyList.add(new GameKeyStateBean(R.id.key_back, -1, false));
        keyList.add(new GameKeyStateBean(R.id.iv_key_rt, -1, false));
        keyList.add(new GameKeyStateBean(R.id.iv_key_rb, -1, false));
        keyList.add(new GameKeyStateBean(R.id.iv_key_a, -1, false));
        keyList.add(new GameKeyStateBean(R.id.iv_key_y, -1, false));
        keyList.add(new GameKeyStateBean(R.id.iv_key_x, -1, false));
        keyList.add(new GameKeyStateBean(R.id.iv_key_b, -1, false));
        keyList.add(new GameKeyStateBean(R.id.key_start, -1, false));
        keyList.add(new GameKeyStateBean(R.id.iv_key_ls, -1, false));
        keyList.add(new GameKeyStateBean(R.id.iv_key_rs, -1, false));
    }

    /**
     * Copies the pressed flag and pointer id onto every entry with the same view id. An id that is
     * not in the list is ignored without error.
     */
    private void updateKeyState(GameKeyStateBean bean) {
        for (int i = 0; i < keyList.size(); i++) {
            if (bean.keyId == keyList.get(i).keyId) {
                keyList.get(i).press = bean.press;
                keyList.get(i).pointId = bean.pointId;
            }
        }
    }

    /**
     * Returns the pressed flag of the first entry with this id, or false when no entry has it.
     */
    private boolean getKeyPressState(int keyId) {
        for (int i = 0; i < keyList.size(); i++) {
            if (keyList.get(i).keyId == keyId) {
                return keyList.get(i).press;
            }
        }
        return false;
    }

    /**
     * Records on the first matching entry whether the rocker's thumb stick is in double-tap press.
     * upFinger reads this flag to decide whether a thumb release is owed.
     */
    private void thumbState(int keyId, boolean flag) {
        for (int i = 0; i < keyList.size(); i++) {
            if (keyList.get(i).keyId == keyId) {
                keyList.get(i).setDoubleClick(flag);
                return;
            }
        }
    }

    /**
     * Switches the visible panel for mode 0 (keyboard), 1 (mouse) or 2 (gamepad); any other value
     * changes nothing. Leaving gamepad mode removes the virtual pad only when its panel was
     * visible, so the removal is not repeated. Entering gamepad mode starts the gamepad and adds
     * the virtual pad.
     */
    private void viewModelShow(int model) {
        switch (model) {
            case 0://键盘
                if (gameItem.getVisibility() == View.VISIBLE) {
                    gameItem.setVisibility(View.GONE);
                    communicator.gamepad.virtualDeviceRemove(GAME_PAD_DEVICE_ID);
                }
                mouseArea.setVisibility(View.GONE);
                softKeyboard.setVisibility(View.VISIBLE);
                tvInput.setVisibility(View.VISIBLE);
                tvMouse.setTextColor(getResources().getColor(R.color.white_tex));
                tvGame.setTextColor(getResources().getColor(R.color.white_tex));
                tvKeyboard.setTextColor(getResources().getColor(R.color.color_blue_txt));
                titleLayout.setVisibility(View.VISIBLE);
                menuParent.setVisibility(View.GONE);
                ivMenu.setBackgroundResource(R.drawable.menu);
                break;
            case 1://鼠标
                if (gameItem.getVisibility() == View.VISIBLE) {
                    gameItem.setVisibility(View.GONE);
                    communicator.gamepad.virtualDeviceRemove(GAME_PAD_DEVICE_ID);
                }
                softKeyboard.setVisibility(View.GONE);
                tvInput.setVisibility(View.GONE);
                mouseArea.setVisibility(View.VISIBLE);
                tvMouse.setTextColor(getResources().getColor(R.color.color_blue_txt));
                tvGame.setTextColor(getResources().getColor(R.color.white_tex));
                tvKeyboard.setTextColor(getResources().getColor(R.color.white_tex));
                titleLayout.setVisibility(View.VISIBLE);
                menuParent.setVisibility(View.GONE);
                ivMenu.setBackgroundResource(R.drawable.menu);
                break;
            case 2://手柄
                mouseArea.setVisibility(View.GONE);
                softKeyboard.setVisibility(View.GONE);
                tvInput.setVisibility(View.GONE);
                gameItem.setVisibility(View.VISIBLE);
                tvMouse.setTextColor(getResources().getColor(R.color.white_tex));
                tvGame.setTextColor(getResources().getColor(R.color.color_blue_txt));
                tvKeyboard.setTextColor(getResources().getColor(R.color.white_tex));
                titleLayout.setVisibility(View.GONE);
                communicator.gamepad.start();
                communicator.gamepad.virtualDeviceAdded(GAME_PAD_DEVICE_ID);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        StringUtils.mouseKeyboardVibrate(this, 120, 100, 100);
        int id = v.getId();
        if (id == R.id.tv_mouse_model || id == R.id.tv_mouse_menu) {
            input_mode = INPUT_MODE_MOUSE;
            viewModelShow(1);
        } else if (id == R.id.tv_keyboard_model || id == R.id.tv_keyboard_menu) {
            input_mode = INPUT_MODE_KEYBOARD;
            viewModelShow(0);
        } else if (id == R.id.tv_game_model) {
            input_mode = INPUT_MODE_GAMEPAD;
            viewModelShow(2);
        } else if (id == R.id.tv_disconnect_model || id == R.id.tv_disconnect_menu) {
            tvTip1.setText(R.string.quit_desktop_tip);
            tvCancel.setVisibility(View.VISIBLE);
            rlTipWindow.setVisibility(View.VISIBLE);
            rlTipWindow.bringToFront();
        }else if (id == R.id.iv_menu){
            if (menuParent.getVisibility() == View.VISIBLE) {
                menuParent.setVisibility(View.GONE);
                ivMenu.setBackgroundResource(R.drawable.menu);
            }else{
                menuParent.setVisibility(View.VISIBLE);
                ivMenu.setBackgroundResource(R.drawable.menu_p);
            }
        }else if(id == R.id.tv_update_key_menu){
            ivMenu.setBackgroundResource(R.drawable.menu);
            menuParent.setVisibility(View.GONE);
            Intent intent = new Intent();
            intent.putExtra("from",601);
            intent.setClass(this,MoveKeyActivity.class);
            startActivityForResult(intent,601);
        } else if (id == R.id.share_layout) {

        } else if (id == R.id.iv_share || id == R.id.tv_share_model) {
            showShareFragment();
        } else if (id == R.id.tv_help_model) {
            showGestureWorld();
        } else if (id == R.id.tv_auto_key || id == R.id.tv_autokey_menu) {
            //打开自动按键
            showAutoKey();
        } else if (id == R.id.tip_sure) {
            disconnectFlag = true;
            communicator.disconnect_request();
            softKeyboard.stop();
            startActivity(new Intent(this, WebViewHomeActivity.class));
            finish();
        } else if (id == R.id.tip_cancel) {
            rlTipWindow.setVisibility(View.GONE);
        } else if (id == R.id.rl_help_model) {

        } else if (id == R.id.rl_tip_window) {

        }
    }

    @Override
    protected void onStart() {
        Log.e(TAG, "onStart " + hashCode());
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Registers the handler with the auth object on every resume, so that object's messages
        // such as 205, 118 and TV messages are delivered here.
        super.onResume();
        cldauth.activityRegister(handler);
    }

    @Override
    protected void onStop() {
        Log.e(TAG, "onStop " + hashCode());
        super.onStop();
    }

    @Override
    protected void onRestart() {
        Log.i(TAG, "onRestart " + hashCode());
        super.onRestart();
    }

    /**
     * Finds and wires all views. It also starts the loading spinner, installs the mouse-area touch
     * logic, applies any saved gamepad layout and schedules a one-shot gesture-exclusion update
     * after the first layout.
     */
    public void initView() {
        ivKeyA = (ImageView) findViewById(R.id.iv_key_a);
        ivKeyB = (ImageView) findViewById(R.id.iv_key_b);
        ivKeyX = (ImageView) findViewById(R.id.iv_key_x);
        ivKeyY = (ImageView) findViewById(R.id.iv_key_y);


        ivKeyTop = (ImageView) findViewById(R.id.key_top);
        ivKeyDown = (ImageView) findViewById(R.id.key_bottom);
        ivKeyLeft = (ImageView) findViewById(R.id.key_left);
        ivKeyRight = (ImageView) findViewById(R.id.key_right);

        keyLb = (ImageView) findViewById(R.id.iv_key_lb);
        keyLt = (ImageView) findViewById(R.id.iv_key_lt);

        keyRb = (ImageView) findViewById(R.id.iv_key_rb);
        keyRt = (ImageView) findViewById(R.id.iv_key_rt);

        keyBack = (ImageView) findViewById(R.id.key_back);
        keyStart = (ImageView) findViewById(R.id.key_start);

        leftRocker = (GameRockerView) findViewById(R.id.left_rocker);
        rightRocker = (GameRockerView) findViewById(R.id.right_rocker);

        rlLoad = (RelativeLayout) findViewById(R.id.rl_load_input);
        ivLoad = (ImageView) findViewById(R.id.iv_load);
        tvInput = (TextView) findViewById(R.id.tv_input_context);

        gameItem = (RelativeLayout) findViewById(R.id.rl_game_parent);
        rlDir = (RelativeLayout) findViewById(R.id.rl_dir);

        keyRs = (ImageView) findViewById(R.id.iv_key_rs);
        keyLs = (ImageView) findViewById(R.id.iv_key_ls);

        rootView = (RelativeLayout) findViewById(R.id.input_parent);

        titleLayout = (RelativeLayout) findViewById(R.id.title_key_mouse);
        tvLT = (TextView) findViewById(R.id.tv_top_left);
        tvLB = (TextView) findViewById(R.id.tv_bottom_left);
        tvRT = (TextView) findViewById(R.id.tv_top_right);
        tvRB = (TextView) findViewById(R.id.tv_bottom_right);

        ivMenu = (ImageView)findViewById(R.id.iv_menu);
        tvMouseMenu = (TextView) findViewById(R.id.tv_mouse_menu);
        tvKeyboardMenu = (TextView) findViewById(R.id.tv_keyboard_menu);
        tvExitMenu = (TextView) findViewById(R.id.tv_disconnect_menu);
        tvUpdateKey = (TextView)findViewById(R.id.tv_update_key_menu);
        tvAutokeyMenu = findViewById(R.id.tv_autokey_menu);

        menuParent = (LinearLayout)findViewById(R.id.menu_parent);

        ivShare = (ImageView) findViewById(R.id.iv_share);
        // The activity itself handles touches on the gamepad panel in onTouch, which splits them
        // by pointer.
        gameItem.setOnTouchListener(this);
        ivShare.setOnClickListener(this);
        tvKeyboard = (TextView) findViewById(R.id.tv_keyboard_model);
        tvMouse = (TextView) findViewById(R.id.tv_mouse_model);
        tvGame = (TextView) findViewById(R.id.tv_game_model);
        tvExit = (TextView) findViewById(R.id.tv_disconnect_model);
        tvShare = (TextView) findViewById(R.id.tv_share_model);
        tvHelp = (TextView) findViewById(R.id.tv_help_model);
        tvAuKey = (TextView) findViewById(R.id.tv_auto_key);
        tvGame.setOnClickListener(this);
        tvExit.setOnClickListener(this);
        tvUpdateKey.setOnClickListener(this);
        tvHelp.setOnClickListener(this);
        tvMouse.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvKeyboard.setOnClickListener(this);
        ivMenu.setOnClickListener(this);
        tvMouseMenu.setOnClickListener(this);
        tvKeyboardMenu.setOnClickListener(this);
        tvExitMenu.setOnClickListener(this);
        tvAuKey.setOnClickListener(this);
        tvAutokeyMenu.setOnClickListener(this);
        // The loading spinner rotates at constant speed until message 22 clears its animation.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.load_remote);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        ivLoad.setAnimation(operatingAnim);
        ivLoad.startAnimation(operatingAnim);

        mouseAreaRect = new Rect();
        mouseArea = findViewById(R.id.rl_mouse_touch);
        // Touches are ignored while the loading overlay is showing; returning false there lets the
        // event pass on. A move arriving less than 16 ms after the last forwarded event is
        // dropped. For moves at 0, 10 and 20 ms, the 10 ms move is dropped, but the 20 ms one is
        // forwarded because lastMove still holds 0. Forwarded events go to the gesture helper,
        // with a short vibration when they fall inside the area.
        mouseArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (rlLoad.getVisibility() == View.VISIBLE) {
                    return false;
                }
                currentMove = System.currentTimeMillis();
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    //鼠标优化处理
                    if (currentMove - lastMove < 16) {
                        return true;
                    }
                }
                communicator.gesturesSimple.onTouchEvent(event);
                v.getDrawingRect(mouseAreaRect);
                if (mouseAreaRect.contains((int) event.getX(), (int) event.getY())) {
                    StringUtils.mouseKeyboardVibrate(RemoteInputActivity.this, 40, 40, 10);
                }
                lastMove = currentMove;
                return true;
            }
        });
        parentRight = rootView.getRight();

        // The icon font loaded from assets makes these text views draw their characters as icons.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        tvMouse.setTypeface(iconfont);
        tvShare.setTypeface(iconfont);
        tvKeyboard.setTypeface(iconfont);
        tvGame.setTypeface(iconfont);
        tvExit.setTypeface(iconfont);
        tvLT.setTypeface(iconfont);
        tvLB.setTypeface(iconfont);
        tvRT.setTypeface(iconfont);
        tvRB.setTypeface(iconfont);
        tvMouseMenu.setTypeface(iconfont);
        tvKeyboardMenu.setTypeface(iconfont);
        tvExitMenu.setTypeface(iconfont);
        tvHelp.setTypeface(iconfont);
        tvAuKey.setTypeface(iconfont);
        tvAutokeyMenu.setTypeface(iconfont);
        tvUpdateKey.setTypeface(iconfont);
        rlTipWindow = findViewById(R.id.rl_tip_window);
        tvTip1 = findViewById(R.id.tip_context_1);
        tvCancel = findViewById(R.id.tip_cancel);
        tvSure = findViewById(R.id.tip_sure);

        tvCancel.setOnClickListener(this);
        tvSure.setOnClickListener(this);
        rlTipWindow.setOnClickListener(this);

        tvMouse.setTextColor(getResources().getColor(R.color.color_blue_txt));


        // Starts in mouse mode to match the highlighted mouse tab. The saved button layout is
        // applied straight away.
        input_mode = INPUT_MODE_MOUSE;
        quayViewPosData();

        // 监听 rootView 布局完成
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 确保只调用一次
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // 获取全屏 width（含刘海/水滴区域）
                int windowWidth = RemoteInputActivity.this.getWindow().getDecorView().getWidth();
                Log.e(TAG, "onGlobalLayout: width = " + windowWidth);
                // 更新手势识别区域
                ScreenUtils.updateGestureExclusion(RemoteInputActivity.this, windowWidth);
            }
        });
    }

    /**
     * 展示左 key
     */
    public void showRocker(GameRockerView gameRockerView, float touchX, float touchY) {
        float x = touchX - gameRockerView.getWidth() / 2;
        float y = touchY - gameRockerView.getHeight() / 2;
        gameRockerView.setX(x);
        gameRockerView.setY(y);

        gameRockerView.setVisibility(View.VISIBLE);
        rlPartLeftX = x;
        rlPartLeftY = y;

        gameRockerView.down();
    }

    /**
     * 展示右 key
     */
    public void showRockerRight(GameRockerView gameRockerView, float touchX, float touchY) {
        float x = touchX - gameRockerView.getWidth() / 2;
        float y = touchY - gameRockerView.getHeight() / 2;

        gameRockerView.setX(x);
        gameRockerView.setY(y);

        gameRockerView.setVisibility(View.VISIBLE);
        rlPartRightX = x;
        rlPartRightY = y;

        gameRockerView.down();
    }

    //左右摇杆移动
    private void rockerMove(MotionEvent event) {
        if (leftRocker.getVisibility() == View.VISIBLE || rightRocker.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < event.getPointerCount(); i++) {
                if (keyList.get(0).press && keyList.get(0).pointId == event.getPointerId(i)) {
                    lShakeCurrentMove = System.currentTimeMillis();
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        //鼠标优化处理
                        if (lShakeCurrentMove - lShakeLastMove < 16) {
                            return;
                        }
                    }
                    lShakeLastMove = lShakeCurrentMove;
                    float x = event.getX(i);
                    float y = event.getY(i);

                    x = x - rlPartLeftX;
                    y = y - rlPartLeftY;
                    leftRocker.update(x, y);
                }
                if (keyList.get(1).press && keyList.get(1).pointId == event.getPointerId(i)) {
                    rShakeCurrentMove = System.currentTimeMillis();
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        //鼠标优化处理
                        if (rShakeCurrentMove - rShakeLastMove < 16) {
                            return;
                        }
                    }
                    rShakeLastMove = rShakeCurrentMove;
                    float x = event.getX(i);
                    float y = event.getY(i);
                    x = x - rlPartRightX;
                    y = y - rlPartRightY;
                    rightRocker.update(x, y);
                }
            }
        }

    }

    /**
     * Settings come from one of three intent sources: a scanned code, a shared connection bean, or
     * a plain connection bean. Each source fills the communicator before message 3 is posted to
     * connect.
     */
    public void initConnectParameter() {
        Intent intent = getIntent();
        String scanData = intent.getStringExtra("scanData");
        tvUUID = intent.getStringExtra("tvUUID");
        String destineRemote = intent.getStringExtra("type");
        Log.e(TAG, "initConnectParameter:  tvUUID = "+tvUUID );
        String shareData = intent.getStringExtra("Share");
        if (scanData != null) {
            // The decrypted text is split on ';'. If it is empty, nothing is scheduled and no
            // connection starts.
            String result = MaxviewerCommunicator.QRcodeDecrypt(scanData);
            Log.e(TAG, "QRcodeDecrypt result " + (StringUtils.isEmpty(result) ? "empty" : "ok"));
            if (!StringUtils.isEmpty(result)) {
                String strings[] = result.split(";");
                // A first field of "0" or "5702" means a direct link on port 5701, with the
                // address in field 1 and the token in field 2. Otherwise, exactly five fields mean
                // a relayed link, read in order as port, target address, relay address, id and
                // token. Any other shape shows a toast and closes the screen.
                if ("0".equals(strings[0]) || "5702".equals(strings[0])) {
                    //直连服务器
                    communicator.forward = false;
                    communicator.connect_port = "5701";
                    communicator.connect_ip = strings[1];
                    communicator.token = strings[2];
                    handler.sendEmptyMessageDelayed(3, 0);
                } else if (strings.length == 5) {
                    //中转服务器
                    communicator.forward = true;
                    communicator.connect_port = strings[0];
                    communicator.forward_vm_ip = strings[1];
                    communicator.connect_ip = strings[2];
                    communicator.vm_uuid = strings[3];
                    communicator.token = strings[4];
                    handler.sendEmptyMessageDelayed(3, 0);
                } else {
                    ToastManager.showLongToast("参数配置不全,连接无效");
                    finish();
                }
            }
        } else if (!StringUtils.isEmpty(shareData)){
            // On the shared path the token is fixed to "1". An empty forward address selects a
            // direct link on port 5701; otherwise the relay address, port and id come from the
            // bean.
            connectParseBean = (ConnectParseBean) intent.getExtras().getSerializable("parameter");
            communicator.token = "1";
            machineCode = connectParseBean.machineCode;
            verificationCode = connectParseBean.verificationCode;
            if (StringUtils.isEmpty(connectParseBean.forwardAddress)) {
                //直连服务器
                communicator.forward = false;
                communicator.connect_port = "5701";
                communicator.connect_ip = connectParseBean.ip;
            } else {
                //中转服务器
                communicator.forward = true;
                communicator.forward_vm_ip = connectParseBean.ip;
                communicator.connect_ip = connectParseBean.forwardAddress;
                communicator.connect_port = connectParseBean.forwardPort;
                communicator.vm_uuid = connectParseBean.uuid;
            }
            handler.sendEmptyMessageDelayed(3, 1000);
        } else {
            // On the default path communicator.init fills the addresses from the bean, and a fixed
            // token string is set afterwards. The refresh option in the share panel is enabled
            // unless the intent type is "concert".
            connectParseBean = (ConnectParseBean) intent.getExtras().getSerializable("parameter");
            communicator.init(connectParseBean);
            communicator.token = "cldmind_remote_input";
            machineCode = connectParseBean.machineCode;
            verificationCode = connectParseBean.verificationCode;
            handler.sendEmptyMessageDelayed(3, 2000);
            if (!"concert".equals(destineRemote)) {
                showRefreshTag = true;
            }
            Log.e(TAG, " machineCode = "+machineCode);
        }
    }

    /**
     * A key that is already held, for example by another finger, is ignored. Otherwise the down
     * event is sent, the pointer id is recorded so upFinger can find which key this finger holds,
     * and the pressed image is shown. A, B, X and Y also vibrate.
     */
    private void downByViewId(View view, float x, float y, int pointId) {
        if (getKeyPressState(view.getId())) {
            return;
        }
        if (view.getId() == R.id.iv_key_lt) {
            // LT/RT 扳机键以负值键码发送
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, -1, MotionEvent.ACTION_DOWN);

            updateKeyState(new GameKeyStateBean(R.id.iv_key_lt, pointId, true));
            keyLt.setBackgroundResource(R.drawable.key_lt_press);
        } else if (view.getId() == R.id.iv_key_lb) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_L1, MotionEvent.ACTION_DOWN);

            updateKeyState(new GameKeyStateBean(R.id.iv_key_lb, pointId, true));
            keyLb.setBackgroundResource(R.drawable.key_lb_press);
        } else if (view.getId() == R.id.key_top) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_DPAD_UP, MotionEvent.ACTION_DOWN);

            updateKeyState(new GameKeyStateBean(R.id.key_top, pointId, true));
            ivKeyTop.setBackgroundResource(R.drawable.key_top_press);
        } else if (view.getId() == R.id.key_bottom) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_DPAD_DOWN, MotionEvent.ACTION_DOWN);

            updateKeyState(new GameKeyStateBean(R.id.key_bottom, pointId, true));
            ivKeyDown.setBackgroundResource(R.drawable.key_down_press);
        } else if (view.getId() == R.id.key_left) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_DPAD_LEFT, MotionEvent.ACTION_DOWN);

            updateKeyState(new GameKeyStateBean(R.id.key_left, pointId, true));
            ivKeyLeft.setBackgroundResource(R.drawable.key_left_press);
        } else if (view.getId() == R.id.key_right) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_DPAD_RIGHT, MotionEvent.ACTION_DOWN);

            updateKeyState(new GameKeyStateBean(R.id.key_right, pointId, true));
            ivKeyRight.setBackgroundResource(R.drawable.key_right_press);
        } else if (view.getId() == R.id.key_back) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BACK, MotionEvent.ACTION_DOWN);

            updateKeyState(new GameKeyStateBean(R.id.key_back, pointId, true));
            keyBack.setBackgroundResource(R.drawable.key_back_press);
        } else if (view.getId() == R.id.iv_key_a) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_A, MotionEvent.ACTION_DOWN);

            updateKeyState(new GameKeyStateBean(R.id.iv_key_a, pointId, true));
            ivKeyA.setBackgroundResource(R.drawable.key_a_press);
            StringUtils.gamepadVibrate(this, 40, 40, 100);
        } else if (view.getId() == R.id.iv_key_b) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_B, MotionEvent.ACTION_DOWN);

            updateKeyState(new GameKeyStateBean(R.id.iv_key_b, pointId, true));
            ivKeyB.setBackgroundResource(R.drawable.key_b_press);
            StringUtils.gamepadVibrate(this, 40, 40, 100);
        } else if (view.getId() == R.id.iv_key_x) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_X, MotionEvent.ACTION_DOWN);

            updateKeyState(new GameKeyStateBean(R.id.iv_key_x, pointId, true));
            ivKeyX.setBackgroundResource(R.drawable.key_x_press);
            StringUtils.gamepadVibrate(this, 40, 40, 100);
        } else if (view.getId() == R.id.iv_key_y) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_Y, MotionEvent.ACTION_DOWN);

            updateKeyState(new GameKeyStateBean(R.id.iv_key_y, pointId, true));
            ivKeyY.setBackgroundResource(R.drawable.key_y_press);
            StringUtils.gamepadVibrate(this, 40, 40, 100);
        } else if (view.getId() == R.id.iv_key_rb) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_R1, MotionEvent.ACTION_DOWN);

            updateKeyState(new GameKeyStateBean(R.id.iv_key_rb, pointId, true));
            keyRb.setBackgroundResource(R.drawable.key_rb_press);
        } else if (view.getId() == R.id.iv_key_rt) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, -2, MotionEvent.ACTION_DOWN);

            updateKeyState(new GameKeyStateBean(R.id.iv_key_rt, pointId, true));
            keyRt.setBackgroundResource(R.drawable.key_rt_press);
        } else if (view.getId() == R.id.key_start) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_START, MotionEvent.ACTION_DOWN);

            updateKeyState(new GameKeyStateBean(R.id.key_start, pointId, true));
            keyStart.setBackgroundResource(R.drawable.key_start_press);
        } else if (view.getId() == R.id.iv_key_rs) {
            // RS and LS latch instead of following the finger. They are never recorded in keyList,
            // so lifting the finger does nothing, and the next tap releases them. The rocker's
            // RSFlag or LSFlag tells upFinger not to release a thumb press that this latch still
            // holds.
            if (rsPressFlag) {
                keyRs.setBackgroundResource(R.drawable.key_rs);
                MaxviewerCommunicator.communicator.gamepad.onRightThumbUp(GAME_PAD_DEVICE_ID);
                rightRocker.RSFlag = false;
            } else {
                keyRs.setBackgroundResource(R.drawable.key_rs_press);
                MaxviewerCommunicator.communicator.gamepad.onRightThumbPress(GAME_PAD_DEVICE_ID);
                rightRocker.RSFlag = true;
            }
            rsPressFlag = !rsPressFlag;
        } else if (view.getId() == R.id.iv_key_ls) {
            if (lsPressFlag) {
                leftRocker.LSFlag = false;
                keyLs.setBackgroundResource(R.drawable.key_ls);
                MaxviewerCommunicator.communicator.gamepad.onLeftThumbUp(GAME_PAD_DEVICE_ID);
            } else {
                keyLs.setBackgroundResource(R.drawable.key_ls_press);
                MaxviewerCommunicator.communicator.gamepad.onLeftThumbPress(GAME_PAD_DEVICE_ID);
                leftRocker.LSFlag = true;
            }
            lsPressFlag = !lsPressFlag;
        }
    }

    @Override
    protected void onDestroy() {
        // The pending-message purge comes before closeConnection. It drops queued 127 and 128
        // hides and the delayed force-finish of message 205, so none of them run on a destroyed
        // screen.
        Log.e(TAG, "onDestroy " + hashCode());
        super.onDestroy();
        Log.e(TAG, "finish: " + "移除手柄");
        communicator.gamepad.virtualDeviceRemove(GAME_PAD_DEVICE_ID);
        disconnectFlag = true;
        handler.removeCallbacksAndMessages(null);
        closeConnection();
        Utils.AlertDismiss();
        if (communicator != null) {
            communicator.uninitDevice();
        }
        inputModel = false;
        System.gc();
    }

    /**
     * Finds the key held by the lifting pointer, whose id is taken from the action index. If that
     * pointer held nothing, keyId stays 0, no branch matches and nothing is sent.
     */
    private void upFinger(MotionEvent event) {
        int keyId = 0;
        int pointId = event.getPointerId(event.getActionIndex());
        event.getRawX();
        for (int i = 0; i < keyList.size(); i++) {
            if (keyList.get(i).press && keyList.get(i).pointId == pointId) {
                keyId = keyList.get(i).keyId;
                break;
            }
        }
        Log.v(TAG, "响应抬起的view 是 " + keyId + ",pointId = " + pointId);
        if (keyId == R.id.iv_key_lt) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, -1, MotionEvent.ACTION_UP);

            updateKeyState(new GameKeyStateBean(R.id.iv_key_lt, pointId, false));
            keyLt.setBackgroundResource(R.drawable.key_lt);
        } else if (keyId == R.id.iv_key_lb) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_L1, MotionEvent.ACTION_UP);

            updateKeyState(new GameKeyStateBean(R.id.iv_key_lb, pointId, false));
            keyLb.setBackgroundResource(R.drawable.key_lb);
        } else if (keyId == R.id.key_top) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_DPAD_UP, MotionEvent.ACTION_UP);

            updateKeyState(new GameKeyStateBean(R.id.key_top, pointId, false));
            ivKeyTop.setBackgroundResource(R.drawable.key_top);
        } else if (keyId == R.id.key_bottom) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_DPAD_DOWN, MotionEvent.ACTION_UP);

            updateKeyState(new GameKeyStateBean(R.id.key_bottom, pointId, false));
            ivKeyDown.setBackgroundResource(R.drawable.key_down);
        } else if (keyId == R.id.key_left) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_DPAD_LEFT, MotionEvent.ACTION_UP);

            updateKeyState(new GameKeyStateBean(R.id.key_left, pointId, false));
            ivKeyLeft.setBackgroundResource(R.drawable.key_left);
        } else if (keyId == R.id.key_right) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_DPAD_RIGHT, MotionEvent.ACTION_UP);

            updateKeyState(new GameKeyStateBean(R.id.key_right, event.getActionIndex(), false));
            ivKeyRight.setBackgroundResource(R.drawable.key_right);
        } else if (keyId == R.id.key_back) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BACK, MotionEvent.ACTION_UP);

            updateKeyState(new GameKeyStateBean(R.id.key_back, pointId, false));
            keyBack.setBackgroundResource(R.drawable.key_back);
        } else if (keyId == R.id.left_rocker) { // gesture action up.
            handler.sendEmptyMessageDelayed(128, 110);
            leftRockerDown = System.currentTimeMillis();
            communicator.gamepad.onLeftThumb(GAME_PAD_DEVICE_ID, 0, 0);
            if (keyList.get(0).isDoubleClick()) {
                thumbState(R.id.left_rocker, false);
                if (!leftRocker.LSFlag) {
                    communicator.gamepad.onLeftThumbUp(GAME_PAD_DEVICE_ID);
                }

                leftRocker.lightFlag = false;
            }
        } else if (keyId == R.id.iv_key_a) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_A, MotionEvent.ACTION_UP);

            updateKeyState(new GameKeyStateBean(R.id.iv_key_a, pointId, false));
            ivKeyA.setBackgroundResource(R.drawable.key_a);
        } else if (keyId == R.id.iv_key_b) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_B, MotionEvent.ACTION_UP);

            updateKeyState(new GameKeyStateBean(R.id.iv_key_b, pointId, false));
            ivKeyB.setBackgroundResource(R.drawable.key_b);
        } else if (keyId == R.id.iv_key_x) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_X, MotionEvent.ACTION_UP);

            updateKeyState(new GameKeyStateBean(R.id.iv_key_x, pointId, false));
            ivKeyX.setBackgroundResource(R.drawable.key_x);
        } else if (keyId == R.id.iv_key_y) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_Y, MotionEvent.ACTION_UP);

            updateKeyState(new GameKeyStateBean(R.id.iv_key_y, pointId, false));
            ivKeyY.setBackgroundResource(R.drawable.key_y);
        } else if (keyId == R.id.iv_key_rb) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_R1, MotionEvent.ACTION_UP);

            updateKeyState(new GameKeyStateBean(R.id.iv_key_rb, pointId, false));
            keyRb.setBackgroundResource(R.drawable.key_rb);
        } else if (keyId == R.id.iv_key_rt) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, -2, MotionEvent.ACTION_UP);

            updateKeyState(new GameKeyStateBean(R.id.iv_key_rt, pointId, false));
            keyRt.setBackgroundResource(R.drawable.key_rt);
        } else if (keyId == R.id.key_start) {
            communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_START, MotionEvent.ACTION_UP);

            updateKeyState(new GameKeyStateBean(R.id.key_start, pointId, false));
            keyStart.setBackgroundResource(R.drawable.key_start);
        } else if (keyId == R.id.right_rocker) {
            Log.e(TAG, " 右 摇杆 抬起 ！！ pointId = " + keyList.get(1).pointId);
            handler.sendEmptyMessageDelayed(127, 110);
            communicator.gamepad.onRightThumb(GAME_PAD_DEVICE_ID, 0, 0);
            rightRockerDown = System.currentTimeMillis();
            if (keyList.get(1).isDoubleClick()) {
                if (!rightRocker.RSFlag) {
                    communicator.gamepad.onRightThumbUp(GAME_PAD_DEVICE_ID);
                }
                thumbState(R.id.right_rocker, false);
                rightRocker.lightFlag = false;
                Log.e(TAG, "右摇杆双击抬起~~~~~");
            }
        }
    }

    /**
     * Runs on a cancelled gesture. It clears every pressed flag and sends a release for every
     * button, trigger and both thumbs, whether or not each was down, so no key stays stuck on the
     * remote side. It also hides both rockers and resets the RS and LS images.
     */
    private void releaseKeys(){
        for (int i = 0; i < keyList.size(); i++) {
            if (keyList.get(i).press){
                keyList.get(i).press = false;
            }
        }
        keyLt.setBackgroundResource(R.drawable.key_lt);
        communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, -1, MotionEvent.ACTION_UP);

        keyLb.setBackgroundResource(R.drawable.key_lb);
        communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_L1, MotionEvent.ACTION_UP);
        keyRb.setBackgroundResource(R.drawable.key_rb);
        communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_R1, MotionEvent.ACTION_UP);
        keyRt.setBackgroundResource(R.drawable.key_rt);
        communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, -2, MotionEvent.ACTION_UP);

        ivKeyTop.setBackgroundResource(R.drawable.key_top);
        communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_DPAD_UP, MotionEvent.ACTION_UP);
        ivKeyDown.setBackgroundResource(R.drawable.key_down);
        communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_DPAD_DOWN, MotionEvent.ACTION_UP);
        ivKeyLeft.setBackgroundResource(R.drawable.key_left);
        communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_DPAD_LEFT, MotionEvent.ACTION_UP);
        ivKeyRight.setBackgroundResource(R.drawable.key_right);
        communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_DPAD_RIGHT, MotionEvent.ACTION_UP);
        rightRocker.setVisibility(View.INVISIBLE);
        leftRocker.setVisibility(View.INVISIBLE);

        ivKeyA.setBackgroundResource(R.drawable.key_a);
        communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_A, MotionEvent.ACTION_UP);
        ivKeyB.setBackgroundResource(R.drawable.key_b);
        communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_B, MotionEvent.ACTION_UP);
        ivKeyX.setBackgroundResource(R.drawable.key_x);
        communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_X, MotionEvent.ACTION_UP);
        ivKeyY.setBackgroundResource(R.drawable.key_y);
        communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_Y, MotionEvent.ACTION_UP);

        keyStart.setBackgroundResource(R.drawable.key_start);
        communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_START, MotionEvent.ACTION_UP);
        keyBack.setBackgroundResource(R.drawable.key_back);
        communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BACK, MotionEvent.ACTION_UP);

        keyRs.setBackgroundResource(R.drawable.key_rs);
        keyLs.setBackgroundResource(R.drawable.key_ls);
        communicator.gamepad.onRightThumb(GAME_PAD_DEVICE_ID, 0, 0);
        communicator.gamepad.onLeftThumb(GAME_PAD_DEVICE_ID, 0, 0);
        communicator.gamepad.onLeftThumbUp(GAME_PAD_DEVICE_ID);
        communicator.gamepad.onRightThumbUp(GAME_PAD_DEVICE_ID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 601){
            quayViewPosData();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "<onWindowFocusChanged> visible " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // Focus often returns with the system bars visible, so immersive fullscreen is applied
        // again each time the window gains focus.
        if (hasFocus) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            // Set the content to appear under the system bars so that the
                            // content doesn't resize when the system bars hide and show.
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        // The soft keyboard is sized once, on the first focus with a measured decor. Its height is
        // the decor height minus twice the title bar: a 1080 px decor with a 120 px title gives
        // 840. Until this runs, softKeyboard is null.
        if (hasFocus && keyboardWidth == 0) {
            View decorView = getWindow().getDecorView();
            Log.e(TAG, "decorView size " + decorView.getWidth() + " x " + decorView.getHeight());
            keyboardWidth = decorView.getWidth();
            keyboardHeight = decorView.getHeight() - titleLayout.getHeight() * 2;
            if (softKeyboard == null) {
                softKeyboard = (MaxviewerSoftKeyBoard) findViewById(R.id.keyboard_temp);
                softKeyboard.start(communicator, keyboardWidth, keyboardHeight, tvInput);
                softKeyboard.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return softKeyboard.onTouch(event);
                    }
                });
            }
        }
    }

    /**
     * maintainConnection is cleared before disconnecting, so a message 205 that follows finishes
     * the screen at once instead of closing again.
     */
    public void closeConnection() {
        maintainConnection = false;
        communicator.disconnect();
    }

    /**
     * Hit-tests the buttons in a fixed order, and the first view whose on-screen rectangle
     * contains the point wins. A touch that misses every button picks a rocker by side: with the
     * panel's right edge at 2000, x 1200 is past 1000 and goes to the right rocker.
     */
    private void downByPosition(int pointId, float x, float y) {
        if (isTouchDirView(keyLt, x, y)) {
            downByViewId(keyLt, x, y, pointId);
        } else if (isTouchDirView(keyLb, x, y)) {
            downByViewId(keyLb, x, y, pointId);
        } else if (isTouchDirView(ivKeyTop, x, y)) {
            downByViewId(ivKeyTop, x, y, pointId);
        } else if (isTouchDirView(ivKeyDown, x, y)) {
            downByViewId(ivKeyDown, x, y, pointId);
        } else if (isTouchDirView(ivKeyLeft, x, y)) {
            downByViewId(ivKeyLeft, x, y, pointId);
        } else if (isTouchDirView(ivKeyRight, x, y)) {
            downByViewId(ivKeyRight, x, y, pointId);


        } else if (isTouchDirView(keyBack, x, y)) {
            downByViewId(keyBack, x, y, pointId);
        } else if (isTouchDirView(keyStart, x, y)) {
            downByViewId(keyStart, x, y, pointId);
        } else if (isTouchDirView(keyRt, x, y)) {
            downByViewId(keyRt, x, y, pointId);
        } else if (isTouchDirView(keyRb, x, y)) {
            downByViewId(keyRb, x, y, pointId);

        } else if (isTouchDirView(ivKeyA, x, y)) {
            downByViewId(ivKeyA, x, y, pointId);
        } else if (isTouchDirView(ivKeyB, x, y)) {
            downByViewId(ivKeyB, x, y, pointId);
        } else if (isTouchDirView(ivKeyX, x, y)) {
            downByViewId(ivKeyX, x, y, pointId);
        } else if (isTouchDirView(ivKeyY, x, y)) {
            downByViewId(ivKeyY, x, y, pointId);
        } else if (isTouchDirView(keyRs, x, y)) {
            downByViewId(keyRs, x, y, pointId);
        } else if (isTouchDirView(keyLs, x, y)) {
            downByViewId(keyLs, x, y, pointId);
        } else {
            if (x > gameItem.getRight() / 2) {
                Log.e(TAG, "右摇杆按下  pointId=" + pointId);
                // The rocker moves to the new point only if it is hidden. During the 110 ms after
                // a release it is still visible, so a quick second tap reuses its old position.
                if (rightRocker.getVisibility() != View.VISIBLE) {
                    updateKeyState(new GameKeyStateBean(R.id.right_rocker, pointId, true));
                    showRockerRight(rightRocker, x, y);
                }
                long nowT = System.currentTimeMillis();
                // A down within 110 ms of the last release is a double tap. The pending hide is
                // cancelled, the entry is claimed for this pointer, the current stick offset is
                // sent and the thumb is pressed, with the flag set so upFinger releases it later.
                if (nowT - rightRockerDown < 110) {
                    Log.i(TAG, " 右摇杆双击  ");
                    handler.removeMessages(127);
                    updateKeyState(new GameKeyStateBean(R.id.right_rocker, pointId, true));
                    communicator.gamepad.onRightThumb(GAME_PAD_DEVICE_ID, rightRocker.rightCX, rightRocker.rightCY);
                    communicator.gamepad.onRightThumbPress(GAME_PAD_DEVICE_ID);
                    thumbState(R.id.right_rocker, true);
                    rightRocker.lightFlag = true;
                }
            } else {
                if (leftRocker.getVisibility() != View.VISIBLE) {
                    updateKeyState(new GameKeyStateBean(R.id.left_rocker, pointId, true));
                    showRocker(leftRocker, x, y);
                }
                long nowT = System.currentTimeMillis();
                if (nowT - leftRockerDown < 110) {
                    handler.removeMessages(128);
                    updateKeyState(new GameKeyStateBean(R.id.left_rocker, pointId, true));
                    communicator.gamepad.onLeftThumb(GAME_PAD_DEVICE_ID, leftRocker.leftCX, leftRocker.leftCY);
                    communicator.gamepad.onLeftThumbPress(GAME_PAD_DEVICE_ID);
                    thumbState(R.id.left_rocker, true);
                    leftRocker.lightFlag = true;
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (menuParent.getVisibility() == View.VISIBLE){
            menuParent.setVisibility(View.GONE);
            ivMenu.setBackgroundResource(R.drawable.menu);
        }
        switch (event.getAction() & (MotionEvent.ACTION_MASK)) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                //处理多点/单点按下事件
                int actionDownIndex = event.getActionIndex();
                downByPosition(event.getPointerId(actionDownIndex), event.getX(actionDownIndex), event.getY(actionDownIndex));
                break;
            case MotionEvent.ACTION_MOVE:
                rockerMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                upFinger(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.e(TAG, "ACTION_CANCEL --- " + " " + event.getActionIndex());
                releaseKeys();
                break;
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int source = event.getSource();
        int key_code = event.getKeyCode();

        if ((source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK ||
                (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {

            return communicator.gamepad.onKeyEvent(event.getDeviceId(), key_code, event.getAction());
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * If the stored screen resolution differs from the current one, the four saved layout sets are
     * deleted and the new resolution is saved. The default layout then stays in place for this
     * run. If the resolution matches, the "common" set is loaded and applied when it has rows.
     */
    public void quayViewPosData() {
        userInfo = MyApplication.getInstance().getUserInfo();
        screenResolution = userInfo.getDeviceScreenResolution();
        deviceResolution = ScreenUtils.getHeightWith(this);
        if (! deviceResolution.equals(screenResolution)){
            DBSQLManager.getDBManager(this).deleteGamesData("old");
            DBSQLManager.getDBManager(this).deleteGamesData("common");
            DBSQLManager.getDBManager(this).deleteGamesData("deskCommon");
            DBSQLManager.getDBManager(this).deleteGamesData("deskOld");
            userInfo.setDeviceScreenResolution(ScreenUtils.getHeightWith(this));
            DBSQLManager.getDBManager(this).updateUserInfo(userInfo);
        }else {
            viewList.clear();
            viewList = DBSQLManager.getDBManager(this).queryGameView("common");
            if (viewList.size() > 0) {
                layoutView();
            }
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        int source = event.getSource();
        if ((source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK ||
                (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {
            return communicator.gamepad.onMotionEvent(event);
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * Applies each saved row to the view named by its label; rows with unknown labels are skipped.
     * The "direction" label moves the whole d-pad container rather than single arrows.
     */
    private void layoutView() {
        for (int i = 0; i < viewList.size(); i++) {
            GameKeyInfoData viewBean = viewList.get(i);
            if (btnLt.equals(viewBean.labe)) {
                reDrawView(keyLt,viewBean);
            }else if (btnLb.equals(viewBean.labe)) {
                reDrawView(keyLb,viewBean);
            }else if (btnRt.equals(viewBean.labe)) {
                reDrawView(keyRt,viewBean);
            }else if (btnRb.equals(viewBean.labe)) {
                reDrawView(keyRb,viewBean);
            }else if (btnA.equals(viewBean.labe)) {
                reDrawView(ivKeyA,viewBean);
            }else if (btnB.equals(viewBean.labe)) {
                reDrawView(ivKeyB,viewBean);
            }else if (btnX.equals(viewBean.labe)) {
                reDrawView(ivKeyX,viewBean);
            }else if (btnY.equals(viewBean.labe)) {
                reDrawView(ivKeyY,viewBean);
            }else if (btnRs.equals(viewBean.labe)) {
                reDrawView(keyRs,viewBean);
            }else if (btnLs.equals(viewBean.labe)) {
                reDrawView(keyLs,viewBean);
            }else if (btnDir.equals(viewBean.labe)) {
                reDrawView(rlDir,viewBean);
            }
        }
    }

    /**
     * Passed to the share panel to enable its refresh option; set only on the default connection
     * path.
     */
    private boolean showRefreshTag = false;
    private void showShareFragment() {
        Log.e(TAG, "showShareFragment: tvUUID=" + tvUUID);
        // This reads the stored codes, which stay empty on the QR path because it has no parse
        // bean. Replacing the container discards any help overlay in it.
        sFragment = ShareFragment.newInstance(machineCode, verificationCode, tvUUID,showRefreshTag);
        // A new panel is built on every call. Committing with state loss allowed lets the change
        // go through even after the activity's state has been saved.
        if (fManager == null)
            fManager = getFragmentManager();

        fragmentTransaction = fManager.beginTransaction();
        fragmentTransaction.replace(R.id.share_fragment, sFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    public void closeShareFragment() {
        if (null != sFragment && sFragment.isVisible()) {
            fragmentTransaction = fManager.beginTransaction();
            fragmentTransaction.hide(sFragment).commit();
        }
    }

    @Override
    public void updateVCode() {
        cldauth.updateVerification(connectParseBean.uuid);
    }

    /**
     * Uses the same container as the share panel, so showing help replaces the share panel.
     */
    private void showGestureWorld() {
        if (fManager == null)
            fManager = getFragmentManager();
        gestureIntrudeFragment = GestureIntrudeFragment.newInstance(this, 1);
        fragmentTransaction = fManager.beginTransaction();
        fragmentTransaction.replace(R.id.share_fragment, gestureIntrudeFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void closeGestureFragment() {
        if (null != gestureIntrudeFragment && gestureIntrudeFragment.isVisible()) {
            fragmentTransaction = fManager.beginTransaction();
            fragmentTransaction.hide(gestureIntrudeFragment).commit();
        }
    }


    /**
     * Size comes from the absolute edges. With left 100, right 260, top 50 and bottom 130, the
     * view is 160 by 80 and placed at the saved x and y margins. A visible value of 1 hides the
     * view but keeps its space. The scale strings are parsed only when scaleX is not empty, and
     * then scaleY is parsed as well.
     */
    public void reDrawView(View view,GameKeyInfoData viewBean) {
        int viewWidth = Math.abs(viewBean.rightPos) - Math.abs(viewBean.leftPos);
        int viewHeight = Math.abs(viewBean.bottomPos) - Math.abs(viewBean.topPos);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth,viewHeight);
        layoutParams.topMargin = viewBean.getY;
        layoutParams.leftMargin = viewBean.getX;
        view.setLayoutParams(layoutParams);
        if (viewBean.visible == 1){
            view.setVisibility(View.INVISIBLE);
            Log.e(TAG, "reDrawView: 隐藏view "+viewBean.getLabe());
        }else {
            view.setVisibility(View.VISIBLE);
        }
        if (!StringUtils.isEmpty(viewBean.scaleX)){
            //布局缩放比例
            view.setScaleX(Float.parseFloat(viewBean.scaleX));
            view.setScaleY(Float.parseFloat(viewBean.scaleY));
        }
    }

    /**
     * Compares the point against the view's on-screen visible rectangle, after truncating the
     * coordinates to whole pixels.
     */
    public boolean isTouchDirView(View view, float rawX, float rawY) {
        Rect outRect = new Rect();
        view.getGlobalVisibleRect(outRect);
        return outRect.contains((int)rawX, (int)rawY);
    }

    /**
     * Multiplies the view's scale by that of every ancestor. A button at 1.2 inside a container at
     * 0.5 gives 0.6. getScaleY below works the same way on the vertical scale.
     */
    public float getScaleX(View view) {
        float scale = view.getScaleX();
        for (ViewParent parent = getParent(view); parent != null;parent = getParent((ViewGroup)parent)) {
            scale *= ((View)parent).getScaleX();
        }
        return scale;
    }

    public float getScaleY(View view) {
        float scale = view.getScaleY();
        for (ViewParent parent = getParent(view); parent != null;parent = getParent((ViewGroup)parent)) {
            scale *= ((View)parent).getScaleY();
        }
        return scale;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The auto-key panel is added rather than replacing what is there. Later calls therefore stack
     * another instance in the container.
     */
    private void showAutoKey() {
        if (fManager == null)
            fManager = getFragmentManager();
        autoKeyFragment = AutoKeyFragment.newInstance(this, getResources().getColor(R.color.color_262626));
        fragmentTransaction = fManager.beginTransaction();
        fragmentTransaction.add(R.id.autokey_fragment, autoKeyFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showEditAutoKey() {
        if (fManager == null)
            fManager = getFragmentManager();
        editAutoKeyFragment = EditAutoKeyFragment.newInstance(this, keyboardWidth, keyboardHeight, getResources().getColor(R.color.color_262626));
        fragmentTransaction = fManager.beginTransaction();
        fragmentTransaction.replace(R.id.autokey_fragment, editAutoKeyFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void closeAutoKey() {
        if (null != autoKeyFragment && autoKeyFragment.isVisible()) {
            fragmentTransaction = fManager.beginTransaction();
            fragmentTransaction.remove(autoKeyFragment).commit();
        }
    }

    @Override
    public void editAutoKey(int editAction) {
        if (2 == editAction) {
            showEditAutoKey();
        } else if (1 == editAction){
            if (fManager == null)
                fManager = getFragmentManager();
            autoKeyFragment = AutoKeyFragment.newInstance(this, getResources().getColor(R.color.color_262626));
            fragmentTransaction = fManager.beginTransaction();
            fragmentTransaction.replace(R.id.autokey_fragment, autoKeyFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void editHandler(int edit) {

    }

    @Override
    public void closeHandler() {

    }
}
