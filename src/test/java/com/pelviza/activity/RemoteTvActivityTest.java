/*
 * Robolectric tests drive RemoteTvActivity with remote-control key presses sent through the
 * window, then check which fragment sits visible in R.id.container, what the engine logged and
 * what frames reached the AuthServer. setUp starts the kit with fresh preferences, registers an
 * AVC decoder with ShadowMediaCodec so the desktop canvas can decode, turns the fps overlay off
 * and puts a new Cldauth for the TV in CldauthHolder; each test then calls start(). The helpers
 * build on one another: desk() is deskSurface() plus waiting for the home to hide, and
 * deskSurface() pushes desktop.connect and then calls surface(). phoneScans() creates a second
 * Cldauth acting as the phone, which tearDown destroys with the activity.
 */
package com.pelviza.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelviza.TestKit;
import com.pelviza.cldauth.Cldauth;
import com.pelviza.cldauth.CldauthHolder;
import com.pelviza.fragment.TVDeskSlidingFragment;
import com.pelviza.fragment.TvDownloadFragment;
import com.pelviza.fragment.TvFistSeeRookieFragment;
import com.pelviza.fragment.TvLoginFragment;
import com.pelviza.fragment.TvMoreFragment;
import com.pelviza.fragment.TvRechargeFragment;
import com.pelviza.fragment.TvRookieFragment;
import com.pelviza.maxviewer.MaxviewerCommunicator;
import com.pelviza.stubs.auth.AuthServer;
import com.pelviza.utils.MyApplication;
import com.pelviza.utils.SharePerferenceUtils;
import com.pelviza.utils.StringUtils;
import com.pelviza.utils.constants;
import com.pelviza.vegarena.R;
import com.pelviza.websocket.TVRechargeBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The TV/pad home as GuideActivity opens it on a large screen (a plain intent, the launcher's Cldauth in
 * CldauthHolder), driven by remote-control keys, against the stand-in service and the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteTvActivityTest {
    private AuthServer server;
    private File log;
    private ActivityController<RemoteTvActivity> controller;
    private RemoteTvActivity tv;
    /**
     * Only created by phoneScans(); null in tests without a phone.
     */
    private Cldauth phone;

    @Before
    public void setUp() throws Exception {
        server = TestKit.start();
        TestKit.freshPreferences();
        log = TestKit.engineLog();
        // The reconnect test sets this property, so clearing it here and in tearDown keeps its
        // value from reaching other tests.
        System.clearProperty("maxviewer.connect.result");
        // The decoder has 64-byte input and output buffers and a callback that does nothing.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> { }));
        // The flag is static, and the fps test toggles it, so each test starts with the overlay
        // hidden.
        RemoteTvActivity.showFpsFlag = false;
        CldauthHolder.CldauthSet(new Cldauth(MyApplication.getInstance()));
    }

    @After
    public void tearDown() {
        System.clearProperty("maxviewer.connect.result");
        if (tv != null && !tv.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (phone != null) {
            phone.destory();
        }
        TestKit.stop();
    }

    /** Opens the home (no touch mode, window focused, as on a TV) and waits for the gateway's register reply. */
    private RemoteTvActivity start(boolean firstTip) throws InterruptedException {
        // true makes the home open on the first-install guide, TvFistSeeRookieFragment.
        SharePerferenceUtils.getInstance().setFirstInstallTip(firstTip);
        // Leaving touch mode lets focus move with the D-pad as on a TV.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        controller = Robolectric.buildActivity(RemoteTvActivity.class).setup().windowFocusChanged(true);
        tv = controller.get();
        TextView wifi = tv.findViewById(R.id.wifi_tv_home);
        TestKit.await(() -> tv.getString(R.string.svg_wifi).equals(wifi.getText().toString()));
        if (!firstTip) {
            // Robolectric builds the views in touch mode, which refuses initView's focus request; a TV has none
            tv.findViewById(R.id.btn_login).requestFocus();
        }
        return tv;
    }

    /** A press of a remote-control key, through the window as the system delivers it. */
    private void key(int... codes) {
        // Each code is sent as DOWN then UP, and the main looper is idled after each event so work
        // posted by one key runs before the next.
        for (int code : codes) {
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                long now = SystemClock.uptimeMillis();
                // Going through ViewRootImpl runs focus navigation and the activity's
                // dispatchKeyEvent as on a device; repeat 0, meta 0, device 1, from a
                // keyboard/D-pad source.
                tv.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, action, code, 0, 0,
                        1, 0, 0, InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private Fragment shown() {
        // The fragment in the container, or null when the home shows none.
        return tv.getFragmentManager().findFragmentById(R.id.container);
    }

    private <T> T shown(Class<T> type) {
        Fragment fragment = shown();
        // Fails unless the fragment is of that type and also visible, printing the fragment found.
        assertTrue(String.valueOf(fragment), type.isInstance(fragment) && fragment.isVisible());
        return type.cast(fragment);
    }

    private int background(View view) {
        // Identifies a background by the drawable resource it was created from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis, running the delayed tasks that fall due.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** A phone with the app, connected to the service, that scanned the TV's QR and sent its "Devices:" line. */
    private void phoneScans() throws InterruptedException {
        phone = new Cldauth(MyApplication.getInstance());
        phone.connect("auth.host.example", "443");
        // A non-empty uuid shows the service has registered the phone.
        TestKit.await(() -> !phone.getUuid().isEmpty());
        // The "Devices:Pad:<uuid>" message tells the TV a phone has scanned it, and the TV answers
        // by showing TvMoreFragment.
        phone.sendMsgToTV(tv.cldauth.getUuid(), "Devices:Pad:" + phone.getUuid());
        TestKit.await(() -> shown() instanceof TvMoreFragment && shown().isVisible());
    }

    /** The client.message frames that reached the service for that target. */
    private List<String> messagesTo(String target) {
        List<String> messages = new ArrayList<>();
        // Keeps only client.message frames whose targetId matches, returning their message strings
        // in the order received.
        for (com.google.gson.JsonObject frame : server.received("client.message")) {
            if (target.equals(frame.getAsJsonObject("params").get("targetId").getAsString())) {
                messages.add(frame.getAsJsonObject("params").get("message").getAsString());
            }
        }
        return messages;
    }

    /** The service hands the TV a desktop and the canvas gets its surface, which starts the engine stand-in. */
    private AuthServer.Desktop deskSurface() throws Exception {
        // The first desktop whose powerState is "Ready"; get() throws if there is none.
        AuthServer.Desktop desktop = server.desktops.values().stream().filter(d -> "Ready".equals(d.powerState)).findFirst().get();
        // A fixed code lets the share QR test build its expected URL with "654321".
        desktop.verificationCode = "654321";
        server.push(tv.cldauth.getUuid(), "desktop.connect", server.connectParams(desktop));
        // The canvas is created only once the TV has handled the push.
        TestKit.await(() -> tv.canvas != null);
        surface();
        return desktop;
    }

    /** The window gives the canvas its surface, which starts the engine stand-in. */
    private void surface() {
        View view = tv.canvas.view;
        // ShadowSurfaceView's fake holder: calling surfaceCreated on every registered callback and
        // then emitting a change at the view's size imitates the window supplying a surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, view.getWidth(), view.getHeight());
    }

    /** A desktop connected on the TV: the home is hidden. */
    private AuthServer.Desktop desk() throws Exception {
        AuthServer.Desktop desktop = deskSurface();
        // The home layout hiding means the desktop view has taken the screen.
        TestKit.await(() -> tv.findViewById(R.id.rl_tv_parent).getVisibility() == View.GONE);
        return desktop;
    }

    @Test
    @Config(qualifiers = "large")
    public void firstInstallTipPagesOnceThroughFivePages() throws Exception {
        start(true);
        shown(TvFistSeeRookieFragment.class);
        View image = tv.findViewById(R.id.iv_rookie);
        View next = tv.findViewById(R.id.next_one);
        // Centre advances the guide to its second page and shows the next button; left returns to
        // the first page, which hides it.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(R.drawable.first_see_2, background(image));
        assertEquals(View.VISIBLE, next.getVisibility());
        key(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(R.drawable.first_see_1, background(image));
        assertEquals(View.GONE, next.getVisibility());
        // Four more presses reach the fifth page, where the next button's text must equal the
        // literal below.
        key(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("返回", ((TextView) next).getText().toString());
        // One more press closes the guide, gives focus back to login and clears the first-install
        // preference.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(shown());
        assertTrue(tv.findViewById(R.id.btn_login).isFocused());
        assertFalse(SharePerferenceUtils.getInstance().isShowFirstInstallTip());

        controller.pause().stop().destroy();
        // The rebuilt home reads the cleared preference, so no guide appears again.
        controller = Robolectric.buildActivity(RemoteTvActivity.class).setup();
        tv = controller.get();
        assertNull(shown());
    }

    @Test
    @Config(qualifiers = "large")
    public void loginQrBringsThePhoneConnectedPanelAndTheHeartbeat() throws Exception {
        start(false);
        // Login has focus, so centre opens the login QR panel.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        shown(TvLoginFragment.class);
        String code = MaxviewerCommunicator.QRcodeEncrypt(tv.cldauth.getUuid() + ";");
        // The QR must hold the login URL with the encrypted "uuid;" appended, URL-encoded, as its
        // CLDTV parameter.
        assertEquals("https://client.tvlogin.example/loginM?CLDTV=" + URLEncoder.encode(code, "UTF-8"),
                Phone.qrText(tv.findViewById(R.id.iv_qrcode_open_tv)));
        ImageView hand = tv.findViewById(R.id.iv_login_finger);
        TestKit.await(() -> hand.getDrawable() != null);
        // Down then centre moves from the login QR to the download panel; back returns to the
        // login panel.
        key(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        shown(TvDownloadFragment.class);
        key(KeyEvent.KEYCODE_BACK);
        shown(TvLoginFragment.class);

        phoneScans();
        assertEquals("Pad 手机已连接", ((TextView) tv.findViewById(R.id.devices)).getText().toString());
        // Once the phone is known, the TV sends it "Living?" heartbeats as client messages.
        TestKit.await(() -> messagesTo(phone.getUuid()).contains("Living?"));

        // Recharge tapped before any recharge code came: nothing to show
        TestKit.click(tv, R.id.btn_recharge);
        assertEquals(tv.getString(R.string.no_data), Phone.toast());
        shown(TvMoreFragment.class);
    }

    @Test
    @Config(qualifiers = "large")
    public void aNetworkFailureShowsNoNetworkAndKeepsTheLoginClosed() throws Exception {
        start(false);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        shown(TvLoginFragment.class);
        // Reaches the TV client's private socket by reflection and cancels it, so the connection
        // fails.
        Field socket = Cldauth.class.getDeclaredField("mWebSocket");
        socket.setAccessible(true);
        ((okhttp3.WebSocket) socket.get(tv.cldauth)).cancel();
        TextView wifi = tv.findViewById(R.id.wifi_tv_home);
        // The wifi label turns to svg_wifi_no and the login panel is closed; centre then opens
        // nothing and only toasts net_error.
        TestKit.await(() -> tv.getString(R.string.svg_wifi_no).equals(wifi.getText().toString()));
        assertNull(shown());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(shown());
        assertEquals(tv.getString(R.string.net_error), Phone.toast());
    }

    @Test
    @Config(qualifiers = "large")
    public void downloadPanelSwitchesBetweenAndroidAndIos() throws Exception {
        start(false);
        // Centre opens login, down moves to the download button, centre opens the download panel.
        key(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        shown(TvDownloadFragment.class);
        View picture = tv.findViewById(R.id.iv_download);
        assertEquals(R.drawable.andriod_install, background(picture));
        // Down swaps the picture to the iOS install image and up swaps it back.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(R.drawable.ios_install, background(picture));
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(R.drawable.andriod_install, background(picture));
    }

    @Test
    @Config(qualifiers = "large")
    public void rookieGuideFromTheHomeAndFromMore() throws Exception {
        start(false);
        // Right moves focus to the rookie button, and centre opens the guide.
        key(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        shown(TvRookieFragment.class);
        View picture = tv.findViewById(R.id.iv_rookie);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(R.drawable.rookie_bg_login, background(picture));
        // This key walk ends on the game group, which shows game_bg4; the first back hides the
        // group and the second closes the guide.
        key(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        View group = tv.findViewById(R.id.rl_game_bg);
        assertEquals(View.VISIBLE, group.getVisibility());
        assertEquals(R.drawable.game_bg4, background(group));
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, group.getVisibility());
        key(KeyEvent.KEYCODE_BACK);
        assertNull(shown());

        // With a phone connected, the same guide opened from More returns to More on back instead
        // of closing.
        phoneScans();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        shown(TvRookieFragment.class);
        key(KeyEvent.KEYCODE_BACK);
        shown(TvMoreFragment.class);
    }

    @Test
    @Config(qualifiers = "large")
    public void rechargePushShowsItsQrFromMore() throws Exception {
        start(false);
        TVRechargeBean recharge = new TVRechargeBean();
        recharge.url = "https://pay.example/order/42";
        recharge.amount = "30";
        // A recharge.qrcode push for the TV's uuid makes it show More with the recharge button
        // focused; centre then opens a QR of the pushed URL.
        server.push(tv.cldauth.getUuid(), "recharge.qrcode", recharge);
        TestKit.await(() -> shown() instanceof TvMoreFragment && shown().isVisible());
        assertTrue(tv.findViewById(R.id.btn_recharge).isFocused());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        shown(TvRechargeFragment.class);
        assertEquals(recharge.url, Phone.qrText(tv.findViewById(R.id.iv_qr_recharge_tv)));
        key(KeyEvent.KEYCODE_BACK);
        shown(TvMoreFragment.class);
    }

    @Test
    @Config(qualifiers = "large")
    public void aDesktopOnTheTv() throws Exception {
        start(false);
        AuthServer.Desktop desktop = desk();
        // After the desktop connects, the engine must have logged StreamerShowUI and cursor
        // capture 1.
        assertTrue(TestKit.engine(log).containsAll(asList("StreamerShowUI", "StreamerCursorCapture 1")));
        assertNull(shown());

        // A keyboard A goes straight to dispatchKeyEvent and a mouse hover through
        // onGenericMotionEvent; the engine must log them as a key press and then an absolute mouse
        // move, in that order.
        tv.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, 0, 1, 0, 0, InputDevice.SOURCE_KEYBOARD));
        long now = SystemClock.uptimeMillis();
        MotionEvent move = MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 10, 20, 0);
        move.setSource(InputDevice.SOURCE_MOUSE);
        tv.onGenericMotionEvent(move);
        List<String> input = TestKit.engine(log);
        assertTrue(input.toString(), input.get(0).startsWith("KeyEvent 1 "));
        assertTrue(input.toString(), input.get(1).startsWith("MouseAbsoluteEvent "));

        // Right opens the sliding panel; one down then centre picks its second row, which restarts
        // the streamer at 50000.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        shown(TVDeskSlidingFragment.class);
        key(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        // The restart runs delayed, so the clock is moved on before reading the log.
        idle(100);
        assertTrue(TestKit.engine(log).contains("StreamerRestart 50000"));

        // One more down shows the share layout, whose QR holds the share URL built from the
        // machine code, the fixed code and the TV uuid's first eight characters.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.VISIBLE, tv.findViewById(R.id.share_layout).getVisibility());
        assertEquals(StringUtils.getShareUrl(desktop.machineCode + ";654321;" + StringUtils.firstEight(tv.cldauth.getUuid())),
                Phone.qrText(tv.findViewById(R.id.iv_share_qrcode)));
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, tv.findViewById(R.id.share_layout).getVisibility());

        // The first back only toasts click_exit_desk; the second leaves the desktop, shows the
        // home and sends desktop.disconnect.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(tv.getString(R.string.click_exit_desk), ShadowToast.getTextOfLatestToast());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, tv.findViewById(R.id.rl_tv_parent).getVisibility());
        TestKit.await(() -> !server.received("desktop.disconnect").isEmpty());
    }

    @Test
    @Config(qualifiers = "large")
    public void aSecondDesktopEndsTheFirstAndConnects() throws Exception {
        start(false);
        AuthServer.Desktop first = desk();
        // Any other desktop, whatever its power state.
        AuthServer.Desktop second = server.desktops.values().stream().filter(d -> d != first).findFirst().get();
        Object firstCanvas = tv.canvas;
        // The result is ignored; the later assertion only looks at engine lines logged after this
        // point.
        TestKit.engine(log);
        server.push(tv.cldauth.getUuid(), "desktop.connect", server.connectParams(second));
        // A new canvas object shows the second connection has replaced the first.
        TestKit.await(() -> tv.canvas != firstCanvas);
        surface();
        TestKit.await(() -> server.received("desktop.connected").size() == 2);
        assertTrue(TestKit.engine(log).contains("StreamerShowUI"));
        // After a second, exactly one disconnect must have been sent, for the first desktop, and
        // the second must be the one connected.
        idle(1000);
        List<com.google.gson.JsonObject> ends = server.received("desktop.disconnect");
        assertEquals(1, ends.size());
        assertEquals(first.uuid, ends.get(0).getAsJsonObject("params").get("uuid").getAsString());
        assertEquals(second.uuid, server.received("desktop.connected").get(1).getAsJsonObject("params").get("uuid").getAsString());
        assertEquals(View.GONE, tv.findViewById(R.id.rl_tv_parent).getVisibility());
    }

    @Test
    @Config(qualifiers = "large")
    public void theHomeKeyLeavesTheDesk() throws Exception {
        start(false);
        desk();
        // The installed manager allows every permission but records each exit status and throws,
        // so the JVM keeps running; the previous manager is restored in finally.
        SecurityManager before = System.getSecurityManager();
        List<Integer> exits = new ArrayList<>();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit");
            }
        });
        try {
            // The broadcast a home-key press produces; the activity's handling must call exit with
            // status 0 exactly once.
            tv.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(asList(0), exits);
        // Even with exit refused, the home is shown again and desktop.disconnect is sent.
        assertEquals(View.VISIBLE, tv.findViewById(R.id.rl_tv_parent).getVisibility());
        TestKit.await(() -> !server.received("desktop.disconnect").isEmpty());
    }

    @Test
    @Config(qualifiers = "large")
    public void thePhoneIconOpensThePhoneHome() throws Exception {
        // The pad's start leaves the phone pages unset
        constants.HOME_URL = constants.LOGIN_URL = constants.CONCERT_URL = null;
        start(false);
        TestKit.click(tv, R.id.iv_to_login);
        // The phone icon starts the web home with from set to "TV".
        assertEquals("TV", shadowOf(tv).peekNextStartedActivity().getStringExtra("from"));
        WebViewHomeActivity home = TestKit.open(controller, WebViewHomeActivity.class).get();
        WebView page = home.findViewById(R.id.web_home);
        // With the phone pages unset, the web home must load constants.phone_h5_home.
        TestKit.await(() -> constants.phone_h5_home.equals(shadowOf(page).getLastLoadedUrl()));
    }

    @Test
    @Config(qualifiers = "large")
    public void keysGoToTheFragmentInFrontThenToTheHome() throws Exception {
        start(false);
        phoneScans();
        View hand = tv.findViewById(R.id.iv_hand_gif);
        // Right opens More over login and hides the hand animation; back then returns to the login
        // panel, so keys go to the fragment in front first.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.GONE, hand.getVisibility());
        shown(TvMoreFragment.class);
        key(KeyEvent.KEYCODE_BACK);
        shown(TvLoginFragment.class);
        // Left and back close the panels, giving focus back to login and showing the hand again.
        key(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_BACK);
        assertNull(shown());
        assertTrue(tv.findViewById(R.id.btn_login).isFocused());
        assertEquals(View.VISIBLE, hand.getVisibility());
        // At the empty home the first back only toasts click_exit_app, and the second finishes the
        // activity.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(tv.getString(R.string.click_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(tv.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(tv.isFinishing());
    }

    /** Opens the sliding panel, walks down to a row and picks it; returns what reached the engine. */
    private List<String> pick(int row) throws Exception {
        // The result is ignored so that only lines caused by this pick are read below.
        TestKit.engine(log);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        shown(TVDeskSlidingFragment.class);
        // Row 10 is the panel's first item, reached with no down press; pick(14) presses down four
        // times.
        for (int i = 10; i < row; i++) {
            key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        idle(100);
        // Picking a row closes the panel.
        assertNull(shown());
        List<String> lines = new ArrayList<>();
        for (String line : TestKit.engine(log)) {
            // Keeps only the bitrate and resolution commands.
            if (line.startsWith("StreamerRestart") || line.startsWith("MonitorConfigUpdate")) {
                lines.add(line);
            }
        }
        return lines;
    }

    @Test
    @Config(qualifiers = "large")
    public void slidingPanelBitrateResolutionAndFps() throws Exception {
        start(false);
        desk();
        // Rows 10 and 14 set the streamer bitrate to 0 and 4000, rows 15 and 17 set 3840x2160 and
        // 1920x1080, and row 18 toggles the fps overlay.
        assertEquals(asList("StreamerRestart 0"), pick(10));
        assertEquals(asList("StreamerRestart 4000"), pick(14));
        assertEquals(asList("MonitorConfigUpdate 3840 2160"), pick(15));
        assertEquals(asList("MonitorConfigUpdate 1920 1080"), pick(17));
        // Picking 1920x1080 again sends nothing and toasts keep_1k.
        assertEquals(asList(), pick(17));
        assertEquals(tv.getString(R.string.keep_1k), Phone.toast());
        View fps = tv.findViewById(R.id.fps_info);
        assertEquals(View.GONE, fps.getVisibility());
        pick(18);
        assertEquals(View.VISIBLE, fps.getVisibility());
        pick(18);
        assertEquals(View.GONE, fps.getVisibility());
    }

    @Test
    @Config(qualifiers = "large")
    public void heartbeatGoesOnWhileThePhoneAnswersAndShowsTheQrWhenItStops() throws Exception {
        start(false);
        phoneScans();
        String phoneUuid = phone.getUuid();
        // The first heartbeat goes out; the phone's "phoneLiving" answer is followed by a second
        // one.
        TestKit.await(() -> messagesTo(phoneUuid).size() == 1);
        phone.sendMsgToTV(tv.cldauth.getUuid(), "phoneLiving");
        TestKit.await(() -> messagesTo(phoneUuid).size() == 2);
        shown(TvMoreFragment.class);
        // With no further answer, five seconds later the TV drops More and shows the login QR
        // again.
        idle(5000);
        shown(TvLoginFragment.class);
    }

    @Test
    @Config(qualifiers = "large")
    public void lostMainDisplayCountsDownThenLeavesTheDesk() throws Exception {
        start(false);
        desk();
        // The engine reports the main client and then the connection as lost; the TV shows
        // rl_main_disconnect with a countdown.
        MaxviewerCommunicator.cldStreamerReqMainClientDisconnect();
        MaxviewerCommunicator.cldStreamerReqDisconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tv.findViewById(R.id.rl_main_disconnect).getVisibility());
        TextView count = tv.findViewById(R.id.tv_disconnect_time);
        List<String> shown = new ArrayList<>();
        // The countdown shows 5 down to 1, one step per second, and the desktop stays on screen
        // throughout.
        for (int i = 0; i < 5; i++) {
            idle(1000);
            shown.add(count.getText().toString());
        }
        assertEquals(asList("5", "4", "3", "2", "1"), shown);
        assertEquals(View.GONE, tv.findViewById(R.id.rl_tv_parent).getVisibility());
        // One second after the count shows 1, the home returns and desktop.disconnect is sent.
        idle(1000);
        assertEquals(View.VISIBLE, tv.findViewById(R.id.rl_tv_parent).getVisibility());
        TestKit.await(() -> !server.received("desktop.disconnect").isEmpty());
    }

    @Test
    @Config(qualifiers = "large")
    public void anEngineErrorShowsTheReconnectDialogThenGivesUp() throws Exception {
        start(false);
        // With maxviewer.connect.result set to "5" the connection attempt fails, and the TV shows
        // a reconnect dialog whose title is compared with the literal below.
        System.setProperty("maxviewer.connect.result", "5");
        deskSurface();
        TestKit.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("网络有抖动，重新连接中...", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        // The dialog later closes, the reconnect_fail toast shows and the home becomes visible
        // again.
        TestKit.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(tv.getString(R.string.reconnect_fail), Phone.toast());
        assertEquals(View.VISIBLE, tv.findViewById(R.id.rl_tv_parent).getVisibility());
    }
}
