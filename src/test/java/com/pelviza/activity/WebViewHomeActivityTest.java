/*
 * Robolectric tests of the home screen that drive it the way its page and its users do, through
 * the "Getuuid" bridge object, scanned codes and messages pushed by the stub auth server. Each
 * test starts from a fresh server (setUp) and must open the home first, either through startHome
 * or directly through Phone.home(). Results are read back from the last URL the home web view
 * loaded, from started intents, toasts, and the messages a second client recorded. Calls that
 * answer asynchronously are followed by await, and the last-loaded URL is reset between checks so
 * that a stale result cannot satisfy the next one.
 */
package com.pelviza.activity;

import static com.pelviza.TestKit.await;
import static com.pelviza.activity.Phone.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.pelviza.TestKit;
import com.pelviza.cldauth.Cldauth;
import com.pelviza.cldauth.CldauthHolder;
import com.pelviza.fragment.TvLoginFragment;
import com.pelviza.maxviewer.MaxviewerCommunicator;
import com.pelviza.stubs.auth.AuthServer;
import com.pelviza.utils.MD5Util;
import com.pelviza.utils.MyApplication;
import com.pelviza.utils.StringUtils;
import com.pelviza.utils.constants;
import com.pelviza.vegarena.R;
import com.pelviza.vegarena.wxapi.WXEntryActivity;
import com.pelviza.websocket.ConnectParseBean;
import com.pelviza.websocket.TVSendMsgBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewHomeActivityTest {

    /**
     * Stub service returned by Phone.fresh(); tests push messages through it and read back what
     * the app sent.
     */
    private AuthServer server;
    private WebViewHomeActivity home;
    private WebView web;
    /**
     * Set only by startHome's sibling startTv, so tearDown destroys it only in tests that created
     * a TV.
     */
    private Cldauth tv;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test talks to its own server state.
        server = Phone.fresh();
    }

    @After
    public void tearDown() {
        // The TV is destroyed after TestKit.stop() and only when a test built one.
        TestKit.stop();
        if (tv != null) {
            tv.destory();
        }
    }

    private void startHome() throws Exception {
        // Both home and web must be set before next(), loaded() or page() are used.
        home = Phone.home().get();
        web = home.findViewById(R.id.web_home);
    }

    /** The next screen the home opens (for a result). */
    private Intent next() throws InterruptedException {
        // Waits for the asynchronous start first, because nextForResult would otherwise find
        // nothing to consume.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        return Phone.nextForResult(home).intent;
    }

    private String loaded() {
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The page's bridge object, as the H5 page reaches it. */
    private WebViewHomeActivity page() {
        // The bridge is registered on the web view under the name "Getuuid" and is the activity
        // itself, so calls made through it reach the activity's methods as the page's script calls
        // would.
        return (WebViewHomeActivity) shadowOf(web).getJavascriptInterface("Getuuid");
    }

    /** A TV (another client of the service) that records the messages it gets. */
    private List<String> startTv() throws Exception {
        List<String> got = new ArrayList<>();
        tv = new Cldauth(MyApplication.getInstance());
        // Only messages with what 1102100 are recorded, each as the message of the TVSendMsgBean
        // in its "parameter" extra; returning true marks every message handled.
        tv.activityRegister(new Handler(Looper.getMainLooper(), m -> {
            if (m.what == 1102100) {
                got.add(((TVSendMsgBean) m.getData().getSerializable("parameter")).message);
            }
            return true;
        }));
        tv.connect("auth.host.example", "443");
        // An empty uuid means the TV is not yet registered with the service, so callers get a TV
        // that can already be addressed.
        await(() -> !tv.getUuid().isEmpty());
        return got;
    }

    @Test
    public void homeLoadsOnRegisterAndAnswersTheBridge() throws Exception {
        startHome();
        WebViewHomeActivity page = page();
        // The page's uuid is the shared client's registration uuid, so it exists only once the
        // home has connected.
        assertFalse(page.uuid().isEmpty());
        assertEquals(CldauthHolder.CldauthGet().getUuid(), page.uuid());
        Settings.Secure.putString(home.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // getAndroidId answers with the MD5 of ANDROID_ID, not the raw value.
        assertEquals(MD5Util.md5("a1b2c3"), page.getAndroidId());
        assertFalse(page.hasNotch());
        // hasNotch follows this package-manager feature flag: false without it, true once it is
        // set.
        shadowOf(home.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(page.hasNotch());

        // The "in" mode shows the recharge overlay with its own web view; idling the main looper
        // is needed because the change is posted there.
        page.openUrl("https://pay.vendor.example/recharge", "in");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_recharge).getVisibility());
        assertEquals("https://pay.vendor.example/recharge",
                shadowOf((WebView) home.findViewById(R.id.web_home_recharge)).getLastLoadedUrl());
        home.findViewById(R.id.tv_close_recharge).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.rl_recharge).getVisibility());

        // The "out" mode hands the URL to an external ACTION_VIEW activity instead of the overlay.
        page.openUrl("https://www.vendor.example/help", "out");
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.vendor.example/help", browser.getDataString());
    }

    @Test
    public void latencyIsMeasuredAgainstThisMachine() throws Exception {
        startHome();
        // With a port, the reported latency is a whole number; the result comes back as a setPing
        // call loaded into the page.
        page().getPing("127.0.0.1", "443");
        await(() -> loaded().startsWith("javascript:setPing("));
        assertTrue(loaded(), loaded().matches("javascript:setPing\\('127\\.0\\.0\\.1','\\d+'\\)"));

        int closed;
        // The socket is closed on leaving the try block, so nothing listens on that port and the
        // connection attempt fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Reloading the home URL clears the previous setPing result so the next await cannot match
        // it.
        web.loadUrl(constants.HOME_URL);
        page().getPing("127.0.0.1", String.valueOf(closed));
        await(() -> loaded().startsWith("javascript:setPing("));
        // A failed connection reports an empty latency rather than a number.
        assertEquals("javascript:setPing('127.0.0.1','')", loaded());

        web.loadUrl(constants.HOME_URL);
        // Without a port, the latency is measured another way and comes back with a decimal part,
        // for example '0.05'.
        page().getPing("127.0.0.1");
        await(() -> loaded().startsWith("javascript:setPing("));
        assertTrue(loaded(), loaded().matches("javascript:setPing\\('127\\.0\\.0\\.1','\\d+\\.\\d+'\\)"));
    }

    @Test
    public void scanReturnsChannelNumberOrBackToTheHome() throws Exception {
        startHome();
        // A code with this prefix gives the channel number after it, 8848, straight to the page.
        scan(home, "cldmind8848");
        assertEquals("javascript:setChannel('8848')", loaded());

        // A foreign code keeps the scan screen open, shows the error toast and plays the failure
        // sound.
        ScanActivity scan = scan(home, "https://other.example/");
        assertFalse(scan.isFinishing());
        assertEquals(home.getString(R.string.scan_cldmind_erq), Phone.toast());
        assertTrue(Phone.playing(R.raw.scan_fail));
        scan.findViewById(R.id.tv_back).performClick();
        assertEquals(WebViewHomeActivity.RESP_From_scan, shadowOf(scan).getResultCode());
        // Loading another URL first makes the later assertion prove that the scan result reloaded
        // the home page.
        web.loadUrl("javascript:other()");
        shadowOf(home).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), null);
        assertEquals(constants.HOME_URL, loaded());
    }

    @Test
    public void scanningTheTvsQrBindsItAndAnswersItsHeartbeat() throws Exception {
        startHome();
        List<String> tvGot = startTv();
        Activity tvHome = Robolectric.buildActivity(Activity.class).setup().get();
        // The TV's login screen shows its uuid plus ";" encrypted as a QR code, and the scan below
        // reads the image back.
        TvLoginFragment login = TvLoginFragment.newInstance(MaxviewerCommunicator.QRcodeEncrypt(tv.getUuid() + ";"), null);
        tvHome.getFragmentManager().beginTransaction().add(android.R.id.content, login).commitNow();

        scan(home, Phone.qrText(login.getView().findViewById(R.id.iv_qrcode_open_tv)));
        // After the scan, the TV uuid is passed to the page and kept as the bridge's TVuuid.
        assertEquals("javascript:setTVUuid('" + tv.getUuid() + "')", loaded());
        assertEquals(tv.getUuid(), page().TVuuid());
        String phone = CldauthHolder.CldauthGet().getUuid();
        await(() -> !tvGot.isEmpty());
        // The binding notice the TV receives starts with "Devices:" and ends with the phone's
        // uuid.
        assertTrue(tvGot.get(0), tvGot.get(0).startsWith("Devices:") && tvGot.get(0).endsWith(":" + phone));

        // The phone answers the TV's "Living?" heartbeat with "phoneLiving".
        tv.sendMsgToTV(phone, "Living?");
        await(() -> tvGot.size() == 2);
        assertEquals("phoneLiving", tvGot.get(1));

        // Releasing the TV sends it "Logout" and empties the stored TVuuid.
        page().releaseTVuuid();
        await(() -> tvGot.size() == 3);
        assertEquals("Logout", tvGot.get(2));
        assertEquals("", page().TVuuid());
    }

    @Test
    public void aDesktopPushedOpensTheCanvasOrWithATvTheInputScreen() throws Exception {
        startHome();
        String phone = CldauthHolder.CldauthGet().getUuid();
        AuthServer.Desktop desk = server.desktops.values().iterator().next();
        // With no TV bound, a desktop.connect push opens the canvas with ShareConnect false; a
        // desktop.reconnect push sets it to true.
        server.push(phone, "desktop.connect", server.connectParams(desk));
        Intent canvas = next();
        assertEquals(RemoteCanvasActivity.class.getName(), canvas.getComponent().getClassName());
        assertFalse(canvas.getBooleanExtra("ShareConnect", true));
        assertEquals(desk.uuid, ((ConnectParseBean) canvas.getSerializableExtra("parameter")).uuid);

        server.push(phone, "desktop.reconnect", server.connectParams(desk));
        assertTrue(next().getBooleanExtra("ShareConnect", false));

        List<String> tvGot = startTv();
        // Binding a TV through a "CLDTV:" code changes where the same pushes lead: the input
        // screen with the TV's uuid, and the TV is sent "stepOne".
        scan(home, "CLDTV:" + MaxviewerCommunicator.QRcodeEncrypt(tv.getUuid() + ";"));
        server.push(phone, "desktop.connect", server.connectParams(desk));
        Intent input = next();
        assertEquals(RemoteInputActivity.class.getName(), input.getComponent().getClassName());
        assertEquals(tv.getUuid(), input.getStringExtra("tvUUID"));
        await(() -> tvGot.contains("stepOne"));

        server.push(phone, "desktop.reconnect", server.connectParams(desk));
        input = next();
        assertEquals(RemoteInputActivity.class.getName(), input.getComponent().getClassName());
        // A reconnect while bound opens the input screen with type "concert".
        assertEquals("concert", input.getStringExtra("type"));
    }

    @Test
    public void aShareCodeJoinsItsDesktopAsTheInputOfTheSharersTv() throws Exception {
        File log = TestKit.engineLog();
        ActivityController<WebViewHomeActivity> screen = Phone.home();
        home = screen.get();
        AuthServer.Desktop desk = server.desktops.values().iterator().next();
        // The share code carries the machine code, the verification code and a TV id, separated by
        // ';'.
        scan(home, StringUtils.getShareUrl(desk.machineCode + ";" + desk.verificationCode + ";tv0c1a2b"));
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The first two fields are sent to the service in a desktop.input request.
        JsonObject sent = server.received("desktop.input").get(0).getAsJsonObject("params");
        assertEquals(desk.machineCode, sent.get("machineCode").getAsString());
        assertEquals(desk.verificationCode, sent.get("verificationCode").getAsString());

        ActivityController<RemoteInputActivity> joined = TestKit.open(screen, RemoteInputActivity.class);
        Intent intent = joined.getIntent();
        assertEquals("true", intent.getStringExtra("Share"));
        assertEquals(desk.uuid, ((ConnectParseBean) intent.getSerializableExtra("parameter")).uuid);
        await(() -> joined.get().findViewById(R.id.rl_load_input).getVisibility() == View.GONE);
        // The third field reaches the engine as the display client uuid, which the engine log
        // records.
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("StreamerSetDisplayClientUuid tv0c1a2b\n"));
        joined.pause().stop().destroy();
        // Clears the property so that it does not carry over to tests that run later in the same
        // JVM.
        System.clearProperty("maxviewer.input.log");
    }

    /** An expired code gets the service's refusal, an unreadable one the code's message, and a phone bound to a TV
     * takes only the codes of that TV. */
    @Test
    public void shareCodesExpiredUnreadableOrForAnotherTvAreRefused() throws Exception {
        startHome();
        AuthServer.Desktop desk = server.desktops.values().iterator().next();
        scan(home, StringUtils.getShareUrl(desk.machineCode + ";000000;tv0c1a2b"));
        // A wrong verification code is only refused after the service answers, so the toast is
        // awaited; an unreadable code is refused at once.
        await(() -> "验证码错误或已过期".equals(Phone.toast()));
        scan(home, "shareDesk:notacode");
        assertEquals("验证码已过期~", Phone.toast());

        // This binds the phone to a TV; a share code naming a different TV is then refused
        // locally.
        scan(home, "CLDTV:" + MaxviewerCommunicator.QRcodeEncrypt("tv0c1a2b-0000-4000-8000-000000000001;"));
        scan(home, StringUtils.getShareUrl(desk.machineCode + ";" + desk.verificationCode + ";tv9d8e7f"));
        assertEquals(home.getString(R.string.qr_no_use), Phone.toast());
        // The single request is the one for the expired code, so the refused code sent nothing to
        // the service.
        assertEquals(1, server.received("desktop.input").size());
    }

    @Test
    public void weChatNeedsItsAppAndAlipayReportsTheUnpaidOrder() throws Exception {
        // The WeChat API must exist before the home starts; with no WeChat app installed, both
        // login and pay stop at the install toast.
        MyApplication.sApi = WXEntryActivity.initWeiXin(MyApplication.getInstance());
        startHome();
        page().wxLogin("state-1");
        assertEquals(home.getString(R.string.not_install_wechat), Phone.toast());
        page().wxPay("{\"partnerid\":\"1\",\"prepayid\":\"2\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}");
        assertEquals(home.getString(R.string.not_install_wechat), Phone.toast());

        // The malformed Alipay order fails asynchronously with the pay_fail toast.
        page().aliPay("app_id=1&biz_content={}");
        await(() -> home.getString(R.string.pay_fail).equals(Phone.toast()));
    }

    /** The page asks for WeChat login on the bridge's thread while the service connection is down: a wait dialog
     * shows, and the login runs once the connection is back, though the user left the screen and came back. */
    @Test
    public void weChatLoginWaitsForTheConnectionAcrossAPause() throws Exception {
        MyApplication.sApi = WXEntryActivity.initWeiXin(MyApplication.getInstance());
        ActivityController<WebViewHomeActivity> controller = Phone.home();
        home = controller.get();
        web = home.findViewById(R.id.web_home);
        Cldauth cldauth = CldauthHolder.CldauthGet();
        // Dropping the connection empties the uuid, which is the state the login must wait out.
        server.drop(cldauth.getUuid());
        await(() -> cldauth.getUuid().isEmpty());
        Thread bridge = new Thread(() -> page().wxLogin("state-1"));
        bridge.start();
        // Joining the thread ensures the request was made off the main thread before the dialog is
        // checked.
        bridge.join();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Pause and resume happen while the login is pending; it must still run once the
        // connection returns, as the toast and the dismissed dialog show.
        controller.pause().resume();
        await(() -> home.getString(R.string.not_install_wechat).equals(Phone.toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
