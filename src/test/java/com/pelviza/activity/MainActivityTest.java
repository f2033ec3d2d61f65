package com.pelviza.activity;

import static com.pelviza.TestKit.await;
import static com.pelviza.TestKit.click;
import static com.pelviza.TestKit.db;
import static com.pelviza.TestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelviza.TestKit;
import com.pelviza.cldauth.Cldauth;
import com.pelviza.cldauth.CldauthHolder;
import com.pelviza.db.AccountNumberData;
import com.pelviza.stubs.auth.AuthServer;
import com.pelviza.vegarena.R;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private AuthServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own test auth server. tearDown stops it, so no connection carries
        // over to the next test.
        server = TestKit.start();
    }

    @After
    public void tearDown() {
        TestKit.stop();
    }

    private static void type(MainActivity main, String user, String password) {
        ((EditText) main.findViewById(R.id.edt_username)).setText(user);
        ((EditText) main.findViewById(R.id.edt_psw)).setText(password);
    }

    private static String field(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Closes the screen with its connection and starts it again. */
    private static ActivityController<MainActivity> restart(ActivityController<MainActivity> main) {
        // The order is pause, close the connection, then stop and destroy. The new screen set up
        // afterwards makes a connection of its own.
        main.pause();
        TestKit.stop();
        main.stop().destroy();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void logsInToTheSelectedServerAndOpensTheDesktopList() throws Exception {
        TestKit.select("127.0.0.1", "443", 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals("127.0.0.1", field(main, R.id.tv_ip_detail));

        // Empty fields are refused with input_not_avalilable before the network is checked.
        click(main, R.id.btn_go);
        assertEquals(main.getString(R.string.input_not_avalilable), ShadowToast.getTextOfLatestToast());
        type(main, "demo", "123456");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, login is refused with no_network and nothing reaches the server.
        // The saved network info is put back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(main, R.id.btn_go);
        assertEquals(main.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("user.login").isEmpty());

        shadowOf(cm).setActiveNetworkInfo(network);
        // This screen's own connection is registered (a connection an earlier test left may register too)
        Field client = MainActivity.class.getDeclaredField("cldauth");
        client.setAccessible(true);
        Cldauth cldauth = (Cldauth) client.get(main);
        await(() -> !cldauth.getUuid().isEmpty());
        click(main, R.id.btn_go);
        // Login counts as done once the next screen is started. The account is then stored under
        // the typed name.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("demo", db().queryAccount().get(0).getNickName());

        // The desktop list shows the server's two hosts: the first running, the second closed.
        ListView list = TestKit.open(controller, WebIpListActivity.class).get().findViewById(R.id.list_host);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("办公桌面", text(list, 0, R.id.tv_host_name));
        assertEquals("127.0.0.1", text(list, 0, R.id.tv_host_ip));
        assertEquals(main.getString(R.string.already_open), text(list, 0, R.id.tv_host_state));
        assertEquals(main.getString(R.string.already_close), text(list, 1, R.id.tv_host_state));
    }

    @Test
    public void accountHistoryFillsTheFieldsAndDeletesRows() throws Exception {
        // Two accounts are inserted in this order, and the popup lists them in the same order.
        for (String[] account : new String[][]{{"demo", "123456"}, {"guest", "654321"}}) {
            AccountNumberData data = new AccountNumberData();
            data.setNickName(account[0]);
            data.setPasswrod(account[1]);
            db().insertAccount(data);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.iv_more);
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView rows = (ListView) popup.getContentView();
        assertEquals("demo", text(rows, 0, R.id.tv));

        // Deleting the first row removes it from both the list and the database.
        rows.getChildAt(0).findViewById(R.id.iv_del).performClick();
        assertEquals("guest", text(rows, 0, R.id.tv));
        assertEquals(1, rows.getChildCount());
        assertEquals(1, db().queryAccount().size());
        assertEquals("guest", db().queryAccount().get(0).getNickName());

        // Choosing a row fills both fields and closes the popup.
        rows.getChildAt(0).performClick();
        assertEquals("guest", field(main, R.id.edt_username));
        assertEquals("654321", field(main, R.id.edt_psw));
        assertTrue(!popup.isShowing());
    }

    @Test
    public void showPasswordTogglesAndRememberPasswordOutlivesARestart() throws Exception {
        TestKit.select("127.0.0.1", "443", 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        EditText password = main.findViewById(R.id.edt_psw);
        // The password starts hidden. Each tap on iv_show_psw swaps between hidden and shown.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(main, R.id.iv_show_psw);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(main, R.id.iv_show_psw);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        type(main, "demo", "123456");
        // Login with remember on, the starting state, keeps both fields across a restart.
        click(main, R.id.btn_go);
        controller = restart(controller);
        main = controller.get();
        assertEquals("demo", field(main, R.id.edt_username));
        assertEquals("123456", field(main, R.id.edt_psw));

        // Tapping the lock turns remember off. The next start keeps only the username and shows
        // save_no.
        click(main, R.id.rl_lock_psw);
        main = restart(controller).get();
        assertEquals("demo", field(main, R.id.edt_username));
        assertEquals("", field(main, R.id.edt_psw));
        ImageView lock = main.findViewById(R.id.iv_lock_psw);
        assertEquals(R.drawable.save_no, shadowOf(lock.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backTwiceClosesTheScreenAndTheConnection() throws Exception {
        TestKit.select("127.0.0.1", "443", 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The uuid is captured here so the server can be checked after the screen closes.
        controller.pause();
        Cldauth cldauth = CldauthHolder.CldauthGet();
        await(() -> !cldauth.getUuid().isEmpty());
        String uuid = cldauth.getUuid();
        controller.resume();
        MainActivity main = controller.get();

        // The first back press shows the toast and stays. The second finishes the screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再点一次退出", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        controller.pause();
        // Pausing the finished screen clears the holder.
        assertNull(CldauthHolder.CldauthGet());
        // Waits until a push to that uuid returns 0, meaning its closed connection no longer
        // receives it.
        await(() -> server.push(uuid, "software.upgrade", null) == 0);
    }

    @Test
    public void updateCheckOffersTheServersVersion() throws Exception {
        // This selection leads start-up to an update check, whose dialog names the server's
        // version.
        TestKit.select("127.0.0.1", "80", 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("1.1"));

        // A version that only adds a part to the app's own is newer too
        server.updateXml = server.updateXml.replace("1.1", "1.0.1");
        // Reset so the wait below sees only the second dialog.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("1.0.1"));
    }
}
