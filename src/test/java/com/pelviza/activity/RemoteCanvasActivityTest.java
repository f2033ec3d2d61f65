/*
 * Drives RemoteCanvasActivity under Robolectric and checks what it sends to the engine, read back
 * as text lines through TestKit.engine(log). Each test opens the activity with the intent desk()
 * builds and hands the canvas a fake surface so the connection starts. Through connected(), it
 * then deletes the log so only the test's own input shows. Input goes in as real dispatches:
 * touches through the decor view, generic motion and key events through the activity, and clicks
 * on panel views, with the looper idled so delayed gesture and panel work runs. Each read of the
 * log is expected to hold only the lines sent since the previous read, so the order of reads and
 * actions matters.
 */
package com.pelviza.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbManager;
import android.inputmethodservice.Keyboard;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.TestKit;
import com.pelviza.cldauth.Cldauth;
import com.pelviza.cldauth.CldauthHolder;
import com.pelviza.db.AutoKeyboardData;
import com.pelviza.db.DBSQLManager;
import com.pelviza.db.GameKeyInfoData;
import com.pelviza.fragment.AutoKeyFragment;
import com.pelviza.keyboard.MaxviewerSoftKeyBoard;
import com.pelviza.utils.MyApplication;
import com.pelviza.utils.SharePerferenceUtils;
import com.pelviza.vegarena.R;
import com.pelviza.websocket.ConnectParseBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The remote-desktop screen as WebViewHomeActivity opens it (message 105: a ConnectParseBean under "parameter"),
 * over the engine stand-in: what reaches the engine is read back from its input log.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteCanvasActivityTest {
    /**
     * The engine's input log file; setUp takes it from TestKit, and connected() deletes it so the
     * connect-time lines drop out.
     */
    private File log;
    /**
     * Kept so tearDown and the refusal loop can drive the activity's lifecycle down to destroy.
     */
    private ActivityController<RemoteCanvasActivity> controller;
    /**
     * Set by open(); stays null in a test that never opens one, which tearDown checks.
     */
    private RemoteCanvasActivity activity;

    @Before
    public void setUp() throws Exception {
        // Landscape at 640x360 dp; the tests' touch points and expected remote coordinates are
        // worked out for this size.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
        log = TestKit.engineLog();
        // With the property cleared, the connection goes through as the other tests expect; the
        // refusal test sets it to each result code before opening.
        System.clearProperty("maxviewer.connect.result");
        // Registers an H.264 decoder at 64x64 whose callback does nothing, so the activity can set
        // up video decoding with no real frames.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> { }));
        // A new Cldauth each test, which tearDown destroys.
        CldauthHolder.CldauthSet(new Cldauth(MyApplication.getInstance()));
        // Clears the cached DB manager, so saved gamepad layouts and auto keys from an earlier
        // test are not read back.
        DBSQLManager.dbsqlManager = null;
        TestKit.freshPreferences();
        // First-use guide and gesture help are off, so they don't cover the canvas; the guide test
        // turns both back on.
        SharePerferenceUtils.getInstance().showHelp(false);
        SharePerferenceUtils.getInstance().setShowGesture(false);
        // The key editor's right limit comes first from the key-mapping screen, which an earlier test may have laid out
        // at another screen size
        MoveKeyActivity.parentRight = 0;
        // The auto-key panel is one shared instance; each test has a new DB, so it starts as in a new process
        Field panel = AutoKeyFragment.class.getDeclaredField("fragment");
        // The field is private and static, so it is reached by reflection and set with a null
        // target.
        panel.setAccessible(true);
        panel.set(null, null);
    }

    @After
    public void tearDown() {
        // A test may already have destroyed the activity, as the refusal loop does; the check
        // keeps the controller from driving it down twice.
        if (activity != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        CldauthHolder.CldauthGet().destory();
    }

    /**
     * The machine and verification codes come back in the share panel, and user-1 comes back in
     * the engine's StreamerSetUserUuid line.
     */
    private static Intent desk() {
        ConnectParseBean bean = new ConnectParseBean();
        bean.uuid = "desk-1";
        bean.userId = "user-1";
        bean.ip = "127.0.0.1";
        bean.machineCode = "12345678";
        bean.verificationCode = "654321";
        return new Intent(MyApplication.getInstance(), RemoteCanvasActivity.class)
                .putExtra("parameter", bean).putExtra("ShareConnect", false);
    }

    private RemoteCanvasActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out before any touch.
        controller = Robolectric.buildActivity(RemoteCanvasActivity.class, intent).setup();
        return activity = controller.get();
    }

    /** The window gives the canvas its surface, which makes the screen connect. */
    private void surface() throws Exception {
        giveSurface();
        // The connecting tip hides once the connection is up; await polls because that may come
        // only after several looper and thread turns.
        await(() -> activity.findViewById(R.id.tv_connect).getVisibility() == View.GONE);
    }

    /**
     * The fake holder is driven by hand: each registered callback gets surfaceCreated, then the
     * holder reports a change at the view's own size, in the order a real surface follows.
     */
    private void giveSurface() {
        View view = activity.canvas.view;
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, view.getWidth(), view.getHeight());
    }

    private RemoteCanvasActivity connected() throws Exception {
        open(desk());
        surface();
        // Drops connect-time lines such as StreamerShowUI, so each test sees only its own input.
        log.delete();
        return activity;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of draining the main looper and sleeping 10 ms, about five seconds in
        // all; the sleep gives other threads time to post their results.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition that never came true fails the test
        // here.
        assertTrue(done.getAsBoolean());
    }

    private static void idle(long millis) {
        // Moves the main looper's clock ahead by millis and runs whatever falls due, such as
        // double-tap and long-press timeouts.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** A touch on the screen, in window coordinates. */
    private void send(MotionEvent event) {
        // Going through the decor view routes the touch down the view tree to whatever lies under
        // it (float ball, panel or canvas), as on a device.
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
    }

    private void tap(float x, float y) {
        // Down and up with no time between them: a click, not a long press.
        send(TestKit.fingers(MotionEvent.ACTION_DOWN, x, y));
        send(TestKit.fingers(MotionEvent.ACTION_UP, x, y));
    }

    /** The middle of a view in window coordinates. */
    private static float[] middle(View view) {
        // getGlobalVisibleRect gives the visible part in window coordinates, which matches what
        // send() dispatches; for a partly hidden view this is the middle of its visible part.
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return new float[] {rect.exactCenterX(), rect.exactCenterY()};
    }

    /** A finger's action on a multi-touch event: the action with the pointer's index. */
    private static int pointer(int action, int index) {
        // For example, ACTION_POINTER_DOWN (5) for index 1 gives 5 | 1 << 8 = 261.
        return action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

    private void openTool(int tool) {
        // dragClick(2) opens the top panel of tools, as the settings test checks; the idle lets
        // the chosen tool's view come up.
        activity.dragClick(2);
        activity.findViewById(tool).performClick();
        idle(100);
    }

    @Test
    public void opensTheDesktopShowsItAndLeavesItWithBack() throws Exception {
        open(desk());
        // Before a surface there is no connection, so the tip shows its connecting text.
        TextView tip = activity.findViewById(R.id.tv_connect);
        assertEquals("正在建立连接…", tip.getText().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());
        surface();
        // On connecting, the engine was given the user from the bean, showed its UI and turned on
        // cursor capture.
        assertTrue(TestKit.engine(log).containsAll(asList("StreamerSetUserUuid user-1", "StreamerShowUI", "StreamerCursorCapture 1")));

        // The canvas keeps the float ball's 90 dp free on its right and shows the whole remote desktop, which was
        // asked for at its shape: 1680x1120
        assertEquals(Math.round(90 * activity.getResources().getDisplayMetrics().density), RemoteCanvasActivity.rightPx);
        View canvas = activity.canvas.view;
        // A tap at the canvas's middle lands at the middle of 1680x1120, which is 840 560, pressed
        // with 2 and released with 0.
        tap(canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        assertEquals(asList("MouseAbsoluteEvent 840 560 2", "MouseAbsoluteEvent 840 560 0"), TestKit.engine(log));

        // The first Back only warns, and the screen stays open.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出桌面", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second Back soon after finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // The engine's end that follows is the user's own: no word
        shadowOf(Looper.getMainLooper()).idle();
        // Had the end of the connection shown a message, it would be the latest toast here.
        assertEquals("再按一次退出桌面", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touchGesturesDriveTheRemoteMouse() throws Exception {
        connected();
        // A double tap is a double click; 550x360 on screen shows 1680x1120: x scales by 3.05, y by 3.11
        tap(100, 100);
        idle(50);
        // The second tap comes 50 ms after the first; the 500 ms idle lets any delayed sending run
        // before the log is read.
        tap(100, 100);
        idle(500);
        // 100 * 1680 / 550 = 305.45 and 100 * 1120 / 360 = 311.1, which are cut to 305 and 311.
        assertEquals(asList("MouseAbsoluteEvent 305 311 2", "MouseAbsoluteEvent 305 311 0",
                "MouseAbsoluteEvent 305 311 2", "MouseAbsoluteEvent 305 311 0"), TestKit.engine(log));

        // A long press holds the left button while the finger drags
        send(TestKit.fingers(MotionEvent.ACTION_DOWN, 100, 100));
        // Held still for 800 ms, which passes the long-press time, so the button goes down before
        // the finger moves.
        idle(800);
        send(TestKit.fingers(MotionEvent.ACTION_MOVE, 150, 100));
        send(TestKit.fingers(MotionEvent.ACTION_UP, 150, 100));
        List<String> drag = TestKit.engine(log);
        // The move to x=150 gives 150 * 1680 / 550 = 458.2, so 458; lines between the press and
        // the release are not checked.
        assertEquals(asList("MouseAbsoluteEvent 305 311 2", "MouseAbsoluteEvent 458 311 2"), drag.subList(0, 2));
        assertEquals("MouseAbsoluteEvent 458 311 0", drag.get(drag.size() - 1));

        // Two fingers set down and lifted with a little wobble: a right click
        send(TestKit.fingers(MotionEvent.ACTION_DOWN, 100, 200));
        // The second pointer lands at index 1 while the first stays down.
        send(TestKit.fingers(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 100, 200, 350, 200));
        send(TestKit.fingers(MotionEvent.ACTION_MOVE, 101, 202, 348, 199));
        send(TestKit.fingers(pointer(MotionEvent.ACTION_POINTER_UP, 1), 101, 202, 348, 199));
        send(TestKit.fingers(MotionEvent.ACTION_UP, 101, 202));
        idle(500);
        // 8 is the right button, sent at a point between the two fingers.
        assertEquals(asList("MouseAbsoluteEvent 684 622 8", "MouseAbsoluteEvent 684 622 0"), TestKit.engine(log));

        // Two fingers moving up together: the wheel turns down
        send(TestKit.fingers(MotionEvent.ACTION_DOWN, 100, 200));
        send(TestKit.fingers(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 100, 200, 350, 200));
        // Each step moves both fingers 20 px up together, with 500 ms between steps.
        idle(500);
        send(TestKit.fingers(MotionEvent.ACTION_MOVE, 100, 180, 350, 180));
        idle(500);
        send(TestKit.fingers(MotionEvent.ACTION_MOVE, 100, 160, 350, 160));
        send(TestKit.fingers(pointer(MotionEvent.ACTION_POINTER_UP, 1), 100, 160, 350, 160));
        send(TestKit.fingers(MotionEvent.ACTION_UP, 100, 160));
        idle(500);
        // One wheel line (32) at the fingers' x of 225, since 225 * 1680 / 550 = 687.3, and y 160,
        // which gives 497.8, cut to 497; two releases with 0 follow.
        assertEquals(asList("MouseAbsoluteEvent 687 497 32", "MouseAbsoluteEvent 687 497 0", "MouseAbsoluteEvent 687 497 0"),
                TestKit.engine(log));

        // A third finger turns the touchpad mode on: the soft cursor shows where the pointer went
        send(TestKit.fingers(MotionEvent.ACTION_DOWN, 100, 200));
        send(TestKit.fingers(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 100, 200, 300, 200));
        // The third pointer lands at index 2; the soft cursor shows as it lands, before any finger
        // lifts.
        send(TestKit.fingers(pointer(MotionEvent.ACTION_POINTER_DOWN, 2), 100, 200, 300, 200, 200, 300));
        assertEquals(View.VISIBLE, activity.canvas.ivCursor.getVisibility());
        // A single move with no button, placing the remote pointer.
        assertEquals(asList("MouseAbsoluteEvent 916 1244 0"), TestKit.engine(log));
        send(TestKit.fingers(pointer(MotionEvent.ACTION_POINTER_UP, 2), 100, 200, 300, 200, 200, 300));
        send(TestKit.fingers(pointer(MotionEvent.ACTION_POINTER_UP, 1), 100, 200, 300, 200));
        send(TestKit.fingers(MotionEvent.ACTION_UP, 100, 200));
        idle(500);

        // Fingers spreading apart zoom in, up to 4 times
        send(TestKit.fingers(MotionEvent.ACTION_DOWN, 200, 200));
        send(TestKit.fingers(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 200, 200, 400, 200));
        // Twenty steps of 20 px per finger take the span from 200 to 1000 px, a fivefold spread,
        // so the factor ends at its cap.
        for (int d = 20; d <= 400; d += 20) {
            send(TestKit.fingers(MotionEvent.ACTION_MOVE, 200 - d, 200, 400 + d, 200));
        }
        assertEquals(4.0f, activity.canvas.getZoomFactor(), 0f);
    }

    @Test
    public void aMouseAKeyboardAndAGamepadReachTheEngine() throws Exception {
        connected();
        long now = SystemClock.uptimeMillis();
        // A single pointer with the mouse tool type, so the events count as mouse input, not
        // touch.
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        properties[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords()};
        at[0].x = 275;
        at[0].y = 180;
        // Hovering at 275,180, the canvas middle, gives 840 560 with no button.
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1, properties, at,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
        // The same point with the secondary button state gives the right button, 8.
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1, properties, at,
                0, MotionEvent.BUTTON_SECONDARY, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
        at[0].setAxisValue(MotionEvent.AXIS_VSCROLL, -1);
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_SCROLL, 1, properties, at,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
        // Back from a mouse source (device 2) is a right click sent as a relative event with no
        // motion, and it does not leave the desktop.
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, 0, 2, 0, 0, InputDevice.SOURCE_MOUSE));
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 2, 0, 0, InputDevice.SOURCE_MOUSE));
        assertEquals(asList("MouseAbsoluteEvent 840 560 0", "MouseAbsoluteEvent 840 560 8", "MouseAbsoluteEvent 840 560 32",
                "MouseRelativeEvent 0 0 8", "MouseRelativeEvent 0 0 0"), TestKit.engine(log));
        assertFalse(activity.isFinishing());

        // KEYCODE_A from a keyboard goes out as PC scan code 30, with 1 for down and 0 for up.
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, 0, 3, 0, 0, InputDevice.SOURCE_KEYBOARD));
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0, 0, 3, 0, 0, InputDevice.SOURCE_KEYBOARD));
        assertEquals(asList("KeyEvent 1 30 0 0 0", "KeyEvent 0 30 0 0 0"), TestKit.engine(log));

        InputManager input = (InputManager) activity.getSystemService(Context.INPUT_SERVICE);
        // Robolectric's input manager learns device 5 with stick and trigger ranges, so the
        // activity can look it up as a gamepad.
        shadowOf(input).addInputDevice(InputDeviceBuilder.newBuilder().setId(5).setName("pad")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
                .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
                .addMotionRange(MotionEvent.AXIS_LTRIGGER, InputDevice.SOURCE_JOYSTICK, 0, 1, 0, 0, 0)
                .addMotionRange(MotionEvent.AXIS_RTRIGGER, InputDevice.SOURCE_JOYSTICK, 0, 1, 0, 0, 0).build());
        // The first button from a new pad adds the pad to the engine, then sends its state with A
        // held as 4096.
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 5, 0, 0, InputDevice.SOURCE_GAMEPAD));
        MotionEvent.PointerCoords[] stick = {new MotionEvent.PointerCoords()};
        stick[0].setAxisValue(MotionEvent.AXIS_X, 0.5f);
        stick[0].setAxisValue(MotionEvent.AXIS_RTRIGGER, 1);
        // Drops the mouse tool type set earlier, so the joystick event is not taken for a mouse.
        properties[0].toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        // Device 5 and the joystick source tie this motion to the pad: X at half and the right
        // trigger full.
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, properties, stick,
                0, 0, 1, 1, 5, 0, InputDevice.SOURCE_JOYSTICK, 0));
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 5, 0, 0, InputDevice.SOURCE_GAMEPAD));
        // After the motion the later fields change while 4096 stays; the key up then clears the
        // button and keeps the axes.
        assertEquals(asList("GamepadAdd 0 0 5", "GamepadXbox360 5 4096 0 0 0 0 0 0", "GamepadXbox360 5 4096 0 -1 16383 0 0 0",
                "GamepadXbox360 5 0 0 -1 16383 0 0 0"), TestKit.engine(log));
    }

    /** The texts the keyboard draws on its keys. */
    private static List<String> labels(MaxviewerSoftKeyBoard keyboard) {
        List<String> texts = new ArrayList<>();
        // A canvas that records every string drawn instead of drawing it; the 10x10 bitmap only
        // gives it a target, and onDraw is called directly to read the current layout without a
        // frame.
        keyboard.onDraw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /** Where a key of the keyboard is, in window coordinates. */
    private static float[] key(MaxviewerSoftKeyBoard keyboard, String label) {
        // Key positions are relative to the keyboard view, so the view's window origin is added;
        // the result is the key's centre.
        int[] origin = new int[2];
        keyboard.getLocationInWindow(origin);
        for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            if (label.equals(key.label)) {
                return new float[] {origin[0] + key.x + key.width / 2f, origin[1] + key.y + key.height / 2f};
            }
        }
        // A label not on the current layout fails with that label as the message.
        throw new AssertionError(label);
    }

    private void tapKey(MaxviewerSoftKeyBoard keyboard, String label) {
        float[] at = key(keyboard, label);
        tap(at[0], at[1]);
    }

    @Test
    public void theDeskKeyboardSendsScanCodes() throws Exception {
        connected();
        openTool(R.id.tv_keyboard_txt);
        MaxviewerSoftKeyBoard keyboard = activity.findViewById(R.id.keyboard);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // The keyboard takes the top panel's place.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_top_part).getVisibility());
        tapKey(keyboard, "a");
        assertEquals(asList("KeyEvent 1 30 0 0 0", "KeyEvent 0 30 0 0 0"), TestKit.engine(log));

        // Shift held shows the shift layout while a second finger types
        float[] shift = key(keyboard, "Shift");
        float[] one = key(keyboard, "1");
        // Shift is pressed and held, and the layout already shows the shifted labels.
        send(TestKit.fingers(MotionEvent.ACTION_DOWN, shift[0], shift[1]));
        assertTrue(labels(keyboard).containsAll(asList("!", "A")));
        // 1 is typed with a second finger while shift is down: shift 42 down, 1 (scan code 2) down
        // and up, then shift up when its finger lifts.
        send(TestKit.fingers(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), shift[0], shift[1], one[0], one[1]));
        send(TestKit.fingers(pointer(MotionEvent.ACTION_POINTER_UP, 1), shift[0], shift[1], one[0], one[1]));
        send(TestKit.fingers(MotionEvent.ACTION_UP, shift[0], shift[1]));
        assertEquals(asList("KeyEvent 1 42 0 0 0", "KeyEvent 1 2 0 0 0", "KeyEvent 0 2 0 0 0", "KeyEvent 0 42 0 0 0"), TestKit.engine(log));
        // Once shift lifts, the plain layout is back.
        assertTrue(labels(keyboard).containsAll(asList("1", "a")));

        // Caps lock shows the caps layout and is sent with every key
        tapKey(keyboard, "Caps");
        tapKey(keyboard, "a");
        // Caps lock is scan code 58; after it is on, the third field is 1, on the caps key's own
        // lines too.
        assertEquals(asList("KeyEvent 1 58 1 0 0", "KeyEvent 0 58 1 0 0", "KeyEvent 1 30 1 0 0", "KeyEvent 0 30 1 0 0"), TestKit.engine(log));
        List<String> caps = labels(keyboard);
        assertTrue(caps.containsAll(asList("1", "A")));
        // Caps shows capital letters but leaves the digits plain, unlike shift.
        assertFalse(caps.contains("a"));

        tapKey(keyboard, "Close");
        assertEquals(View.GONE, keyboard.getVisibility());
    }

    @Test
    public void theOnScreenGamepadPlaysAsDevice255AndKeepsItsEditedLayout() throws Exception {
        connected();
        openTool(R.id.tv_gamepad_txt);
        // Device 255 is added as soon as the gamepad tool opens, before any key is pressed.
        assertEquals(asList("GamepadAdd 255 0 255"), TestKit.engine(log));
        float[] a = middle(activity.findViewById(R.id.iv_key_a));
        tap(a[0], a[1]);
        // A tap on A sends A held (4096), then all released.
        assertEquals(asList("GamepadXbox360 255 4096 0 0 0 0 0 0", "GamepadXbox360 255 0 0 0 0 0 0 0"), TestKit.engine(log));

        // The editor moves A 100 px left and 50 px up and saves the layout
        activity.findViewById(R.id.iv_edit_handler).performClick();
        idle(100);
        View free = activity.findViewById(R.id.move_desk_a);
        float[] from = middle(free);
        send(TestKit.fingers(MotionEvent.ACTION_DOWN, from[0], from[1]));
        send(TestKit.fingers(MotionEvent.ACTION_MOVE, from[0] - 100, from[1] - 50));
        send(TestKit.fingers(MotionEvent.ACTION_UP, from[0] - 100, from[1] - 50));
        // save_move_key stores the layout under deskCommon and closes the editor.
        activity.findViewById(R.id.save_move_key).performClick();
        idle(100);
        assertNull(activity.findViewById(R.id.move_desk_a));
        boolean saved = false;
        for (GameKeyInfoData data : DBSQLManager.getDBManager(activity).queryGameView("deskCommon")) {
            // free still refers to the dragged view, so its left and top give the moved place,
            // which the saved btnA row must match.
            saved |= "btnA".equals(data.labe) && data.leftPos == free.getLeft() && data.topPos == free.getTop();
        }
        assertTrue(saved);

        // The gamepad comes back with A at its new place
        float[] moved = middle(activity.findViewById(R.id.iv_key_a));
        // One pixel is allowed for rounding between the saved ints and the view's float middle.
        assertEquals(a[0] - 100, moved[0], 1);
        assertEquals(a[1] - 50, moved[1], 1);
        tap(moved[0], moved[1]);
        assertEquals(asList("GamepadXbox360 255 4096 0 0 0 0 0 0", "GamepadXbox360 255 0 0 0 0 0 0 0"), TestKit.engine(log));

        // Closing the gamepad removes its views and removes device 255 from the engine.
        activity.findViewById(R.id.iv_finish_handler).performClick();
        idle(100);
        assertNull(activity.findViewById(R.id.iv_key_a));
        assertEquals(asList("GamepadRemove 255"), TestKit.engine(log));
    }

    /** The text view of the fragment container showing that text. */
    private TextView text(ViewGroup group, String text) {
        // Searches depth-first in child order; the first match wins, and the result is null if
        // nothing in the whole tree matches.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
            if (child instanceof ViewGroup) {
                TextView found = text((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void tapMiddle(View view) {
        float[] at = middle(view);
        tap(at[0], at[1]);
    }

    @Test
    public void autoKeyMacrosSendTheirKeysAndTheEditorAddsOne() throws Exception {
        connected();
        openTool(R.id.tv_auto_key_txt);
        // Lets the panel finish coming up before its keys are looked for.
        idle(600);
        // The first use lays out the default set (style 3) and keeps it in the DB
        ViewGroup panel = activity.findViewById(R.id.rl_auto_key);
        tapMiddle(text(panel, "q"));
        // q is scan code 16.
        assertEquals(asList("KeyEvent 1 16 0 0 0", "KeyEvent 0 16 0 0 0"), TestKit.engine(log));
        // The size of the default set, so the editor's save can be checked as one more.
        int keys = DBSQLManager.getDBManager(activity).queryAutoKeyByConfig("3").size();
        assertTrue(keys > 0);

        // The editor: a new key, bound to z from its keyboard, saved
        activity.findViewById(R.id.tv_edit_auto).performClick();
        idle(100);
        // tv_add_key_edit opens the new-key screen.
        activity.findViewById(R.id.tv_add_key_edit).performClick();
        idle(100);
        float[] create = middle(activity.findViewById(R.id.tv_create_key));
        // Only a down is sent, and the editor below already opens: the create button acts as the
        // finger lands.
        send(TestKit.fingers(MotionEvent.ACTION_DOWN, create[0], create[1]));
        idle(100);
        ViewGroup editor = activity.findViewById(R.id.rl_auto_key);
        // The new key's keyboard option, found by its label text.
        tapMiddle(text(editor, activity.getString(R.string.svg_wm_keyboard)));
        idle(100);
        MaxviewerSoftKeyBoard keyboard = activity.findViewById(R.id.keyboard_auto_view);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        float[] z = key(keyboard, "z");
        // z binds the key and closes the keyboard.
        tap(z[0], z[1]);
        assertEquals(View.GONE, keyboard.getVisibility());
        // Save asks for confirmation; tip_sure gives it, and the editor goes away.
        activity.findViewById(R.id.tv_save_key).performClick();
        activity.findViewById(R.id.tip_sure).performClick();
        idle(100);
        assertNull(activity.findViewById(R.id.tv_save_key));
        List<AutoKeyboardData> saved = DBSQLManager.getDBManager(activity).queryAutoKeyByConfig("3");
        assertEquals(keys + 1, saved.size());
        // The new key is last in the query and carries z's scan code, 44.
        assertEquals(44, saved.get(saved.size() - 1).keyCode);

        // The panel is back with the new key
        tapMiddle(text((ViewGroup) activity.findViewById(R.id.rl_auto_key), "z"));
        assertEquals(asList("KeyEvent 1 44 0 0 0", "KeyEvent 0 44 0 0 0"), TestKit.engine(log));
        // Closing removes the panel from the view tree.
        activity.findViewById(R.id.tv_close_auto).performClick();
        idle(100);
        assertNull(activity.findViewById(R.id.rl_auto_key));
    }

    @Test
    public void inTheAutoKeyMouseModeASecondFingerDrivesTheShaker() throws Exception {
        connected();
        openTool(R.id.tv_auto_key_txt);
        idle(600);
        // The keyboard-cursor option turns on the mode that shows the shaker.
        tapMiddle(text((ViewGroup) activity.findViewById(R.id.rl_auto_key), activity.getString(R.string.svg_wm_keyboard_cursor)));
        View shaker = activity.findViewById(R.id.parent_dir_shaker);
        assertEquals(View.VISIBLE, shaker.getVisibility());
        // Reads the log only to empty it of what the mode switch sent.
        TestKit.engine(log);

        // The first finger lands on the desktop, the second on the shaker's upper part: w goes down
        Rect rect = new Rect();
        shaker.getGlobalVisibleRect(rect);
        send(TestKit.fingers(MotionEvent.ACTION_DOWN, 400, 100));
        // rect is in window coordinates, the same space as the touch.
        send(TestKit.fingers(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 400, 100, rect.centerX(), rect.top + 10));
        send(TestKit.fingers(MotionEvent.ACTION_MOVE, 400, 100, rect.centerX(), rect.top + 5));
        // w is scan code 17.
        assertTrue(TestKit.engine(log).contains("KeyEvent 1 17 0 0 0"));
        // Straight on to the lower part: w comes up as s goes down
        send(TestKit.fingers(MotionEvent.ACTION_MOVE, 400, 100, shaker.getLeft() + shaker.getWidth() / 2f, shaker.getBottom() - 5));
        List<String> sent = TestKit.engine(log);
        // s is 31; the log's contents become the failure message.
        assertTrue(sent.toString(), sent.containsAll(asList("KeyEvent 0 17 0 0 0", "KeyEvent 1 31 0 0 0")));
        // Lifting the second finger releases s.
        send(TestKit.fingers(pointer(MotionEvent.ACTION_POINTER_UP, 1), 400, 100, rect.centerX(), rect.top + 5));
        assertTrue(TestKit.engine(log).contains("KeyEvent 0 31 0 0 0"));

        // The first finger alone moves the remote mouse
        send(TestKit.fingers(MotionEvent.ACTION_MOVE, 420, 110));
        send(TestKit.fingers(MotionEvent.ACTION_UP, 420, 110));
        assertTrue(TestKit.engine(log).get(0).startsWith("Mouse"));
    }

    @Test
    public void theSettingsPanelSetsQualityResolutionFpsVibrationAndShowsShareAndHelp() throws Exception {
        connected();
        activity.dragClick(2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_top_part).getVisibility());
        // rl_quality_setting opens the quality choices, and tv_gao picks one.
        activity.findViewById(R.id.rl_quality_setting).performClick();
        activity.findViewById(R.id.tv_gao).performClick();
        // The screen is 3:2 once the float ball's strip is kept free: its smallest choice is 960x640
        TextView smallest = activity.findViewById(R.id.tv_resolution_1);
        assertEquals("960x640", smallest.getText().toString());
        smallest.performClick();
        // The picks restart the stream and set the remote monitor to the chosen size, which the
        // communicator then holds as the remote size.
        assertEquals(asList("StreamerRestart 8000", "MonitorConfigUpdate 960 640"), TestKit.engine(log));
        assertEquals(960, activity.communicator.remoteWidth);
        assertEquals(640, activity.communicator.remoteHeight);

        View fps = activity.findViewById(R.id.fps_info);
        // The fps overlay fills in its numbers during the idle.
        activity.findViewById(R.id.iv_show_fps).performClick();
        idle(100);
        assertEquals(View.VISIBLE, fps.getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.info_frame_rate)).getText().toString().matches("\\d+ fps"));
        // Bit rate in kbps, then a latency of 0 ms.
        assertTrue(((TextView) activity.findViewById(R.id.info_bit_rate)).getText().toString().matches("\\d+ kbps 0ms"));
        activity.findViewById(R.id.iv_show_fps).performClick();
        assertEquals(View.GONE, fps.getVisibility());

        activity.findViewById(R.id.rl_auxiliary_setting).performClick();
        // One click on each toggle turns off both vibration settings, which start on in fresh
        // preferences.
        activity.findViewById(R.id.iv_gamepad_vibrate).performClick();
        activity.findViewById(R.id.iv_keyboard_vibrate).performClick();
        assertFalse(SharePerferenceUtils.getInstance().getVibrateTag());
        assertFalse(SharePerferenceUtils.getInstance().getMKVibrateTag());

        activity.findViewById(R.id.rl_share_setting).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_setting).getVisibility());
        // The share panel shows the codes from the intent's bean and a QR image.
        assertEquals("12345678", ((TextView) activity.findViewById(R.id.tv_machine_setting)).getText().toString());
        assertEquals("654321", ((TextView) activity.findViewById(R.id.tv_verification_setting)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_qrcode_setting)).getDrawable());

        // Help replaces the share panel, and its handler tab hides the gesture page.
        activity.findViewById(R.id.rl_hand_tip_setting).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_help_model).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.share_setting).getVisibility());
        activity.findViewById(R.id.tv_handler_title).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_handler_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_gesture_layout).getVisibility());

        // Closing the settings removes them from the tree and hides the top panel.
        activity.findViewById(R.id.close_setting).performClick();
        assertNull(activity.findViewById(R.id.close_setting));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_top_part).getVisibility());
    }

    @Test
    public void theGuideComesOnFirstUseAndTheFloatBallSnapsAndOpensTheSettings() throws Exception {
        // Turned on before connecting, so the guide and the gesture help come up with the
        // connection.
        SharePerferenceUtils.getInstance().showHelp(true);
        SharePerferenceUtils.getInstance().setShowGesture(true);
        connected();
        // The guide steps through the float ball, the desktop and the settings; the last step ends
        // it and clears the flag.
        activity.findViewById(R.id.tv_next_float).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_desk_guide).getVisibility());
        activity.findViewById(R.id.tv_next).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_desk_guide_set).getVisibility());
        activity.findViewById(R.id.tv_next_set).performClick();
        assertNull(activity.findViewById(R.id.tv_next_set));
        assertFalse(SharePerferenceUtils.getInstance().getShowHelp());

        // Then the gesture help, which can be told not to come again
        activity.findViewById(R.id.iv_no_tip).performClick();
        activity.findViewById(R.id.tv_close_intru).performClick();
        assertNull(activity.findViewById(R.id.tv_close_intru));
        assertFalse(SharePerferenceUtils.getInstance().getShowGesture());

        // The ball dropped on the left half goes to the left edge
        View ball = activity.findViewById(R.id.item_drag);
        // The ball is dragged from its middle to 100,200, left of the screen's middle.
        float[] from = middle(ball);
        send(TestKit.fingers(MotionEvent.ACTION_DOWN, from[0], from[1]));
        send(TestKit.fingers(MotionEvent.ACTION_MOVE, 100, 200));
        send(TestKit.fingers(MotionEvent.ACTION_UP, 100, 200));
        idle(100);
        // Dropped, the ball sits at left 0, not where the finger let go, and the settings stay
        // shut until it is tapped.
        assertEquals(0, ball.getLeft());
        assertNull(activity.findViewById(R.id.close_setting));
        // A tap on the ball, not a drag, opens the settings.
        tapMiddle(ball);
        idle(100);
        assertNotNull(activity.findViewById(R.id.close_setting));
    }

    private static int usbReceivers() {
        int count = 0;
        // Counts the application's receivers that listen for USB attach, which tells whether
        // redirection is running.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            count += wrapper.intentFilter.hasAction(UsbManager.ACTION_USB_DEVICE_ATTACHED) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void usbRedirectionStartsOnConnectAndStopsOnDisconnect() throws Exception {
        open(desk());
        // No redirection before the connection is up.
        assertEquals(0, usbReceivers());
        surface();
        assertEquals(1, usbReceivers());
        // Disconnecting finishes the screen and unregisters the receiver.
        activity.disconnect();
        assertTrue(activity.isFinishing());
        assertEquals(0, usbReceivers());
    }

    @Test
    public void aRefusedOrDroppedConnectionShowsItsMessageAndLeaves() throws Exception {
        // Result codes paired with the message each shows; 1 is the dropped connection.
        String[][] refusals = {{"3", "当前客户端版本不受支持，请更新"}, {"6", "其他用户已登录此桌面"}, {"8", "您已被注销登录"},
                {"1", "连接已断开"}};
        for (String[] refusal : refusals) {
            // Set before each open, so each round's connection gets its own result.
            System.setProperty("maxviewer.connect.result", refusal[0]);
            open(desk());
            // giveSurface, not surface(), because the tip never hides on a refused connection.
            giveSurface();
            await(activity::isFinishing);
            assertEquals(refusal[1], ShadowToast.getTextOfLatestToast());
            // The tip stays up while the activity finishes.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_connect).getVisibility());
            // Destroyed before the next round opens a new activity; tearDown then finds the last
            // one already destroyed.
            controller.pause().stop().destroy();
        }
    }
}
