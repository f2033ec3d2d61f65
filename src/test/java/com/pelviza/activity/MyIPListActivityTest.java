package com.pelviza.activity;

import static com.pelviza.TestKit.await;
import static com.pelviza.TestKit.click;
import static com.pelviza.TestKit.db;
import static com.pelviza.TestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviza.TestKit;
import com.pelviza.db.UserInfoData;
import com.pelviza.stubs.auth.AuthServer;
import com.pelviza.vegarena.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyIPListActivityTest {

    private AuthServer server;

    @Before
    public void setUp() throws Exception {
        server = TestKit.start();
    }

    @After
    public void tearDown() {
        TestKit.stop();
    }

    /** Fills the server form and saves it; the form closes and the list comes back. */
    private static void save(ActivityController<AddIpActivity> form, ActivityController<MyIPListActivity> list,
                             String name, String ip, String port) {
        AddIpActivity add = form.get();
        ((EditText) add.findViewById(R.id.edt_beizhu)).setText(name);
        ((EditText) add.findViewById(R.id.edt_ip)).setText(ip);
        ((EditText) add.findViewById(R.id.edt_duankouhao)).setText(port);
        click(add, R.id.btn_save);
        // The form must be finishing after save. The list then restarts and resumes, which is when
        // it reloads.
        back(form, list);
    }

    /** The finished screen goes, the one below comes back. */
    private static void back(ActivityController<?> finished, ActivityController<?> below) {
        assertTrue(finished.get().isFinishing());
        // The lifecycle is driven by hand: the finished screen is destroyed before the one below
        // restarts and resumes.
        finished.pause().stop().destroy();
        below.restart().resume();
    }

    @Test
    public void savedServersAreAddedEditedDeletedAndTheSelectedOneReconnectsTheLogin() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.rl_two_ip);
        ActivityController<MyIPListActivity> list = TestKit.open(main, MyIPListActivity.class);
        MyIPListActivity ips = list.get();
        ListView rows = ips.findViewById(R.id.lv_myip);
        // An empty list shows the iv_no_data picture. Clicking it opens the form, just as
        // tv_title_setting does.
        assertEquals(View.VISIBLE, ips.findViewById(R.id.iv_no_data).getVisibility());

        click(ips, R.id.iv_no_data);
        save(TestKit.open(list, AddIpActivity.class), list, "办公", "127.0.0.1", "443");
        assertEquals(ips.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        click(ips, R.id.tv_title_setting);
        // A blank name and port are kept as a row named no_data with port 80.
        save(TestKit.open(list, AddIpActivity.class), list, "", "localhost", "");
        assertEquals(View.GONE, ips.findViewById(R.id.iv_no_data).getVisibility());
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("127.0.0.1", text(rows, 0, R.id.tv_ip));
        assertEquals("办公", text(rows, 0, R.id.tv_beizhu));
        assertEquals(ips.getString(R.string.no_data), text(rows, 1, R.id.tv_beizhu));
        assertEquals("80", db().queryIP().get(1).getPort());

        // Edit opens the form filled in from that row.
        rows.getChildAt(0).findViewById(R.id.tv_bianji).performClick();
        ActivityController<AddIpActivity> edit = TestKit.open(list, AddIpActivity.class);
        assertEquals("443", ((TextView) edit.get().findViewById(R.id.edt_duankouhao)).getText().toString());
        // Saving the same IP counts as a change: change_success, and the row is updated in place.
        save(edit, list, "办公室", "127.0.0.1", "443");
        assertEquals(ips.getString(R.string.change_success), ShadowToast.getTextOfLatestToast());
        assertEquals("办公室", text(rows, 0, R.id.tv_beizhu));

        rows.getChildAt(1).findViewById(R.id.tv_bianji).performClick();
        edit = TestKit.open(list, AddIpActivity.class);
        // The opened entry goes, whatever IP was typed over it
        ((EditText) edit.get().findViewById(R.id.edt_ip)).setText("127.0.0.1");
        click(edit.get(), R.id.btn_delete);
        // Confirms the dialog. The idle runs the delete it posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        back(edit, list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(1, db().queryIP().size());
        assertEquals("127.0.0.1", text(rows, 0, R.id.tv_ip));

        // Choosing a row writes its IP and port into the user record and registers once with the
        // server. The login screen shows that IP when it comes back.
        shadowOf(rows).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> server.received("client.register").size() == 1);
        UserInfoData current = db().query();
        assertEquals("127.0.0.1", current.getUserIp());
        assertEquals("443", current.getUserPort());
        back(list, main);
        assertEquals("127.0.0.1", ((TextView) main.get().findViewById(R.id.tv_ip_detail)).getText().toString());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.rl_ip_detail).getVisibility());
    }
}
