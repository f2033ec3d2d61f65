/*
 * Opens the settings screen from MainActivity's settings entry, as a user would, and checks the
 * values it first shows. It then changes every row and checks both the screen and the row that
 * TestKit.db() reads back. TestKit.start runs before each test and TestKit.stop after it.
 */
package com.pelviza.activity;

import static com.pelviza.TestKit.click;
import static com.pelviza.TestKit.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelviza.TestKit;
import com.pelviza.db.UserInfoData;
import com.pelviza.vegarena.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() throws Exception {
        TestKit.start();
    }

    @After
    public void tearDown() {
        TestKit.stop();
    }

    /**
     * Reads the shown text of the view with that id; the cast fails if the id names a view that is
     * not a TextView.
     */
    private static String field(SettingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAndSavesTheStoredConnectionSettings() {
        // The screen is reached through MainActivity and TestKit.open rather than being built
        // directly, so it starts from the same entry the app uses.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.tv_setting);
        SettingActivity screen = TestKit.open(main, SettingActivity.class).get();
        ToggleButton audio = screen.findViewById(R.id.tb_yuancheng);
        assertEquals(screen.getString(R.string.already_open), field(screen, R.id.tv_zhuanfa));
        assertTrue(audio.isChecked());
        assertEquals("H264", field(screen, R.id.tv_hwdecoder));
        assertEquals("2Mbps", field(screen, R.id.tv_liuliang));
        assertEquals("1920*1080", field(screen, R.id.tv_screen));
        assertEquals("80", field(screen, R.id.tv_port));
        assertEquals("1.0", field(screen, R.id.tv_version));

        // One click per row, and the checks below show what each click does: forwarding goes to
        // closed, the decoder from H264 to H265, the rate from 2Mbps to 1Mbps and the screen from
        // 1920*1080 to 1600*900. The port row opens the dialog handled next.
        for (int row : new int[]{R.id.rl_zhuanfa, R.id.rl_hwdecoder, R.id.rl_liuliang, R.id.rl_screen, R.id.rl_port}) {
            click(screen, row);
        }
        // The latest dialog is the port row's; its view is taken to be the EditText that holds the
        // new port.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("8443");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        audio.performClick();
        // Runs the work posted to the main looper before the screen and the database are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(R.string.already_close), field(screen, R.id.tv_zhuanfa));
        assertEquals("8443", field(screen, R.id.tv_port));
        UserInfoData saved = db().query();
        // Both the forwarding flag and the audio flag are stored as 0 once they are switched off.
        assertEquals(0, saved.getUserZhuanfa());
        assertEquals(0, saved.getUserYuancheng());
        assertEquals("H265", saved.getUserHwDecoder());
        assertEquals("1Mbps", saved.getUserLiuliang());
        assertEquals("1600*900", saved.getScreen());
        assertEquals("8443", saved.getUserPort());
        assertFalse(audio.isChecked());
    }
}
