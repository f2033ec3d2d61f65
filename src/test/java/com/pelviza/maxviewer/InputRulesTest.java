/*
 * Feeds synthetic Android mouse, key and gamepad events to MaxviewerPointer, MaxviewerKeyboard and
 * MaxviewerGamepad, which share one desktop-type communicator from setUp. It then compares the
 * lines TestKit.engine reads from the engine log with expected strings. Each expected list holds
 * only what was sent since the previous TestKit.engine call, so each read is expected to return
 * just the newer lines.
 */
package com.pelviza.maxviewer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.pelviza.TestKit;
import com.pelviza.activity.RemoteCanvasActivity;
import com.pelviza.input.MaxviewerGamepad;
import com.pelviza.input.MaxviewerKeyboard;
import com.pelviza.input.MaxviewerPointer;
import com.pelviza.utils.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.InputDeviceBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules input rests on, read back from the engine stand-in's input log: pointer button masks, the key scan-code
 * table and the gamepad report packing.
 */
@RunWith(RobolectricTestRunner.class)
public class InputRulesTest {
    private File log;
    private MaxviewerCommunicator communicator;

    @Before
    public void setUp() throws Exception {
        log = TestKit.engineLog();
        communicator = new MaxviewerCommunicator(MyApplication.getInstance(), new Handler(Looper.getMainLooper()),
                MaxviewerCommunicator.CONNECT_TYPE_DESKTOP);
        communicator.remoteWidth = 1920;
        communicator.remoteHeight = 1080;
    }

    /**
     * Builds a one-pointer mouse-tool event from the mouse source at (100, 50), carrying the given
     * Android button state and AXIS_VSCROLL value.
     */
    private static MotionEvent mouse(int action, int buttons, float vscroll) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        properties[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = 100;
        coords[0].y = 50;
        coords[0].setAxisValue(MotionEvent.AXIS_VSCROLL, vscroll);
        return MotionEvent.obtain(0, 0, action, 1, properties, coords, 0, buttons, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0);
    }

    @Test
    public void mouseButtonsAndGesturesMapToTheEnginesButtonMask() throws Exception {
        RemoteCanvasActivity.leftPx = 0;
        MaxviewerPointer pointer = new MaxviewerPointer(communicator);
        View view = new View(MyApplication.getInstance());
        pointer.onLocalMouseAbsoluteEvent(mouse(MotionEvent.ACTION_HOVER_MOVE, MotionEvent.BUTTON_PRIMARY | MotionEvent.BUTTON_TERTIARY, 0), view);
        pointer.onLocalMouseAbsoluteEvent(mouse(MotionEvent.ACTION_HOVER_MOVE, MotionEvent.BUTTON_BACK, 0), view);
        pointer.onLocalMouseAbsoluteEvent(mouse(MotionEvent.ACTION_HOVER_MOVE, MotionEvent.BUTTON_FORWARD, 0), view);
        pointer.onLocalMouseAbsoluteEvent(mouse(MotionEvent.ACTION_SCROLL, 0, 1), view);
        pointer.onLocalMouseAbsoluteEvent(mouse(MotionEvent.ACTION_SCROLL, 0, -1), view);
        // Android primary (1) plus tertiary (4) gives 6, so the engine puts left at 2 and middle
        // at 4. Back gives 8, forward gives 64, and a vertical scroll of 1 or -1 gives 16 or 32
        // with no button held. The position 100, 50 comes through unchanged.
        assertEquals(asList("MouseAbsoluteEvent 100 50 6", "MouseAbsoluteEvent 100 50 8", "MouseAbsoluteEvent 100 50 64",
                "MouseAbsoluteEvent 100 50 16", "MouseAbsoluteEvent 100 50 32"), TestKit.engine(log));

        // Gesture buttons add up until a release or a plain move; the wheel bit goes out with its own event only
        pointer.leftButtonDown(10, 20);
        // Left down sent 2; right adds 8 to it, giving 10.
        pointer.rightButtonDown(10, 20);
        pointer.moveMouse(30, 40);
        pointer.scrollUp(30, 40);
        pointer.moveMouseButtonUp(30, 40);
        pointer.releaseButton();
        // moveMouseButtonUp and releaseButton each send 0 at 30, 40.
        assertEquals(asList("MouseAbsoluteEvent 10 20 2", "MouseAbsoluteEvent 10 20 10", "MouseAbsoluteEvent 30 40 0",
                "MouseAbsoluteEvent 30 40 16", "MouseAbsoluteEvent 30 40 0", "MouseAbsoluteEvent 30 40 0"), TestKit.engine(log));

        // A shown canvas smaller than the remote desktop scales the position; a hidden cursor sends only the buttons
        communicator.adjustGeometry = true;
        communicator.adjustScaleX = 1.5f;
        communicator.adjustScaleY = 2f;
        // With scales 1.5 and 2, the point 100, 100 becomes 150, 200, sent with the middle bit 4.
        pointer.middleButtonDown(100, 100);
        pointer.setCursorHideflag(1);
        // With the cursor hidden, the move goes out as a relative event of 1, 1 carrying the
        // secondary button as 8, and the handler returns false.
        assertFalse(pointer.onLocalMouseAbsoluteEvent(mouse(MotionEvent.ACTION_HOVER_MOVE, MotionEvent.BUTTON_SECONDARY, 0), view));
        assertEquals(asList("MouseAbsoluteEvent 150 200 4", "MouseRelativeEvent 1 1 8"), TestKit.engine(log));
    }

    private static KeyEvent key(int action, int code, int meta) {
        return new KeyEvent(0, 0, action, code, 0, meta);
    }

    @Test
    public void androidKeysMapToScanCodes() throws Exception {
        MaxviewerKeyboard keyboard = new MaxviewerKeyboard(communicator);
        // Pairs of Android key code and expected scan code; KEYCODE_UNKNOWN must still send, with
        // scan code 0.
        int[][] table = {{KeyEvent.KEYCODE_A, 30}, {KeyEvent.KEYCODE_Z, 44}, {KeyEvent.KEYCODE_1, 2}, {KeyEvent.KEYCODE_0, 11},
                {KeyEvent.KEYCODE_ENTER, 28}, {KeyEvent.KEYCODE_ESCAPE, 1}, {KeyEvent.KEYCODE_BACK, 362}, {KeyEvent.KEYCODE_F1, 59},
                {KeyEvent.KEYCODE_SHIFT_LEFT, 42}, {KeyEvent.KEYCODE_UNKNOWN, 0}};
        List<String> expected = new ArrayList<>();
        for (int[] row : table) {
            keyboard.processLocalKeyEvent(row[0], key(KeyEvent.ACTION_DOWN, row[0], 0));
            // The leading 1 marks a press (a release sends 0, as the A release below shows). The
            // last three fields are 0 here because no meta state is set.
            expected.add("KeyEvent 1 " + row[1] + " 0 0 0");
        }
        assertEquals(expected, TestKit.engine(log));

        // The lock states travel with the key; codes past the table and other actions send nothing
        keyboard.processLocalKeyEvent(KeyEvent.KEYCODE_A, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, KeyEvent.META_CAPS_LOCK_ON));
        assertFalse(keyboard.processLocalKeyEvent(300, key(KeyEvent.ACTION_DOWN, 300, 0)));
        assertFalse(keyboard.processLocalKeyEvent(KeyEvent.KEYCODE_A, key(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 0)));
        keyboard.sendCopy();
        // Caps lock on sets the first of the three trailing fields to 1 on the A release. sendCopy
        // then presses Ctrl (29) and C (46) and releases Ctrl before C.
        assertEquals(asList("KeyEvent 0 30 1 0 0", "KeyEvent 1 29 0 0 0", "KeyEvent 1 46 0 0 0", "KeyEvent 0 29 0 0 0",
                "KeyEvent 0 46 0 0 0"), TestKit.engine(log));
    }

    /**
     * Builds a joystick-source move event for the given device id; axes not listed stay 0.
     */
    private static MotionEvent stick(int device, int[] axes, float[] values) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        for (int i = 0; i < axes.length; i++) {
            coords[0].setAxisValue(axes[i], values[i]);
        }
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1, 1, device, 0,
                InputDevice.SOURCE_JOYSTICK, 0);
    }

    @Test
    public void gamepadReportsPackButtonsTriggersAndSticks() throws Exception {
        MaxviewerGamepad gamepad = new MaxviewerGamepad(communicator);
        gamepad.virtualDeviceAdded(255);
        // Y alone gives 0x8000, read as the signed -32768. Adding A (0x1000) gives -28672, and
        // releasing Y leaves 4096.
        gamepad.onKeyEvent(255, KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.ACTION_DOWN);
        gamepad.onKeyEvent(255, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN);
        // The virtual left trigger goes to the second field as -1, the signed form of 0xFF.
        gamepad.onKeyEvent(255, MaxviewerGamepad.VIRTUAL_LEFT_TRIGGER, KeyEvent.ACTION_DOWN);
        gamepad.onKeyEvent(255, KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.ACTION_UP);
        // Both values sit inside the dead zone, so the report repeats with the stick at 0 0.
        gamepad.onLeftThumb(255, 0.05f, 0.04f);
        // x 0.5 becomes 16383 (0.5 × 32766), and y -1 becomes 32766 because up is positive.
        gamepad.onLeftThumb(255, 0.5f, -1f);
        // The event carries no AXIS_LTRIGGER, X or Y, so the left trigger and left stick drop to
        // 0. Right trigger 0.5 becomes 127, AXIS_Z 1 puts 32766 in the sixth field, and hat x -1
        // with y 1 adds 6 to A's 4096.
        gamepad.onMotionEvent(stick(255, new int[] {MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y, MotionEvent.AXIS_RTRIGGER,
                MotionEvent.AXIS_Z}, new float[] {-1, 1, 0.5f, 1}));
        // Y is the sign bit; a held trigger is 0xFF; sticks scale by 32766 with Y upwards, inside a 0.07 dead zone;
        // the hat sets the D-pad bits
        assertEquals(asList("GamepadAdd 255 0 255", "GamepadXbox360 255 -32768 0 0 0 0 0 0",
                "GamepadXbox360 255 -28672 0 0 0 0 0 0", "GamepadXbox360 255 -28672 -1 0 0 0 0 0",
                "GamepadXbox360 255 4096 -1 0 0 0 0 0", "GamepadXbox360 255 4096 -1 0 0 0 0 0",
                "GamepadXbox360 255 4096 -1 0 16383 32766 0 0", "GamepadXbox360 255 4102 0 127 0 0 32766 0"), TestKit.engine(log));

        // A Switch pad has A and B the other way round
        InputManager input = (InputManager) MyApplication.getInstance().getSystemService(Context.INPUT_SERVICE);
        shadowOf(input).addInputDevice(InputDeviceBuilder.newBuilder().setId(7).setName("Nintendo Switch Pro Controller")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
                .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0).build());
        gamepad.onKeyEvent(7, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN);
        gamepad.onKeyEvent(7, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.ACTION_DOWN);
        // A key from device 7, which was never added, first logs GamepadAdd 0 0 7. A then gives
        // 8192 and B adds 4096 for 12288, the reverse of pad 255, where A was 4096.
        assertEquals(asList("GamepadAdd 0 0 7", "GamepadXbox360 7 8192 0 0 0 0 0 0", "GamepadXbox360 7 12288 0 0 0 0 0 0"),
                TestKit.engine(log));
    }
}
