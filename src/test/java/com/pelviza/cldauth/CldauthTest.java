/*
 * Exercises Cldauth against AuthServer through the handler messages it sends: registration on
 * connect, login, the desktop list, desktop actions with the service's error codes, reconnection
 * after a drop, and the crash and current logs it uploads. Each test registers a main-looper
 * Handler that copies every message into messages. await pumps the looper until a message of the
 * wanted kind arrives and removes it, so later waits see only newer messages. Each test destroys
 * the client in finally, and tearDown calls TestKit.stop.
 */
package com.pelviza.cldauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelviza.TestKit;
import com.pelviza.activity.MainActivity;
import com.pelviza.db.UserInfoData;
import com.pelviza.manager.LogCatManager;
import com.pelviza.manager.MyCrashHandler;
import com.pelviza.stubs.auth.AuthServer;
import com.pelviza.utils.MyApplication;
import com.pelviza.websocket.RegisterResultBean;
import com.pelviza.websocket.WebsocketDeskListResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class CldauthTest {

    /**
     * Filled on the main looper by the handler from client() and read and trimmed by await.
     */
    private final List<Message> messages = new ArrayList<>();

    /** Runs the main looper until the handler got a message of that kind (10 s at most). */
    private Message await(int what) throws InterruptedException {
        // Each round idles the looper 20 ms of its own clock and sleeps 20 ms of real time for the
        // threads that talk to the server.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (Message m : messages) {
                if (m.what == what) {
                    // The removal inside the for-each is followed at once by a return, so the
                    // iterator is never advanced again.
                    messages.remove(m);
                    return m;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no message " + what);
    }

    @After
    public void tearDown() {
        TestKit.stop();
    }

    /** A Cldauth whose messages this test collects. */
    private Cldauth client() {
        Cldauth cldauth = new Cldauth(MyApplication.getInstance());
        // Copies each message because the looper recycles the original after the callback; the
        // callback returns true from add, which marks the message handled.
        cldauth.activityRegister(new Handler(Looper.getMainLooper(), m -> messages.add(Message.obtain(m))));
        return cldauth;
    }

    /** The text of the zip's entry of that name. */
    private static String unzip(byte[] zip, String name) throws Exception {
        // Scans the entries in order and returns the first whose full name matches, folder
        // included, as in error/errorLog.txt.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (entry.getName().equals(name)) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        throw new AssertionError("no " + name);
    }

    /** The uploaded log whose file name starts so. */
    private static byte[] log(AuthServer server, String prefix) throws InterruptedException {
        // Waits for the upload, then takes the first key of server.logs that has the prefix.
        TestKit.await(() -> server.logs.keySet().stream().anyMatch(name -> name.startsWith(prefix)));
        return server.logs.entrySet().stream().filter(e -> e.getKey().startsWith(prefix)).findFirst().get().getValue();
    }

    @Test
    public void registersLogsInAndListsTheUsersDesktops() throws Exception {
        AuthServer server = AuthServer.start();
        // Started and reset directly here instead of through TestKit.start.
        server.reset();
        UserInfoData info = new UserInfoData();
        // The device id set in the user info comes back as the mac of the registration result.
        info.setUuid("device-1");
        MyApplication.getInstance().setUserInfo(info);
        Cldauth cldauth = new Cldauth(MyApplication.getInstance());
        cldauth.activityRegister(new Handler(Looper.getMainLooper(), m -> messages.add(Message.obtain(m))));
        try {
            cldauth.connect("auth.host.example", "443");
            Message registered = await(Cldauth.MSG_CONNECT_RESP);
            assertEquals(Cldauth.SUCCESS, registered.arg1);
            RegisterResultBean client = (RegisterResultBean) registered.getData().getSerializable("parameter");
            assertEquals("device-1", client.mac);
            assertFalse(cldauth.getUuid().isEmpty());
            assertEquals(cldauth.getUuid(), client.uuid);

            cldauth.login("demo", "123456");
            assertEquals(Cldauth.SUCCESS, await(Cldauth.MSG_LOGIN_RESP).arg1);
            assertNotNull(cldauth.tokenGet());

            cldauth.vmListGet(null, true);
            Message list = await(Cldauth.MSG_VM_LIST_REFRESH_RESP);
            assertEquals(Cldauth.SUCCESS, list.arg1);
            ArrayList<WebsocketDeskListResult> desks = (ArrayList<WebsocketDeskListResult>) list.getData().getSerializable("vmList");
            assertEquals(2, desks.size());
            assertEquals("办公桌面", desks.get(0).getLabel());
            assertEquals("Ready", desks.get(0).getPowerState());
            assertEquals("127.0.0.1", desks.get(0).deskIp());
            assertEquals("Halted", desks.get(1).getPowerState());
        } finally {
            cldauth.destory();
        }
    }

    @Test
    public void connectStatesAnswerAtOnceSwitchServersAndReconnectAfterALoss() throws Exception {
        AuthServer server = TestKit.start();
        Cldauth cldauth = client();
        try {
            cldauth.login("demo", "123456");
            // Before connect, login answers at once with ERR_NOT_CONNECTED in arg2 and a list
            // request with ERR_INTERNAL, while an empty host reports MSG_ERR with the code in
            // arg1.
            assertEquals(Cldauth.ERR_NOT_CONNECTED, await(Cldauth.MSG_LOGIN_RESP).arg2);
            cldauth.vmListGet(null, false);
            assertEquals(Cldauth.ERR_INTERNAL, await(Cldauth.MSG_VM_LIST_REFRESH_RESP).arg2);
            cldauth.connect("", "443");
            assertEquals(Cldauth.ERR_NOT_CONNECTED, await(Cldauth.MSG_ERR).arg1);

            cldauth.connect("127.0.0.1", "443");
            await(Cldauth.MSG_CONNECT_RESP);
            String first = cldauth.getUuid();
            // Connecting again to the same host and port keeps the registration: the same uuid and
            // still one client.register.
            cldauth.connect("127.0.0.1", "443");
            Message again = await(Cldauth.MSG_CONNECT_RESP);
            assertEquals(first, ((RegisterResultBean) again.getData().getSerializable("parameter")).uuid);
            assertEquals(1, server.received("client.register").size());

            // A different host name counts as a new server, giving a new uuid and a second
            // register.
            cldauth.connect("localhost", "443");
            await(Cldauth.MSG_CONNECT_RESP);
            String second = cldauth.getUuid();
            assertNotEquals(first, second);
            assertEquals(2, server.received("client.register").size());

            // A server-side drop first reports MSG_ERR and clears the uuid; the client then
            // reconnects by itself with a third register and a new uuid.
            server.drop(second);
            assertEquals(Cldauth.ERR_NOT_CONNECTED, await(Cldauth.MSG_ERR).arg1);
            assertEquals("", cldauth.getUuid());
            assertEquals(Cldauth.SUCCESS, await(Cldauth.MSG_CONNECT_RESP).arg1);
            assertEquals(3, server.received("client.register").size());
            assertNotEquals(second, cldauth.getUuid());
        } finally {
            cldauth.destory();
        }
    }

    @Test
    public void repliesReachTheirMessagesByIdWithTheServicesErrors() throws Exception {
        AuthServer server = TestKit.start();
        Cldauth cldauth = client();
        // The second desktop, whose power state is Halted in the server's starting data.
        AuthServer.Desktop halted = server.desktops.values().toArray(new AuthServer.Desktop[0])[1];
        try {
            cldauth.connect("127.0.0.1", "443");
            await(Cldauth.MSG_CONNECT_RESP);
            // A wrong password gives FAILURE with ERR_SERVER, puts the service's code and message
            // in the data and leaves no token.
            cldauth.login("demo", "000000");
            Message refused = await(Cldauth.MSG_LOGIN_RESP);
            assertEquals(Cldauth.FAILURE, refused.arg1);
            assertEquals(Cldauth.ERR_SERVER, refused.arg2);
            assertEquals("401", refused.getData().getString("code"));
            assertEquals("用户名或密码错误", refused.getData().getString("message"));
            assertNull(cldauth.tokenGet());

            // Connecting the halted desktop is refused with code 409, while opening it succeeds
            // with Ready as its result.
            cldauth.vmFunction(Cldauth.VM_CONNECT, halted.uuid);
            assertEquals("409", await(Cldauth.MSG_VM_CONNECT_RESP).getData().getString("code"));
            cldauth.vmFunction(Cldauth.VM_OPEN, halted.uuid);
            Message opened = await(Cldauth.MSG_VM_OPEN_RESP);
            assertEquals(Cldauth.SUCCESS, opened.arg1);
            assertEquals("Ready", opened.getData().getString("result"));

            cldauth.login("demo", "123456");
            assertEquals(Cldauth.SUCCESS, await(Cldauth.MSG_LOGIN_RESP).arg1);
            // Two list requests send only one desktop.list, yet both answer SUCCESS.
            cldauth.vmListGet(null, false);
            await(Cldauth.MSG_VM_LIST_REFRESH_RESP);
            cldauth.vmListGet(null, false);
            assertEquals(Cldauth.SUCCESS, await(Cldauth.MSG_VM_LIST_REFRESH_RESP).arg1);
            assertEquals(1, server.received("desktop.list").size());
        } finally {
            cldauth.destory();
        }
    }

    @Test
    public void crashLogIsUploadedAfterRegistrationAndTheLogsOnTheServicesRequest() throws Exception {
        AuthServer server = TestKit.start();
        MyApplication app = MyApplication.getInstance();
        // Clears MyCrashHandler's static instance through reflection, so getInstance builds a new
        // one for this app.
        Field instance = MyCrashHandler.class.getDeclaredField("myCrashHandler");
        instance.setAccessible(true);
        instance.set(null, null);
        // Kept so the default handler can be restored in finally.
        Thread.UncaughtExceptionHandler platform = Thread.getDefaultUncaughtExceptionHandler();
        // Android's own handler ends the process: nothing after it runs.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            throw new IllegalStateException("进程结束");
        });
        try {
            // The crash text must end up in errorLog.txt in the error folder under the app's
            // external files directory.
            MyCrashHandler.getInstance(app).uncaughtException(Thread.currentThread(), new RuntimeException("测试崩溃"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(platform);
        }
        File error = new File(app.getExternalFilesDir(null), "error");
        assertTrue(new String(Files.readAllBytes(new File(error, "errorLog.txt").toPath()), StandardCharsets.UTF_8)
                .contains("测试崩溃"));
        LogCatManager.getInstance(app).init(app);
        // Puts known text in the logcat folder's log file so the later upload can be compared with
        // it.
        Files.write(new File(LogCatManager.PATH_LOGCAT, "log").toPath(), "当前日志".getBytes(StandardCharsets.UTF_8));

        // The server is selected before MainActivity starts, so its connection registers and the
        // crash log upload follows.
        TestKit.select("127.0.0.1", "443", 0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(unzip(log(server, "error-"), "error/errorLog.txt").contains("测试崩溃"));
        // The error folder is deleted once its zip has been uploaded.
        TestKit.await(() -> !error.exists());

        // After pausing the main screen, a log.upload push to the client's uuid must reach exactly
        // one client and leads to an upload under a current- name.
        main.pause();
        String uuid = CldauthHolder.CldauthGet().getUuid();
        assertEquals(1, server.push(uuid, "log.upload", null));
        assertEquals("当前日志", unzip(log(server, "current-"), "log"));
    }
}
