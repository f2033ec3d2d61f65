/*
 * Runs one remote-desktop session screen. onCreate builds the views and a MaxviewerCommunicator,
 * then either starts at once from a passed ConnectParseBean or asks Cldauth to connect a DID and
 * starts when message 105 answers. The main-looper handler takes the engine's and the service's
 * events: message 3 triggers the one communicator.connect call, message 4 marks the session
 * connected, and the failure and end messages all lead to leave. Key, touch and generic motion
 * events reach the gamepad, pointer, keyboard or gestures only while connected is true. Panels are
 * fragments added to and removed from R.id.container through show and hide, and they call back
 * through the implemented interfaces.
 */
package com.pelviza.activity;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelviza.Interface.DeskHandlerInterface;
import com.pelviza.Interface.FragmentSendData;
import com.pelviza.Interface.ICloseGuideFragment;
import com.pelviza.Interface.ISettingFragmentMsg;
import com.pelviza.Interface.WebViewResetBtnInterface;
import com.pelviza.bean.SettingDataBean;
import com.pelviza.cldauth.Cldauth;
import com.pelviza.cldauth.CldauthHolder;
import com.pelviza.fragment.AutoKeyFragment;
import com.pelviza.fragment.DeskGuideFragment;
import com.pelviza.fragment.DeskHandlerFragment;
import com.pelviza.fragment.DeskSettingFragment;
import com.pelviza.fragment.EditAutoKeyFragment;
import com.pelviza.fragment.EditDeskHandlerFragment;
import com.pelviza.fragment.GestureIntrudeFragment;
import com.pelviza.fragment.ShareFragment;
import com.pelviza.keyboard.MaxviewerSoftKeyBoard;
import com.pelviza.manager.LocalActivityMgr;
import com.pelviza.maxviewer.MaxviewerCommunicator;
import com.pelviza.maxviewer.MaxviewerGestures;
import com.pelviza.maxviewer.RemoteCanvas;
import com.pelviza.utils.SharePerferenceUtils;
import com.pelviza.utils.StringUtils;
import com.pelviza.utils.ToastUtils;
import com.pelviza.vegarena.R;
import com.pelviza.view.DragView;
import com.pelviza.view.DragViewClick;
import com.pelviza.websocket.ConnectParseBean;

/**
 * 远程桌面: the phone's remote-desktop screen. It joins the engine (MaxviewerCommunicator), the canvas
 * with its gestures, the input devices, the desk soft keyboard, the float ball and the desk panels.
 * Opened with "parameter" (ConnectParseBean), or with only "DID" (a desktop uuid), when it asks the
 * service for desktop.connect first.
 */
public class RemoteCanvasActivity extends Activity implements DeskHandlerInterface, FragmentSendData,
        ISettingFragmentMsg, ICloseGuideFragment, DragViewClick {
    /**
     * Device id under which the on-screen gamepad is registered with communicator.gamepad when its
     * panel opens, and removed again in closeHandler.
     */
    private static final int GAME_PAD_DEVICE_ID = 0xff;
    /**
     * The canvas' left inset, the width kept free on the right and the root's right edge after layout.
     */
    public static int leftPx;
    public static int rightPx;
    public static int parentRight;
    /**
     * Set from outside through resetWebViewBtn; when one has been set, onCreate calls its resetBtn
     * each time this screen is created.
     */
    private static WebViewResetBtnInterface resetWebBtn;

    /**
     * Created in onCreate, so it exists even while a DID connect is still pending; init and the
     * device setup only happen in start.
     */
    public MaxviewerCommunicator communicator;
    /**
     * Null until start runs, so the handler cases and input paths that use canvas or gestures
     * depend on start having run first.
     */
    public RemoteCanvas canvas;
    public MaxviewerGestures gestures;
    private Cldauth cldauth;
    private ConnectParseBean bean;
    /**
     * connecting limits the connect to the first surface message; connected gates all input
     * forwarding; leaving makes leave run once and tells message 9 that the user chose to end the
     * session.
     */
    private boolean shareConnect, connecting, connected, leaving;
    private View root, connectTip, fpsLayout, topPart;
    private FrameLayout frameLayout;
    private TextView tvFps, tvBitRate;
    private MaxviewerSoftKeyBoard softKeyboard;
    private DragView dragView;
    /**
     * The last shown instance of each panel, kept so hide can remove it later; hide skips a null
     * or not-added one.
     */
    private Fragment setting, share, gesture, guide, autoKey, editAutoKey;
    /**
     * quality, showFps and hideFloat are copied into the settings panel's SettingDataBean;
     * cursorWidth and cursorHeight are the decoded cursor bitmap size passed to
     * UpdateCursorBitmap.
     */
    private int quality, cursorWidth, cursorHeight;
    private boolean showFps, hideFloat;
    private long exitTime;

    public static void resetWebViewBtn(WebViewResetBtnInterface resetBtn) {
        resetWebBtn = resetBtn;
    }

    /**
     * Bound to the main looper, so messages posted from any thread run their case on the UI
     * thread, where views may be changed; Cldauth gets it in onCreate and again in onResume.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: // the canvas has its surface
                    // connecting is never reset, so later surface messages on the same screen do
                    // not reconnect.
                    if (!connecting) {
                        connecting = true;
                        communicator.connect();
                    }
                    break;
                case 34:
                    canvas.calcRemoteGeometry();
                    break;
                case 4:
                    onConnected();
                    break;
                case 5: // refused or dropped, with the engine's text
                case 6:
                case 7:
                    // msg.obj must hold the engine's text; fail shows it and then leaves, so any
                    // of these three ends the screen.
                    fail((String) msg.obj);
                    break;
                case 9: // the session ended: dropped unless the user is the one leaving
                    if (!leaving) {
                        Toast.makeText(RemoteCanvasActivity.this, R.string.client_disconnect, Toast.LENGTH_LONG).show();
                    }
                    // leave returns at once when already leaving, so a user exit followed by this
                    // message finishes the screen only once.
                    leave();
                    break;
                case 12: // the streamer or the service asked to leave
                case 205:
                    leave();
                    break;
                case 115: // the account went offline
                    // Only arg1 0 ends the session; any other value is ignored here.
                    if (msg.arg1 == 0) {
                        leave();
                    }
                    break;
                case 21:
                    canvas.updateLayoutSizeProc(msg.arg1, msg.arg2);
                    break;
                case 22:
                    communicator.gamepad.start();
                    break;
                case 23:
                case 24:
                    // 23 shows the fps overlay and 24 hides it.
                    showFps(msg.what == 23);
                    break;
                case 25:
                    onCursorUpdate();
                    break;
                case 26:
                    closeShareFragment();
                    // Any open share panel is removed first, so only one is on screen; it gets the
                    // bean's codes and this client's uuid.
                    share = show(ShareFragment.newInstance(bean.machineCode, bean.verificationCode, cldauth.getUuid(), true));
                    break;
                case 27:
                    closeShareFragment();
                    break;
                case 29:
                    // Cursor mode 1 is the streamer-capture mode chosen in onConnected; with the
                    // mouse captured, its moves reach the pointer as relative events through the
                    // listener set in onCreate.
                    if (communicator.cursorMode == 1) {
                        frameLayout.requestPointerCapture();
                    } else {
                        frameLayout.releasePointerCapture();
                    }
                    break;
                case 30:
                    Toast.makeText(RemoteCanvasActivity.this, R.string.main_client_disconnect, Toast.LENGTH_LONG).show();
                    break;
                case 31: // a second client came (1) or left (2)
                case 32:
                    // msg.what - 30 turns 31 and 32 into 1 and 2; the tip sits at three quarters
                    // of the root height, e.g. 1080 / 4 * 3 = 810.
                    ToastUtils.connectTip(RemoteCanvasActivity.this, msg.what - 30, root.getHeight() / 4 * 3);
                    break;
                case 105: // the service's answer to desktop.connect for a DID
                    // Only the first answer counts: once start has set bean, later answers are
                    // dropped. arg1 0 starts the session with the bundle's ConnectParseBean; any
                    // other value fails with the bundle's message.
                    if (bean == null && msg.arg1 == 0) {
                        start((ConnectParseBean) msg.getData().getSerializable("parameter"));
                    } else if (bean == null) {
                        fail(msg.getData().getString("message"));
                    }
                    break;
                case 118: // a new verification code for the share panel
                    // Ignored while no share panel was opened; the code is also stored in bean, so
                    // a share panel opened later by message 26 shows it too.
                    if (msg.arg1 == 0 && share != null) {
                        bean.verificationCode = msg.getData().getString("result");
                        ((ShareFragment) share).updateView(bean.machineCode, bean.verificationCode, cldauth.getUuid());
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen, and the display stays on for the whole session.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_remote_canvas);
        root = findViewById(R.id.rl_main);
        frameLayout = findViewById(R.id.FrameLayout_canvas);
        connectTip = findViewById(R.id.tv_connect);
        fpsLayout = findViewById(R.id.fps_info);
        tvFps = findViewById(R.id.info_frame_rate);
        tvBitRate = findViewById(R.id.info_bit_rate);
        softKeyboard = findViewById(R.id.keyboard);
        dragView = findViewById(R.id.item_drag);
        dragView.setDragClick(this);
        topPart = findViewById(R.id.rl_top_part);
        findViewById(R.id.tv_keyboard_txt).setOnClickListener(tools);
        findViewById(R.id.tv_gamepad_txt).setOnClickListener(tools);
        findViewById(R.id.tv_auto_key_txt).setOnClickListener(tools);
        // Relative moves from a captured mouse go straight to the pointer; capture is requested in
        // cursor mode 1 and in onCursorUpdate.
        frameLayout.setOnCapturedPointerListener((v, event) -> communicator.pointer.onLocalMouseRelativeEvent(event));
        // Runs after every layout pass, so the static insets follow size and rotation changes, and
        // dragView gets the root width it moves across.
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            leftPx = frameLayout.getLeft();
            rightPx = root.getWidth() - frameLayout.getRight();
            parentRight = root.getRight();
            dragView.setScreenWidth(root.getWidth());
        });

        cldauth = CldauthHolder.CldauthGet();
        // Registered here and again in onResume, so service answers such as 105 and 118 reach this
        // handler.
        cldauth.activityRegister(handler);
        LocalActivityMgr.getInstance().pushActivity(this);
        if (resetWebBtn != null) {
            resetWebBtn.resetBtn();
        }
        shareConnect = getIntent().getBooleanExtra("ShareConnect", false);
        // A share connect uses Cldauth.connectType; any other uses the desktop connect type.
        communicator = new MaxviewerCommunicator(this, handler,
                shareConnect ? Cldauth.connectType : MaxviewerCommunicator.CONNECT_TYPE_DESKTOP);
        ConnectParseBean parameter = (ConnectParseBean) getIntent().getSerializableExtra("parameter");
        // With a parameter the session starts now; with only a DID, start waits for message 105.
        if (parameter != null) {
            start(parameter);
        } else {
            cldauth.vmFunction(Cldauth.VM_CONNECT, getIntent().getStringExtra("DID"));
        }
    }

    /**
     * Must run before any message that uses canvas, gestures or bean; it arms the communicator and
     * its devices, then creates the canvas, whose surface sends message 3 to connect.
     */
    private void start(ConnectParseBean parameter) {
        bean = parameter;
        communicator.init(bean);
        communicator.initDevice();
        // The cursor bitmaps are decoded at their stored pixel size
        BitmapFactory.Options options = new BitmapFactory.Options();
        TypedValue value = new TypedValue();
        getResources().openRawResource(R.drawable.touming, value);
        // Setting inTargetDensity to the resource's own density and inScaled to false keeps
        // BitmapFactory from rescaling the image for the screen.
        options.inTargetDensity = value.density;
        options.inScaled = false;
        // Two separate bitmaps from the same resource, so onCursorUpdate can alternate between
        // them.
        communicator.cursorbitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.touming, options);
        communicator.cursorbitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.touming, options);
        // This buffer size goes to UpdateCursorBitmap next to the remote cursor's own width and
        // height.
        cursorWidth = communicator.cursorbitmap1.getWidth();
        cursorHeight = communicator.cursorbitmap1.getHeight();
        canvas = new RemoteCanvas(frameLayout, handler, communicator);
        gestures = new MaxviewerGestures(canvas, communicator.pointer);
    }

    private void onConnected() {
        connected = true;
        connectTip.setVisibility(View.GONE);
        // A share connect skips reporting success to the service and setting the user uuid.
        if (!shareConnect) {
            cldauth.connectSuccessTT(bean.uuid);
            communicator.StreamerSetUserUuid(bean.userId);
        }
        communicator.StreamerSetDisplayClientUuid(StringUtils.firstEight(cldauth.getUuid()));
        communicator.StreamerShowUI();
        communicator.LatencyTestStart();
        // Without a cursor capture driver the streamer captures the cursor and USB takes the mouse too
        boolean driver = communicator.DriverCursorCpatureCheck() == 0;
        // A check result of 0 gives cursor mode 0 with driver capture enabled; any other result
        // gives mode 1 with streamer capture, and usb.start then learns that the streamer
        // captures.
        communicator.cursorMode = driver ? 0 : 1;
        if (driver) {
            communicator.driverCursorCpatureEnable = true;
            communicator.DriverCursorCpatureInit();
        } else {
            communicator.StreamerCursorCapture(1);
        }
        if (communicator.usb != null) {
            communicator.usb.start(!driver);
        }
        // A stored touch mode of mouse switches the gestures to soft type 1 from the start.
        if ("mouse".equals(SharePerferenceUtils.getInstance().getTouchMode())) {
            gestures.changeSoftByType(1);
        }
        showIntro();
    }

    /**
     * The desk guide on first use, then the gesture help unless the user turned it off.
     */
    private void showIntro() {
        // closeGuide clears this flag and calls showIntro again, so the gesture help can follow
        // the guide in the same session.
        if (SharePerferenceUtils.getInstance().getShowHelp()) {
            DeskGuideFragment deskGuide = new DeskGuideFragment();
            deskGuide.setCloseInterface(this);
            guide = show(deskGuide);
        } else if (SharePerferenceUtils.getInstance().getShowGesture()) {
            gesture = show(GestureIntrudeFragment.newInstance(this, 2));
        }
    }

    /**
     * Applies the cursor the engine described in the communicator's cursorUpdate fields: a hide
     * flag of 0 builds a local pointer icon from the new image and frees the mouse, any other
     * value captures the mouse.
     */
    private void onCursorUpdate() {
        communicator.cursorbitmapSetFlag = true;
        communicator.pointer.setCursorHideflag(MaxviewerCommunicator.cursorUpdateHideFlag);
        if (MaxviewerCommunicator.cursorUpdateHideFlag == 0) {
            // The two bitmaps take turns, so the one shown is never the one being written
            Bitmap bitmap = communicator.cursorbitmapIndex++ % 2 == 0 ? communicator.cursorbitmap1 : communicator.cursorbitmap2;
            // Index 0 picks bitmap1 and index 1 bitmap2, then bitmap1 again; the remote cursor's
            // size and the buffer size both go to UpdateCursorBitmap.
            communicator.UpdateCursorBitmap(bitmap, communicator.cursorUpdateW, communicator.cursorUpdateH, cursorWidth, cursorHeight);
            getWindow().getDecorView().setPointerIcon(PointerIcon.create(bitmap, communicator.cursorHotSpotx, communicator.cursorHotSpoty));
            // With a visible local icon the capture is released, so the system draws that icon and
            // absolute mouse events come back.
            frameLayout.releasePointerCapture();
        } else {
            frameLayout.requestPointerCapture();
        }
        // The engine's thread waits in OnCursorUpdate until this
        synchronized (communicator) {
            communicator.notify();
        }
    }

    /**
     * Reposts itself every second while the overlay is on; showFps removes it before posting, so
     * only one chain runs.
     */
    private final Runnable fpsTick = new Runnable() {
        @Override
        public void run() {
            tvFps.setText(canvas.streamDecoder.getFrameRate() + " fps");
            tvBitRate.setText(canvas.streamDecoder.getBitRate() + " kbps " + communicator.LatencyTestGet() + "ms");
            handler.postDelayed(this, 1000);
        }
    };

    private void fail(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        leave();
    }

    /**
     * Ends the screen once: closes the engine, asks the service to disconnect the desktop unless
     * this is a share connect or start never ran, then finishes.
     */
    private void leave() {
        if (leaving) {
            return;
        }
        leaving = true;
        closeConnection();
        // bean is still null when a DID connect failed before start, so there is no uuid to
        // disconnect.
        if (!shareConnect && bean != null) {
            cldauth.vmFunction(Cldauth.VM_DISCONNECT, bean.uuid);
        }
        finish();
    }

    private void closeConnection() {
        // Wakes an engine thread that may be waiting in onCursorUpdate before the disconnect
        // below.
        synchronized (communicator) {
            communicator.notify();
        }
        if (communicator.keyboard != null) {
            // A key-up with keycode 0 goes through the remote keyboard before disconnect.
            communicator.keyboard.processLocalKeyEvent(0, new KeyEvent(KeyEvent.ACTION_UP, 0));
        }
        // The soft keyboard is stopped only if the tools button ever started it.
        if (softKeyboard.getKeyboard() != null) {
            softKeyboard.stop();
        }
        communicator.disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cldauth.activityRegister(handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages and the fps tick, so none of them run against the destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
        // A screen destroyed without leave still closes the connection, but the service disconnect
        // request in leave is not sent then.
        if (!leaving) {
            closeConnection();
        }
        communicator.uninitDevice();
        DeskHandlerFragment.releaseFragment();
        EditDeskHandlerFragment.releaseEditFragment();
    }

    @Override
    public void onBackPressed() {
        // Twice within 2 s leaves the desktop
        if (System.currentTimeMillis() - exitTime > 2000) {
            // exitTime starts at 0, so the first press only hints; e.g. presses at 0 and 1500 ms
            // leave, while presses at 0 and 2500 ms just restart the wait.
            Toast.makeText(this, R.string.click_exit_desk, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            leave();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Checked in order: gamepad or joystick keys, then keys whose source is only the mouse,
        // then non-system keyboard keys, each only when connected; everything else gets the
        // default handling.
        int source = event.getSource();
        if (connected && ((source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)) {
            return communicator.gamepad.onKeyEvent(event.getDeviceId(), event.getKeyCode(), event.getAction());
        }
        if (connected && source == InputDevice.SOURCE_MOUSE) { // a mouse's back button is its right click
            return communicator.pointer.onMouseKeyEvent(event.getKeyCode(), event);
        }
        // isSystem excludes keys such as back, home and volume, so they keep their usual meaning
        // on the phone.
        if (connected && !event.isSystem() && (source & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD) {
            return communicator.keyboard.processLocalKeyEvent(event.getKeyCode(), event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!connected) {
            return super.onTouchEvent(event);
        }
        // A mouse hides the soft cursor and sends absolute positions measured against canvas.view.
        if (event.isFromSource(InputDevice.SOURCE_MOUSE)) {
            gestures.hideSoftCursor();
            return communicator.pointer.onLocalMouseAbsoluteEvent(event, canvas.view);
        }
        // In the auto-key panel's mouse or touch mode the panel takes the touches: its shaker, the rest to the gestures
        if (autoKey != null && autoKey.isAdded() && ((AutoKeyFragment) autoKey).activityOperation()) {
            ((AutoKeyFragment) autoKey).fragmentHandler(event);
            return true;
        }
        // Otherwise finger touches drive the canvas gestures.
        return gestures.onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Joystick axes and mouse hover or scroll arrive here rather than in onTouchEvent; both
        // are ignored until connected.
        if (connected && event.isFromSource(InputDevice.SOURCE_JOYSTICK)) {
            return communicator.gamepad.onMotionEvent(event);
        }
        if (connected && event.isFromSource(InputDevice.SOURCE_MOUSE)) {
            gestures.hideSoftCursor();
            return communicator.pointer.onLocalMouseAbsoluteEvent(event, canvas.view);
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * Adds to R.id.container and commits at once, even after the state was saved; a fragment
     * already added is returned as is. Callers keep the result so hide can remove it later.
     */
    private Fragment show(Fragment fragment) {
        if (!fragment.isAdded()) {
            getFragmentManager().beginTransaction().add(R.id.container, fragment).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * Null and not-added fragments are skipped, so closing a panel twice does nothing.
     */
    private void hide(Fragment fragment) {
        if (fragment != null && fragment.isAdded()) {
            getFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
    }

    /**
     * The tools above the settings panel: the desk keyboard, the on-screen gamepad and the auto keys.
     */
    private final View.OnClickListener tools = v -> {
        // Any open settings panel closes first.
        closeSetting();
        if (v.getId() == R.id.tv_keyboard_txt) {
            // The soft keyboard is built once, at the root's width and half its height, e.g. 1920
            // x 540 on a 1920 x 1080 root; later taps only show it again.
            if (softKeyboard.getKeyboard() == null) {
                softKeyboard.start(communicator, root.getWidth(), root.getHeight() / 2);
                softKeyboard.setOnTouchListener((view, event) -> softKeyboard.onTouch(event));
            }
            softKeyboard.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.tv_gamepad_txt) {
            DeskHandlerFragment pad = DeskHandlerFragment.newInstance(this);
            // The virtual device is registered and the panel shown only when the instance from
            // newInstance is not already on screen.
            if (!pad.isAdded()) {
                communicator.gamepad.virtualDeviceAdded(GAME_PAD_DEVICE_ID);
                show(pad);
            }
        } else {
            autoKey = show(AutoKeyFragment.newInstance(this, getResources().getColor(R.color.color_262626)));
        }
    };

    @Override
    public void dragClick(int type) {
        // 0 and 1: the ball snapped to the right or left edge; 2: it was tapped
        if (type == 2 && (setting == null || !setting.isAdded())) {
            // Only a tap with no settings panel on screen builds one; the bean carries the current
            // quality, the remote size as WIDTHxHEIGHT, e.g. 1920x1080, and both toggles.
            SettingDataBean info = new SettingDataBean();
            info.quality = quality;
            info.resolution = communicator.remoteWidth + "x" + communicator.remoteHeight;
            info.showFps = showFps;
            info.hideFloat = hideFloat;
            DeskSettingFragment panel = new DeskSettingFragment(info);
            Bundle arguments = new Bundle();
            arguments.putSerializable("data", bean);
            arguments.putString("uuid", cldauth.getUuid());
            panel.setArguments(arguments);
            panel.setClick(this);
            setting = show(panel);
            // Shows the tool buttons above the panel; closeSetting hides them again.
            topPart.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showFps(boolean isShow) {
        // Also reached from messages 23 and 24; the flag is copied into the next settings panel.
        showFps = isShow;
        fpsLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        handler.removeCallbacks(fpsTick);
        if (isShow) {
            handler.post(fpsTick);
        }
    }

    @Override
    public void setQuality(int quality) {
        // Kept for the next settings panel, and the streamer restarts at that quality.
        this.quality = quality;
        communicator.StreamerRestart(quality);
    }

    @Override
    public void setResolution(int width, int height) {
        // The remote monitor is reconfigured, the new size stored on the communicator and the
        // canvas geometry recalculated.
        communicator.MonitorConfigUpdate(width, height);
        communicator.remoteWidth = width;
        communicator.remoteHeight = height;
        canvas.calcRemoteGeometry();
    }

    @Override
    public void workHideDrag(boolean workHide) {
        hideFloat = workHide;
        // INVISIBLE hides the ball but keeps its layout space.
        dragView.setVisibility(workHide ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void disconnect() {
        leave();
    }

    @Override
    public void closeSetting() {
        hide(setting);
        topPart.setVisibility(View.GONE);
    }

    @Override
    public void closeGuide() {
        hide(guide);
        // The stored help flag is cleared, so the guide is not shown on later sessions.
        SharePerferenceUtils.getInstance().showHelp(false);
        showIntro();
    }

    @Override
    public void closeShareFragment() {
        hide(share);
    }

    @Override
    public void closeGestureFragment() {
        hide(gesture);
    }

    @Override
    public void updateVCode() {
        // The new code comes back as message 118, which updates the share panel.
        cldauth.updateVerification(bean.uuid);
    }

    @Override
    public void editHandler(int direction) {
        // 2: the gamepad's edit button; 1: the editor saved or cancelled, the gamepad comes back with the saved layout
        if (direction == 2) {
            hide(DeskHandlerFragment.newInstance(this));
            show(EditDeskHandlerFragment.newInstance(this));
        } else {
            hide(EditDeskHandlerFragment.newInstance(this));
            DeskHandlerFragment.releaseFragment();
            show(DeskHandlerFragment.newInstance(this));
        }
    }

    @Override
    public void closeHandler() {
        // The on-screen device goes away with the panel, undoing the virtualDeviceAdded done in
        // tools.
        hide(DeskHandlerFragment.newInstance(this));
        communicator.gamepad.virtualDeviceRemove(GAME_PAD_DEVICE_ID);
    }

    @Override
    public void editAutoKey(int directionA) {
        // 2: the auto-key panel's edit button; 1: the editor saved or closed
        int color = getResources().getColor(R.color.color_262626);
        if (directionA == 2) {
            hide(autoKey);
            editAutoKey = show(EditAutoKeyFragment.newInstance(this, root.getWidth(), root.getHeight(), color));
        } else if (directionA == 1) {
            hide(editAutoKey);
            // The new auto-key panel replaces the old reference, so onTouchEvent and closeAutoKey
            // use it.
            autoKey = show(AutoKeyFragment.newInstance(this, color));
        }
    }

    @Override
    public void closeAutoKey() {
        hide(autoKey);
    }

    @Override
    public void changeSoftType(int softType) {
        gestures.changeSoftByType(softType);
    }

    @Override
    public void activityHandleMove(MotionEvent event) {
        // Lets a panel pass touch events on to the canvas gestures.
        gestures.onTouchEvent(event);
    }
}
