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
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbManager;
import android.inputmethodservice.Keyboard;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelviza.cldauth.Cldauth;
import com.pelviza.cldauth.CldauthHolder;
import com.pelviza.db.AutoKeyboardData;
import com.pelviza.db.DBSQLManager;
import com.pelviza.db.UserInfoData;
import com.pelviza.keyboard.MaxviewerSoftKeyBoard;
import com.pelviza.stubs.auth.AuthServer;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The remote-desktop screen as WebViewHomeActivity opens it (message 105: a ConnectParseBean under "parameter"),
 * over the engine stand-in: what reaches the engine is read back from its input log.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteCanvasActivityTest {
    private File log;
    private ActivityController<RemoteCanvasActivity> controller;
    private RemoteCanvasActivity activity;

    @Before
    public void setUp() throws Exception {
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
        log = File.createTempFile("maxviewer", ".log");
        System.setProperty("maxviewer.input.log", log.getPath());
        System.clearProperty("maxviewer.connect.result");
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> { }));
        CldauthHolder.CldauthSet(new Cldauth(MyApplication.getInstance()));
        DBSQLManager.dbsqlManager = null;
        Field preferences = SharePerferenceUtils.class.getDeclaredField("instance");
        preferences.setAccessible(true);
        preferences.set(null, null);
        SharePerferenceUtils.getInstance().showHelp(false);
        SharePerferenceUtils.getInstance().setShowGesture(false);
    }

    @After
    public void tearDown() {
        if (activity != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        CldauthHolder.CldauthGet().destory();
    }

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
        controller = Robolectric.buildActivity(RemoteCanvasActivity.class, intent).setup();
        return activity = controller.get();
    }

    /** The window gives the canvas its surface, which makes the screen connect. */
    private void surface() throws Exception {
        View view = activity.canvas.view;
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, view.getWidth(), view.getHeight());
        await(() -> activity.findViewById(R.id.tv_connect).getVisibility() == View.GONE);
    }

    private RemoteCanvasActivity connected() throws Exception {
        open(desk());
        surface();
        log.delete();
        return activity;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** What reached the engine since the last call. */
    private List<String> engine() throws Exception {
        List<String> lines = log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<>();
        log.delete();
        return lines;
    }

    /** A touch event; the coordinates are pairs, one per finger. */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private void tap(View view, float x, float y) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
    }

    /** Taps the middle of a view, with the coordinates of the screen (the raw ones). */
    private void press(View target) {
        Rect rect = new Rect();
        target.getGlobalVisibleRect(rect);
        tap(target, rect.centerX(), rect.centerY());
    }

    private void openTool(int tool) {
        activity.dragClick(2);
        activity.findViewById(tool).performClick();
        idle(100);
    }

    @Test
    public void opensTheDesktopShowsItAndLeavesItWithBack() throws Exception {
        open(desk());
        TextView tip = activity.findViewById(R.id.tv_connect);
        assertEquals("正在建立连接…", tip.getText().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());
        surface();
        assertTrue(engine().containsAll(asList("StreamerSetUserUuid user-1", "StreamerShowUI", "StreamerCursorCapture 1")));

        // The canvas shows the whole remote desktop, which was asked for at the screen's shape: 1680x1120
        View canvas = activity.canvas.view;
        tap(activity.getWindow().getDecorView(), canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        assertEquals(asList("MouseAbsoluteEvent 840 560 2", "MouseAbsoluteEvent 840 560 0"), engine());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出桌面", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
