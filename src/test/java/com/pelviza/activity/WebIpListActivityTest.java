/*
 * Runs WebIpListActivity against the AuthServer returned by TestKit.start, with a user logged in
 * through TestKit.loggedIn. Each test opens the list and waits until the server has one more
 * desktop.list request and the adapter holds the expected number of rows. It then drives either
 * the server (pushes that add, change or remove desktops) or the screen (dialog actions, row
 * buttons), and waits for the rows or the server's records to match.
 */
package com.pelviza.activity;

import static com.pelviza.TestKit.await;
import static com.pelviza.TestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviza.TestKit;
import com.pelviza.stubs.auth.AuthServer;
import com.pelviza.vegarena.R;
import com.pelviza.websocket.ConnectParseBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebIpListActivityTest {

    /**
     * Returned by TestKit.start and queried for what the client sent.
     */
    private AuthServer server;
    /**
     * The first and second entries of server.desktops in their iteration order; the tests rely on
     * row 0 being office and row 1 being design.
     */
    private AuthServer.Desktop office, design;

    @Before
    public void setUp() throws Exception {
        server = TestKit.start();
        office = server.desktops.values().toArray(new AuthServer.Desktop[0])[0];
        design = server.desktops.values().toArray(new AuthServer.Desktop[0])[1];
    }

    @After
    public void tearDown() {
        TestKit.stop();
    }

    /** The list screen of a logged-in user, as MainActivity opens it, once its list arrived. */
    private ActivityController<WebIpListActivity> open(String user, String password, int rows) throws Exception {
        // The request count before login, so the wait below can tell the fresh list request from
        // earlier ones.
        int lists = server.received("desktop.list").size();
        TestKit.loggedIn(user, password);
        ActivityController<WebIpListActivity> screen = Robolectric.buildActivity(WebIpListActivity.class,
                new Intent()).setup();
        ListView list = screen.get().findViewById(R.id.list_host);
        // Both conditions are needed, because the request count alone can pass before the reply
        // has filled the adapter.
        await(() -> server.received("desktop.list").size() == lists + 1 && list.getAdapter().getCount() == rows);
        return screen;
    }

    private static void awaitState(ListView list, int row, int state) throws InterruptedException {
        // Resolves the string resource once, then polls until the row's state text equals it.
        String text = list.getContext().getString(state);
        await(() -> text.equals(text(list, row, R.id.tv_host_state)));
    }

    /** Taps the row and then the action of the dialog it opens. */
    private static void dialogAction(ListView list, int row, int action) {
        // Clicking the row through the shadow opens the action dialog, and that dialog is assumed
        // to be the latest one.
        shadowOf(list).performItemClick(row);
        View view = ShadowDialog.getLatestDialog().findViewById(action);
        // The action must be visible, which means the dialog offers it for the desktop's current
        // state.
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushesChangeTheListAndAnEmptyListShowsNoData() throws Exception {
        ListView list = open("demo", "123456", 2).get().findViewById(R.id.list_host);
        // A server push adds a third row whose state is at first readying, even though its power
        // state is Running.
        AuthServer.Desktop added = server.addDesktop(server.users.get("demo"), "新桌面", "Running", "127.0.0.1");
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("新桌面", text(list, 2, R.id.tv_host_name));
        assertEquals("127.0.0.1", text(list, 2, R.id.tv_host_ip));
        assertEquals(list.getContext().getString(R.string.readying), text(list, 2, R.id.tv_host_state));
        // A Halted power state turns the row to closed.
        server.setPowerState(added, "Halted");
        awaitState(list, 2, R.string.already_close);
        // Removing the first desktop leaves the design desktop as row 0.
        server.removeDesktop(office.uuid);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("设计桌面", text(list, 0, R.id.tv_host_name));
        // The second half logs in a new user on the same server after TestKit.stop.
        TestKit.stop();

        server.addUser("empty", "000000");
        WebIpListActivity screen = open("empty", "000000", 0).get();
        // With zero rows the list is hidden, the no-data image is shown and the contact_admin
        // toast appears.
        assertEquals(View.GONE, screen.findViewById(R.id.list_host).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_nodata).getVisibility());
        assertEquals(screen.getString(R.string.contact_admin), ShadowToast.getTextOfLatestToast());

        // A desktop added later brings the list back
        server.addDesktop(server.users.get("empty"), "新桌面", "Running", "127.0.0.1");
        ListView shown = screen.findViewById(R.id.list_host);
        await(() -> shown.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.iv_nodata).getVisibility());
        assertEquals("新桌面", text(shown, 0, R.id.tv_host_name));
    }

    @Test
    public void startStopAndRebootFromTheDialogAndTheRowAction() throws Exception {
        ListView list = open("demo", "123456", 2).get().findViewById(R.id.list_host);
        // Opening row 1, the design desktop, sends desktop.start with its uuid as params.uuid.
        dialogAction(list, 1, R.id.tv_open_device);
        awaitState(list, 1, R.string.already_open);
        assertEquals(design.uuid, server.received("desktop.start").get(0).getAsJsonObject("params").get("uuid").getAsString());

        dialogAction(list, 1, R.id.tv_close_device);
        awaitState(list, 1, R.string.already_close);
        assertEquals(1, server.received("desktop.stop").size());

        // Restarting row 0 must send exactly one desktop.reboot and end with the row shown as
        // started.
        dialogAction(list, 0, R.id.tv_restart);
        await(() -> server.received("desktop.reboot").size() == 1);
        awaitState(list, 0, R.string.already_open);

        // On the closed row the row's own button starts the desktop again, making two
        // desktop.start requests in all.
        list.getChildAt(1).findViewById(R.id.tv_host_deviece).performClick();
        await(() -> server.received("desktop.start").size() == 2);
        awaitState(list, 1, R.string.already_open);
    }

    @Test
    public void connectOpensTheRemoteDesktopWithItsParameters() throws Exception {
        WebIpListActivity screen = open("demo", "123456", 2).get();
        ListView list = screen.findViewById(R.id.list_host);
        // On a started row the same button connects instead; the wait is needed because the start
        // of RemoteCanvasActivity follows an asynchronous reply.
        list.getChildAt(0).findViewById(R.id.tv_host_deviece).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(RemoteCanvasActivity.class.getName(), intent.getComponent().getClassName());
        ConnectParseBean parameter = (ConnectParseBean) intent.getSerializableExtra("parameter");
        assertEquals(office.uuid, parameter.uuid);
        assertEquals("127.0.0.1", parameter.ip);
        assertEquals(office.password, parameter.password);
        // The default is true, so a missing extra makes this check fail instead of passing.
        assertFalse(intent.getBooleanExtra("AutoLogin", true));
    }

    @Test
    public void changePasswordOpensFromTheList() throws Exception {
        ActivityController<WebIpListActivity> list = open("demo", "123456", 2);
        list.get().findViewById(R.id.iv_update_psw).performClick();
        ChangePswActivity screen = TestKit.open(list, ChangePswActivity.class).get();
        // The field shows the password the user logged in with.
        assertEquals("123456", ((TextView) screen.findViewById(R.id.tv_free)).getText().toString());
        // Saving shows the save toast and keeps the screen open; only the back icon finishes it.
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals(screen.getString(R.string.save), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.iv_back_reset_psw).performClick();
        assertTrue(screen.isFinishing());
    }
}
