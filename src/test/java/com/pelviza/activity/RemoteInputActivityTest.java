/*
 * Robolectric tests for the phone's remote-input screen, opened by the phone's web home after it
 * scans a TV's CLDTV code and then receives a desktop.connect push; setUp brings every test to
 * that connected state. Input is checked by reading the engine's log file as text, and the service
 * side by the frames the AuthServer received. The layout tests start MoveKeyActivity for a result,
 * feed that result back through back(), then read the layout from the database and from the
 * screen's own views. tearDown destroys the screen only if it is still alive, stops the kit and
 * clears the maxviewer.input.log property.
 */
package com.pelviza.activity;

import static com.pelviza.TestKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelviza.TestKit;
import com.pelviza.cldauth.CldauthHolder;
import com.pelviza.db.GameKeyInfoData;
import com.pelviza.fragment.AutoKeyFragment;
import com.pelviza.fragment.EditAutoKeyFragment;
import com.pelviza.fragment.GestureIntrudeFragment;
import com.pelviza.keyboard.MaxviewerSoftKeyBoard;
import com.pelviza.maxviewer.MaxviewerCommunicator;
import com.pelviza.stubs.auth.AuthServer;
import com.pelviza.vegarena.R;
import com.pelviza.view.DragScaleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteInputActivityTest {

    /**
     * Identifier of the TV the phone is bound to; setUp encrypts it with a trailing ";" for the
     * CLDTV scan, and its first eight characters appear in the engine's
     * StreamerSetDisplayClientUuid line.
     */
    private static final String TV = "tv0c1a2b-0000-4000-8000-000000000001";
    private AuthServer server;
    private AuthServer.Desktop desk;
    /**
     * The phone's web home, which receives the push and starts the input screen; screen and input
     * are the started screen's controller and instance.
     */
    private ActivityController<WebViewHomeActivity> home;
    private ActivityController<RemoteInputActivity> screen;
    private RemoteInputActivity input;
    /**
     * The engine's log file, read whole by log().
     */
    private File log;

    /** A desktop pushed to the home of a phone bound to a TV opens this screen; it connects as an input client. */
    @Before
    public void setUp() throws Exception {
        server = Phone.fresh();
        log = TestKit.engineLog();
        home = Phone.home();
        // The scanned text is "CLDTV:" followed by the encrypted "TV;" string, which binds this
        // home to the TV.
        Phone.scan(home.get(), "CLDTV:" + MaxviewerCommunicator.QRcodeEncrypt(TV + ";"));
        // Takes whichever desktop the server yields first; later tests compare the screen against
        // its machine and verification codes.
        desk = server.desktops.values().iterator().next();
        // The push is addressed to this phone's own uuid from CldauthHolder, and handling it is
        // what makes the home start the input screen.
        server.push(CldauthHolder.CldauthGet().getUuid(), "desktop.connect", server.connectParams(desk));
        // The push is handled asynchronously, so setUp waits until the home has asked to start an
        // activity before opening it.
        await(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        screen = TestKit.open(home, RemoteInputActivity.class);
        shadowOf(home.get()).getNextStartedActivityForResult(); // open() takes it off the other list only
        input = screen.get();
        // Window focus is given as a real window would get it; the tests then begin only after the
        // loading layout rl_load_input has gone.
        screen.windowFocusChanged(true);
        await(() -> input.findViewById(R.id.rl_load_input).getVisibility() == View.GONE);
    }

    @After
    public void tearDown() {
        // A test may already have destroyed the screen; only a live one is taken through pause,
        // stop and destroy.
        if (!input.isDestroyed()) {
            screen.pause().stop().destroy();
        }
        TestKit.stop();
        System.clearProperty("maxviewer.input.log");
    }

    /**
     * Reads the whole log each time, so assertions use contains on everything written so far
     * rather than on the newest line.
     */
    private String log() throws Exception {
        return new String(Files.readAllBytes(log.toPath()));
    }

    /** What the home, bound to the same TV, sends the service for the code it scans: machine code;verification code. */
    private String sentFor(String code) throws Exception {
        // Counting desktop.input frames first lets the frame caused by this scan be found at index
        // before: with two earlier frames it waits for a third and reads index 2.
        int before = server.received("desktop.input").size();
        Phone.scan(home.get(), code);
        await(() -> server.received("desktop.input").size() > before);
        JsonObject params = server.received("desktop.input").get(before).getAsJsonObject("params");
        return params.get("machineCode").getAsString() + ";" + params.get("verificationCode").getAsString();
    }

    /** The key editor has finished: its answer reaches this screen, which comes back to the front. */
    private void back(ActivityController<MoveKeyActivity> edit) {
        // Precondition: a save or cancel click must already have made the editor finish.
        assertTrue(edit.get().isFinishing());
        // Restart, then the result, then resume, gives the order a returning activity sees: the
        // result arrives before onResume.
        screen.restart();
        // The pending startActivityForResult request is taken from the screen's shadow so
        // receiveResult matches its request code; the result code is the one the editor set, and
        // the data is null.
        shadowOf(input).receiveResult(shadowOf(input).getNextStartedActivityForResult().intent,
                shadowOf(edit.get()).getResultCode(), null);
        screen.resume();
        edit.pause().stop().destroy();
    }

    /**
     * Only valid for views laid out in a RelativeLayout; any other parent throws
     * ClassCastException.
     */
    private static int leftMargin(View view) {
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both the current uptime, so every event built here starts a
        // new gesture clock.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Touches the view at the centre of another view (its place on the screen). */
    private static void touchAt(View area, int action, View key) {
        // The centre of the key's visible screen rectangle is used as the touch point on area.
        Rect r = new Rect();
        key.getGlobalVisibleRect(r);
        touch(area, action, r.exactCenterX(), r.exactCenterY());
    }

    @Test
    public void mouseKeyboardAndGamepadReachTheEngine() throws Exception {
        // The client uuid line must be directly followed by cursor capture 1, and the uuid is the
        // TV's first eight characters.
        assertTrue(log(), log().contains("StreamerSetDisplayClientUuid " + TV.substring(0, 8) + "\nStreamerCursorCapture 1\n"));

        View mouse = input.findViewById(R.id.rl_mouse_touch);
        assertEquals(View.VISIBLE, mouse.getVisibility());
        touch(mouse, MotionEvent.ACTION_DOWN, 50, 50);
        // Puts time between the down and the move.
        Thread.sleep(20);
        touch(mouse, MotionEvent.ACTION_MOVE, 80, 90);
        // The relative move is the difference from the down point: 80 - 50 = 30 and 90 - 50 = 40,
        // followed by 0.
        assertTrue(log(), log().contains("MouseRelativeEvent 30 40 0"));

        // Keyboard mode shows the soft keyboard and hides the mouse touch area.
        input.findViewById(R.id.tv_keyboard_model).performClick();
        MaxviewerSoftKeyBoard keyboard = input.findViewById(R.id.keyboard_temp);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        assertEquals(View.GONE, mouse.getVisibility());
        // Key 20 of the layout; its centre is its x,y plus half its width and height, in the
        // keyboard's own coordinates.
        Keyboard.Key key = keyboard.getKeyboard().getKeys().get(20);
        touch(keyboard, MotionEvent.ACTION_DOWN, key.x + key.width / 2f, key.y + key.height / 2f);
        touch(keyboard, MotionEvent.ACTION_UP, key.x + key.width / 2f, key.y + key.height / 2f);
        // A press logged as "KeyEvent 1 code 0 0 0" must be directly followed by the release
        // "KeyEvent 0 code".
        assertTrue(log(), log().contains("KeyEvent 1 " + key.codes[0] + " 0 0 0\nKeyEvent 0 " + key.codes[0]));

        input.findViewById(R.id.tv_game_model).performClick();
        View pad = input.findViewById(R.id.rl_game_parent);
        assertEquals(View.VISIBLE, pad.getVisibility());
        // Game mode registers a gamepad with the engine, which logs GamepadAdd 255.
        assertTrue(log(), log().contains("GamepadAdd 255"));
        // The A button is pressed and released; no assertion follows, so this only shows the
        // touches go through without throwing.
        touchAt(pad, MotionEvent.ACTION_DOWN, input.findViewById(R.id.iv_key_a));
        touchAt(pad, MotionEvent.ACTION_UP, input.findViewById(R.id.iv_key_a));
    }

    @Test
    public void panelsShareRefreshHelpAndAutoKeysThenDisconnectHome() throws Exception {
        input.findViewById(R.id.tv_share_model).performClick();
        // The share panel's views exist only some time after the click, so the test waits for the
        // machine code view.
        TestKit.await(() -> input.findViewById(R.id.tv_machine_code_txt) != null);
        TextView code = input.findViewById(R.id.tv_verification_txt);
        assertEquals(desk.machineCode, ((TextView) input.findViewById(R.id.tv_machine_code_txt)).getText().toString());
        assertEquals(desk.verificationCode, code.getText().toString());
        // The refresh changes desk.verificationCode on the server, so the new text is compared
        // with desk again after the wait.
        String old = desk.verificationCode;
        input.findViewById(R.id.iv_update_vercation).performClick();
        await(() -> !code.getText().toString().equals(old));
        assertEquals(desk.verificationCode, code.getText().toString());
        assertEquals(input.getString(R.string.update_success), Phone.toast());

        input.findViewById(R.id.tv_help_model).performClick();
        // Runs the pending fragment transaction so the container lookup sees the fragment the
        // click added.
        shadowOf(input.getMainLooper()).idle();
        assertTrue(input.getFragmentManager().findFragmentById(R.id.share_fragment) instanceof GestureIntrudeFragment);

        input.findViewById(R.id.tv_auto_key).performClick();
        shadowOf(input.getMainLooper()).idle();
        assertTrue(input.getFragmentManager().findFragmentById(R.id.autokey_fragment) instanceof AutoKeyFragment);
        // editAutoKey swaps the auto-key container's fragment for the editor; editAutoKey(1)
        // followed by closeAutoKey leaves the container empty.
        input.editAutoKey(2);
        shadowOf(input.getMainLooper()).idle();
        assertTrue(input.getFragmentManager().findFragmentById(R.id.autokey_fragment) instanceof EditAutoKeyFragment);
        input.editAutoKey(1);
        shadowOf(input.getMainLooper()).idle();
        input.closeAutoKey();
        shadowOf(input.getMainLooper()).idle();
        assertNull(input.getFragmentManager().findFragmentById(R.id.autokey_fragment));

        // Disconnect first asks for confirmation in the tip window; confirming finishes the screen
        // and starts WebViewHomeActivity.
        input.findViewById(R.id.tv_disconnect_model).performClick();
        assertEquals(View.VISIBLE, input.findViewById(R.id.rl_tip_window).getVisibility());
        assertEquals(input.getString(R.string.quit_desktop_tip), ((TextView) input.findViewById(R.id.tip_context_1)).getText().toString());
        input.findViewById(R.id.tip_sure).performClick();
        assertTrue(input.isFinishing());
        assertEquals(WebViewHomeActivity.class.getName(), shadowOf(input).getNextStartedActivity().getComponent().getClassName());
    }

    /** The code the share panel shows, first and after a refresh, scans back into this desktop on a phone bound to
     * the same TV. */
    @Test
    public void theShareCodeShownScansBackIntoTheSameDesktop() throws Exception {
        input.findViewById(R.id.tv_share_model).performClick();
        await(() -> input.findViewById(R.id.iv_share_qrcode) != null);
        ImageView qr = input.findViewById(R.id.iv_share_qrcode);
        // The QR image is decoded back to text and scanned on the same home; the desktop.input
        // frame it causes must carry the machine code and verification code shown.
        assertEquals(desk.machineCode + ";" + desk.verificationCode, sentFor(Phone.qrText(qr)));
        TextView code = input.findViewById(R.id.tv_verification_txt);
        String old = code.getText().toString();
        input.findViewById(R.id.iv_update_vercation).performClick();
        await(() -> !code.getText().toString().equals(old));
        // The same ImageView is decoded again, so the QR has to be redrawn with the new
        // verification code.
        assertEquals(desk.machineCode + ";" + desk.verificationCode, sentFor(Phone.qrText(qr)));
    }

    @Test
    public void theMenuEditsTheGamepadLayoutWhichIsStoredAndReadBack() throws Exception {
        input.findViewById(R.id.iv_menu).performClick();
        input.findViewById(R.id.tv_update_key_menu).performClick();
        // The menu's update-key item starts the editor for a result with request code 601.
        assertEquals(601, shadowOf(input).peekNextStartedActivityForResult().requestCode);
        ActivityController<MoveKeyActivity> edit = TestKit.open(screen, MoveKeyActivity.class);
        edit.windowFocusChanged(true);
        DragScaleView lt = edit.get().findViewById(R.id.move_key_lt);
        int left = lt.getLeft();
        // A single-finger drag from (10,10) to (40,30) must move the view's left edge by exactly
        // 30.
        lt.dispatchTouchEvent(TestKit.fingers(MotionEvent.ACTION_DOWN, 10, 10));
        lt.dispatchTouchEvent(TestKit.fingers(MotionEvent.ACTION_MOVE, 40, 30));
        lt.dispatchTouchEvent(TestKit.fingers(MotionEvent.ACTION_UP, 40, 30));
        assertEquals(left + 30, lt.getLeft());
        lt.dispatchTouchEvent(TestKit.fingers(MotionEvent.ACTION_DOWN, 10, 10));
        // A second pointer, index 1 shifted into the action bits, lands at (30,10), 20 pixels from
        // the first.
        lt.dispatchTouchEvent(TestKit.fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 10, 30, 10));
        // Moving the second finger right by half the view's width must leave the view scaled to
        // 1.5.
        lt.dispatchTouchEvent(TestKit.fingers(MotionEvent.ACTION_MOVE, 10, 10, 30 + lt.getWidth() / 2f, 10));
        lt.dispatchTouchEvent(TestKit.fingers(MotionEvent.ACTION_UP, 10, 10));
        assertEquals(1.5f, lt.getScaleX(), 0.01f);
        edit.get().findViewById(R.id.save_move_key).performClick();
        back(edit);

        // The "common" layout is stored as 11 rows with lt first, its x being the dragged left
        // edge.
        List<GameKeyInfoData> saved = TestKit.db().queryGameView("common");
        assertEquals(11, saved.size());
        assertEquals("lt", saved.get(0).labe);
        assertEquals(left + 30, saved.get(0).getX);
        View keyLt = input.findViewById(R.id.iv_key_lt);
        // On getting the result, the input screen repositions its own lt key by left margin and
        // sets the stored scale.
        assertEquals(left + 30, leftMargin(keyLt));
        assertEquals(1.5f, keyLt.getScaleX(), 0.01f);

        input.findViewById(R.id.tv_update_key_menu).performClick();
        edit = TestKit.open(screen, MoveKeyActivity.class);
        lt = edit.get().findViewById(R.id.move_key_lt);
        // A second editor opens at the stored position; restore goes back to the original left
        // edge and scale 1, and recover returns to the stored place.
        assertEquals(left + 30, leftMargin(lt));
        edit.get().findViewById(R.id.restore_move_key).performClick();
        assertEquals(left, leftMargin(lt));
        assertEquals(1f, lt.getScaleX(), 0.01f);
        edit.get().findViewById(R.id.recover_move_key).performClick();
        assertEquals(left + 30, leftMargin(lt));
        edit.get().findViewById(R.id.restore_move_key).performClick();
        // Restore followed by cancel discards the change, so both the database and the screen keep
        // left + 30.
        edit.get().findViewById(R.id.cancle_move_key).performClick();
        back(edit);
        assertEquals(left + 30, TestKit.db().queryGameView("common").get(0).getX);
        assertEquals(left + 30, leftMargin(keyLt));
    }
}
