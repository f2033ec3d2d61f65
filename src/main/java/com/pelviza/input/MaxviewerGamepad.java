/*
 * Turns Android gamepad input into one Xbox 360-style state per device and sends the whole state
 * to the communicator after each handled event. Input comes from physical controllers or from
 * virtual ones driven by direct calls, and the state is a 16-bit button mask, two 8-bit triggers
 * and four 16-bit stick values. Devices live in gamepadDeviceList, keyed by device id. A physical
 * pad is registered lazily by gamepadAdded on its first key or motion event and takes a free slot
 * 0-3 from gamepadIndex; onInputDeviceRemoved gives that slot back. deviceCreat reads a device's
 * name and axes to choose a layout mode, and onKeyEvent and onMotionEvent remap keys and axes by
 * that mode. notification turns two rumble levels into vibration on the device's vibrator.
 */
package com.pelviza.input;

import android.content.Context;
import android.hardware.input.InputManager;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.InputDevice.MotionRange;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pelviza.maxviewer.MaxviewerCommunicator;
import com.pelviza.utils.SharePerferenceUtils;

/**
 * Acts as an InputManager listener only between inputDeviceMonitorStart and
 * inputDeviceMonitorStop, and only its removal callback changes state.
 */
public class MaxviewerGamepad implements InputManager.InputDeviceListener {
    private static final String TAG = "MaxviewerGamepad";
    /**
     * Controller type codes for communicator.GamepadAdd; every device added here, physical or
     * virtual, is announced as XBOX360.
     */
    public static final int XBOX360 = 0;
    public static final int DS4 = 2;
    private MaxviewerCommunicator communicator;
    /**
     * Four fixed slots, one per INDEX_MAX. A physical device takes the first slot whose used flag
     * is false and frees it on removal, so its slot index is the index reported to the
     * communicator.
     */
    private GamepadIndex[] gamepadIndex;
    private static final int INDEX_MAX = 4;
    private class GamepadIndex {
        int index;
        boolean used;
    }
    private Context context;
    /**
     * Reusable scratch vector for the deadzone checks. initialize recomputes magnitude every time,
     * so x, y and magnitude always agree. Example: (0.03, 0.05) gives magnitude sqrt(0.0034) ≈
     * 0.058, which is inside the 0.07 deadzone.
     */
    private class Vector2d {
        public float x;
        public float y;
        public double magnitude;
        public Vector2d() {
            initialize(0, 0);
        }
        public void initialize(float x, float y) {
            this.x = x;
            this.y = y;
            this.magnitude = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        }
    }
    /**
     * Per-device layout and state. Axis fields hold MotionEvent axis ids, and -1 means the axis is
     * never read. The state fields are what gets sent: triggers as 0..0xFF and sticks scaled to
     * about ±32766. deviceCreat sets at most one of the three mode flags, and those flags steer
     * the key remapping in onKeyEvent.
     */
    private class GamepadDevice {
        public int index; // 0-3
        public InputDevice input;
        public boolean virtual = false;
        // State
        public Vector2d inputVector = new Vector2d();
        /**
         * Bitmask of the *_FLAG constants. Key events set and clear single bits, and hat axes in
         * onMotionEvent rewrite the four D-pad bits.
         */
        public short wButtons = 0;
        public int hatXAxis = -1, hatYAxis = -1;
        public int leftTriggerAxis = -1;
        /**
         * Held in a byte but meant as 0..255. A full press is the bit pattern 0xFF, which reads as
         * -1 in Java's signed byte.
         */
        public byte bLeftTrigger = 0;
        public int rightTriggerAxis = -1;
        public byte bRightTrigger = 0;
        public int leftStickXAxis = -1;
        public short sThumbLX = 0;
        public int leftStickYAxis = -1;
        public short sThumbLY = 0;
        public int rightStickXAxis = -1;
        public short sThumbRX = 0;
        public int rightStickYAxis = -1;
        public short sThumbRY = 0;
        // Configuration
        public float leftStickDeadzoneRadius;
        public float rightStickDeadzoneRadius;
        public Vibrator vibrator;
        /* Flag */
        public boolean traditional_mode = false;
        public boolean bfm_mode = false;
        public boolean nintendo_switch_mode = false;
    }
    /**
     * Keyed by Android device id for physical pads and by the caller's id for virtual ones. Both
     * add paths compare its size against INDEX_MAX.
     */
    private SparseArray<GamepadDevice> gamepadDeviceList; // Device id to GamepadDevice

    /**
     * Builds the state for a physical device and picks its mode from what the device reports. The
     * name check runs first, so a Switch controller gets Switch mode even if it has
     * LTRIGGER/RTRIGGER axes. After that, real trigger axes give Xbox 360 mode, brake plus gas
     * gives BFM mode, brake plus throttle gives analog triggers with no flag, and anything else
     * gives traditional mode. The sticks always use X/Y and Z/RZ with a 0.07 deadzone.
     */
    private GamepadDevice deviceCreat(InputDevice dev) {
        GamepadDevice device = new GamepadDevice();
        device.input = dev;
        device.leftStickXAxis = MotionEvent.AXIS_X;
        device.leftStickYAxis = MotionEvent.AXIS_Y;
        device.leftStickDeadzoneRadius = 0.07f;

        device.rightStickXAxis = MotionEvent.AXIS_Z;
        device.rightStickYAxis = MotionEvent.AXIS_RZ;
        device.rightStickDeadzoneRadius = 0.07f;

        MotionRange ltrigger = getMotionRangeForJoystickAxis(dev, MotionEvent.AXIS_LTRIGGER);
        MotionRange rtrigger = getMotionRangeForJoystickAxis(dev, MotionEvent.AXIS_RTRIGGER);
        MotionRange brake = getMotionRangeForJoystickAxis(dev, MotionEvent.AXIS_BRAKE);
        MotionRange gas = getMotionRangeForJoystickAxis(dev, MotionEvent.AXIS_GAS);
        MotionRange throttle = getMotionRangeForJoystickAxis(dev, MotionEvent.AXIS_THROTTLE);

        String dev_name = dev.getName();
        if (dev_name != null && dev_name.contains("Nintendo Switch")) {
            Log.i(TAG, "Nintendo Switch mode");
            // Switch mode leaves both trigger axes at -1, so onMotionEvent never reads triggers
            // and the L2/R2 keys set them fully on or off.
            device.nintendo_switch_mode = true;
        }
        else if(ltrigger != null && rtrigger != null) {
            Log.i(TAG, "Xbox 360 mode");
            device.leftTriggerAxis = MotionEvent.AXIS_LTRIGGER;
            device.rightTriggerAxis = MotionEvent.AXIS_RTRIGGER;
        }
        else if(brake != null && gas != null) {
            Log.i(TAG, "BFM mode");
            device.bfm_mode = true;
            device.leftTriggerAxis = MotionEvent.AXIS_BRAKE; //左刹车
            device.rightTriggerAxis = MotionEvent.AXIS_GAS; //油门
        }
        else if(brake != null && throttle != null) {
            device.leftTriggerAxis = MotionEvent.AXIS_BRAKE;
            device.rightTriggerAxis = MotionEvent.AXIS_THROTTLE;
        }
        else {
            // Traditional mode still records the brake and gas axes, but onMotionEvent skips
            // trigger axes in this mode, so the triggers come only from the L1/R1 keys.
            Log.i(TAG, "traditional mode");
            device.traditional_mode = true;
            device.leftTriggerAxis = MotionEvent.AXIS_BRAKE;
            device.rightTriggerAxis = MotionEvent.AXIS_GAS;
        }

        MotionRange hatX = getMotionRangeForJoystickAxis(dev, MotionEvent.AXIS_HAT_X);
        MotionRange hatY = getMotionRangeForJoystickAxis(dev, MotionEvent.AXIS_HAT_Y);
        // The D-pad is read from hat axes only when both exist; otherwise it comes from DPAD key
        // events alone.
        if (hatX != null && hatY != null) {
            device.hatXAxis = MotionEvent.AXIS_HAT_X;
            device.hatYAxis = MotionEvent.AXIS_HAT_Y;
        }

        // Only a device that reports a real vibrator keeps one. With device.vibrator left null,
        // notification does nothing for that device.
        Vibrator vibrator = dev.getVibrator();
        if (vibrator.hasVibrator()) {
            device.vibrator = vibrator;
        }

        return device;
    }
    /**
     * Looks up and registers a physical device on first use. It returns null when the id no longer
     * resolves to a device, the device fails gamepadFilter, or four entries are already
     * registered. Otherwise the device takes the lowest free slot. Example: with slots 0 and 2
     * used, the new device gets index 1.
     */
    private GamepadDevice gamepadAdded(int deviceId) {
        InputDevice dev = InputDevice.getDevice(deviceId);
        if (gamepadFilter(dev)) {
            Log.e(TAG, "Gamepad add " + dev.toString());
            GamepadDevice gamepadDevice = deviceCreat(dev);

            // size() also counts virtual entries, so virtual pads use up the same limit of four.
            if ((gamepadDeviceList.size()) < INDEX_MAX) {
                for (GamepadIndex slot : gamepadIndex) {
                    if (!slot.used) {
                        slot.used = true;
                        gamepadDevice.index = slot.index;
                        break;
                    }
                }
                gamepadDeviceList.put(deviceId, gamepadDevice);

                if (communicator != null) {
                    // Both the slot index and the Android device id go to the communicator; later
                    // state updates are sent by device id alone.
                    communicator.GamepadAdd(gamepadDevice.index, XBOX360, deviceId);
                    return gamepadDevice;
                }
            }
            else {
                Log.e(TAG, "连接手柄个数已达到上限 ");
            }
        }
        return null;
    }

    /**
     * Reads context from the communicator, so communicator must be non-null here. All slots start
     * free and the device map starts empty.
     */
    public MaxviewerGamepad(MaxviewerCommunicator communicator) {
        this.communicator = communicator;
        this.context = communicator.context;
        gamepadIndex = new GamepadIndex[INDEX_MAX];
        for(int i=0; i<INDEX_MAX; i++) {
            gamepadIndex[i] = new GamepadIndex();
            gamepadIndex[i].index = i;
            gamepadIndex[i].used = false;
        }
        gamepadDeviceList = new SparseArray<>();
    }

    public void start() {
    }

    /**
     * A null handler makes the listener callbacks run on the calling thread's looper. Pair each
     * call with inputDeviceMonitorStop so the listener does not stay registered.
     */
    public void inputDeviceMonitorStart() {
        InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        inputManager.registerInputDeviceListener(this, null);
    }
    public void inputDeviceMonitorStop() {
        InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        inputManager.unregisterInputDeviceListener(this);
    }


    @Override
    public void onInputDeviceAdded(int deviceId) {
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        // Ids not in the map are ignored. Freeing the slot lets the next new controller reuse that
        // index: removing the pad in slot 0 while slot 1 is held makes the next pad slot 0.
        GamepadDevice gamepadDevice = gamepadDeviceList.get(deviceId);
        if (gamepadDevice != null) {
            Log.e(TAG, "Gamepad remove " + gamepadDevice.input.toString());
            gamepadDeviceList.remove(deviceId);
            Log.e(TAG,"Gamepad remove index "+ gamepadDevice.index);
            gamepadIndex[gamepadDevice.index].used = false;

            if (communicator != null) {
                communicator.GamepadRemove(deviceId);
            }
        }
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
    }

    /**
     * Accepts a device only if it reports a joystick or gamepad source, has X and Y axes under
     * either source, and lacks a full alphabetic keyboard. Any exception rejects the device,
     * including the NullPointerException from a null device when InputDevice.getDevice finds
     * nothing for the id.
     */
    private boolean gamepadFilter (InputDevice inputDevice) {
        try {
            if (((inputDevice.getSources() & InputDevice.SOURCE_JOYSTICK) == 0)
                    && ((inputDevice.getSources() & InputDevice.SOURCE_GAMEPAD) == 0)) {
                return false;
            }
            if (null == getMotionRangeForJoystickAxis(inputDevice, MotionEvent.AXIS_X) ||
                    null == getMotionRangeForJoystickAxis(inputDevice, MotionEvent.AXIS_Y)) {
                // This device has no X/Y joystick axes. Ignore it.
                return false;
            }
            // Devices with a full alphabetic keyboard are not treated as gamepads.
            return inputDevice.getKeyboardType()!= InputDevice.KEYBOARD_TYPE_ALPHABETIC;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Tries the joystick source first and falls back to the gamepad source, since a device may
     * report an axis under only one of them. Null means neither source has the axis.
     */
    private static MotionRange getMotionRangeForJoystickAxis(InputDevice dev, int axis) {
        MotionRange range = dev.getMotionRange(axis, InputDevice.SOURCE_JOYSTICK);
        if (range == null) {
            range = dev.getMotionRange(axis, InputDevice.SOURCE_GAMEPAD);
        }
        return range;
    }

    /**
     * Applies one key press or release to the device's button and trigger state, then sends the
     * full state; an unknown device is registered first. It returns false and sends nothing when
     * the device cannot be registered, the action is neither ACTION_DOWN nor ACTION_UP, or the key
     * is unmapped, so the caller can pass such events on. The DOWN and UP switches must stay
     * mirror images or a bit can stay set.
     */
    public boolean onKeyEvent(int deviceId, int KeyCode, int KeyAction) {
        GamepadDevice gamepadDevice = gamepadDeviceList.get(deviceId);
        if (gamepadDevice == null) {
            gamepadDevice = gamepadAdded(deviceId);
            if (gamepadDevice == null) {
                Log.e(TAG, "gamepad list size " + gamepadDeviceList.size() + " not find dev id " +  deviceId);
                return false;
            }
        }

        switch (KeyAction) {
            case KeyEvent.ACTION_UP: {
                switch (KeyCode) {
                    // Virtual trigger codes act as digital triggers: 0 on release and 0xFF on
                    // press.
                    case VIRTUAL_RIGHT_TRIGGER:
                        gamepadDevice.bRightTrigger = 0;
                        break;
                    case VIRTUAL_LEFT_TRIGGER:
                        gamepadDevice.bLeftTrigger = 0;
                        break;
                    // In Switch mode the back key leaves the mask unchanged, but the event still
                    // counts as handled and the state is still sent.
                    case KeyEvent.KEYCODE_BACK:
                        if (!gamepadDevice.nintendo_switch_mode) {
                            gamepadDevice.wButtons &= ~BACK_FLAG;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        gamepadDevice.wButtons &= ~UP_FLAG;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        gamepadDevice.wButtons &= ~DOWN_FLAG;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        gamepadDevice.wButtons &= ~LEFT_FLAG;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        gamepadDevice.wButtons &= ~RIGHT_FLAG;
                        break;
                    // Button A maps to Y in traditional mode and to B in Switch mode, where A and
                    // B swap places; in the other modes it stays A.
                    case KeyEvent.KEYCODE_BUTTON_A:
                        if (gamepadDevice.traditional_mode) {
                            gamepadDevice.wButtons&= ~Y_FLAG;
                        }
                        else if (gamepadDevice.nintendo_switch_mode) {
                            gamepadDevice.wButtons&= ~B_FLAG;
                        }
                        else {
                            gamepadDevice.wButtons&= ~A_FLAG;
                        }
                        break;
                    case KeyEvent.KEYCODE_BUTTON_B:
                        if (gamepadDevice.nintendo_switch_mode) {
                            gamepadDevice.wButtons&= ~A_FLAG;
                        }
                        else {
                            gamepadDevice.wButtons&= ~B_FLAG;
                        }
                        break;
                    // C maps to A and Z maps to RB in every mode.
                    case KeyEvent.KEYCODE_BUTTON_C:
                        gamepadDevice.wButtons&= ~A_FLAG;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_X:
                        gamepadDevice.wButtons&= ~X_FLAG;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_Y:
                        if (gamepadDevice.traditional_mode) {
                            gamepadDevice.wButtons&= ~LB_FLAG;
                        }
                        else {
                            gamepadDevice.wButtons&= ~Y_FLAG;
                        }
                        break;
                    case KeyEvent.KEYCODE_BUTTON_Z:
                        gamepadDevice.wButtons&= ~RB_FLAG;
                        break;
                    // In traditional mode the shoulder keys act as full digital triggers, and
                    // L2/R2 below become BACK and PLAY. In Switch mode L2/R2 are the digital
                    // triggers. In the other modes L2/R2 change nothing here because trigger axes
                    // drive the triggers.
                    case KeyEvent.KEYCODE_BUTTON_L1:
                        if (gamepadDevice.traditional_mode) {
                            gamepadDevice.bLeftTrigger = 0;
                        }
                        else {
                            gamepadDevice.wButtons &= ~LB_FLAG;
                        }
                        break;
                    case KeyEvent.KEYCODE_BUTTON_R1:
                        if (gamepadDevice.traditional_mode) {
                            gamepadDevice.bRightTrigger = 0;
                        }
                        else {
                            gamepadDevice.wButtons &= ~RB_FLAG;
                        }
                        break;
                    case KeyEvent.KEYCODE_BUTTON_L2:
                        if (gamepadDevice.traditional_mode) {
                            gamepadDevice.wButtons &= ~BACK_FLAG;
                        }
                        else if (gamepadDevice.nintendo_switch_mode) {
                            gamepadDevice.bLeftTrigger = 0;
                        }
                        break;
                    case KeyEvent.KEYCODE_BUTTON_R2:
                        if (gamepadDevice.traditional_mode) {
                            gamepadDevice.wButtons &= ~PLAY_FLAG;
                        }
                        else if (gamepadDevice.nintendo_switch_mode) {
                            gamepadDevice.bRightTrigger = 0;
                        }
                        break;
                    case KeyEvent.KEYCODE_BUTTON_THUMBL:
                        gamepadDevice.wButtons&= ~LS_CLK_FLAG;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_THUMBR:
                        gamepadDevice.wButtons&= ~RS_CLK_FLAG;
                        break;
                    // Traditional mode moves START and SELECT onto the right and left stick click
                    // bits.
                    case KeyEvent.KEYCODE_BUTTON_START:
                        if (gamepadDevice.traditional_mode) {
                            gamepadDevice.wButtons &= ~RS_CLK_FLAG;
                        }
                        else {
                            gamepadDevice.wButtons &= ~PLAY_FLAG;
                        }
                        break;
                    case KeyEvent.KEYCODE_BUTTON_SELECT:
                        if (gamepadDevice.traditional_mode) {
                            gamepadDevice.wButtons &= ~LS_CLK_FLAG;
                        }
                        else {
                            gamepadDevice.wButtons &= ~BACK_FLAG;
                        }
                        break;
                    default:
                        return false;
                }

                break;
            }
            case KeyEvent.ACTION_DOWN: {
                switch (KeyCode) {
                    case VIRTUAL_RIGHT_TRIGGER:
                        // The cast turns 0xFF into the full-press bit pattern, which is -1 as a
                        // signed byte.
                        gamepadDevice.bRightTrigger = (byte) 0xFF;
                        break;
                    case VIRTUAL_LEFT_TRIGGER:
                        gamepadDevice.bLeftTrigger = (byte) 0xFF;
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        if(!gamepadDevice.nintendo_switch_mode) {
                            gamepadDevice.wButtons |= BACK_FLAG;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        gamepadDevice.wButtons |= UP_FLAG;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        gamepadDevice.wButtons |= DOWN_FLAG;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        gamepadDevice.wButtons |= LEFT_FLAG;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        gamepadDevice.wButtons |= RIGHT_FLAG;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_A:
                        if (gamepadDevice.traditional_mode) {
                            gamepadDevice.wButtons|= Y_FLAG;
                        }
                        else if (gamepadDevice.nintendo_switch_mode) {
                            gamepadDevice.wButtons|= B_FLAG;
                        }
                        else {
                            gamepadDevice.wButtons|= A_FLAG;
                        }
                        break;
                    case KeyEvent.KEYCODE_BUTTON_B:
                        if (gamepadDevice.nintendo_switch_mode) {
                            gamepadDevice.wButtons|= A_FLAG;
                        }
                        else {
                            gamepadDevice.wButtons|= B_FLAG;
                        }
                        break;
                    case KeyEvent.KEYCODE_BUTTON_C:
                        gamepadDevice.wButtons|= A_FLAG;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_X:
                        gamepadDevice.wButtons|= X_FLAG;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_Y:
                        if (gamepadDevice.traditional_mode) {
                            gamepadDevice.wButtons|= LB_FLAG;
                        }
                        else {
                            gamepadDevice.wButtons|= Y_FLAG;
                        }
                        break;
                    case KeyEvent.KEYCODE_BUTTON_Z:
                        gamepadDevice.wButtons|= RB_FLAG;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_L1:
                        if (gamepadDevice.traditional_mode) {
                            gamepadDevice.bLeftTrigger = (byte) 0xFF;
                        }
                        else {
                            gamepadDevice.wButtons |= LB_FLAG;
                        }
                        break;
                    case KeyEvent.KEYCODE_BUTTON_R1:
                        if (gamepadDevice.traditional_mode) {
                            gamepadDevice.bRightTrigger = (byte) 0xFF;
                        }
                        else {
                            gamepadDevice.wButtons |= RB_FLAG;
                        }
                        break;
                    case KeyEvent.KEYCODE_BUTTON_L2:
                        if (gamepadDevice.traditional_mode) {
                            gamepadDevice.wButtons |= BACK_FLAG;
                        }
                        else if (gamepadDevice.nintendo_switch_mode) {
                            gamepadDevice.bLeftTrigger = (byte) 0xFF;
                        }
                        break;
                    case KeyEvent.KEYCODE_BUTTON_R2:
                        if (gamepadDevice.traditional_mode) {
                            gamepadDevice.wButtons |= PLAY_FLAG;
                        }
                        else if (gamepadDevice.nintendo_switch_mode) {
                            gamepadDevice.bRightTrigger = (byte) 0xFF;
                        }
                        break;
                    case KeyEvent.KEYCODE_BUTTON_THUMBL:
                        gamepadDevice.wButtons|= LS_CLK_FLAG;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_THUMBR:
                        gamepadDevice.wButtons|= RS_CLK_FLAG;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_START:
                        if (gamepadDevice.traditional_mode) {
                            gamepadDevice.wButtons |= RS_CLK_FLAG;
                        }
                        else {
                            gamepadDevice.wButtons |= PLAY_FLAG;
                        }
                        break;
                    case KeyEvent.KEYCODE_BUTTON_SELECT:
                        if (gamepadDevice.traditional_mode) {
                            gamepadDevice.wButtons |= LS_CLK_FLAG;
                        }
                        else {
                            gamepadDevice.wButtons |= BACK_FLAG;
                        }
                        break;
                    default:
                        return false;
                }
                break;
            }
            default:
                return false;
        }

        // The whole state is sent, not just the changed field, so every key update also carries
        // the current stick and trigger values.
        if (communicator != null) {
            communicator.GamepadXbox360(deviceId, gamepadDevice.wButtons,
                    gamepadDevice.bLeftTrigger,
                    gamepadDevice.bRightTrigger,
                    gamepadDevice.sThumbLX,
                    gamepadDevice.sThumbLY,
                    gamepadDevice.sThumbRX,
                    gamepadDevice.sThumbRY);
        }

        return true;
    }

    /**
     * Reads sticks, triggers and hat from a joystick motion event into the device state and sends
     * it. When the device is unknown, this event registers it but returns false without being
     * applied, so only later events reach the communicator.
     */
    public boolean onMotionEvent(MotionEvent event) {
        int deviceId = event.getDeviceId();
        GamepadDevice gamepadDevice = gamepadDeviceList.get(deviceId);
        if (gamepadDevice == null) {
            if (gamepadAdded(deviceId) == null) {
                Log.e(TAG, "gamepad list size " + gamepadDeviceList.size() + " not find dev id "+  deviceId);
            }
            return false;
        }

        float leftStickX = event.getAxisValue(gamepadDevice.leftStickXAxis);
        float leftStickY = event.getAxisValue(gamepadDevice.leftStickYAxis);
        // The deadzone is radial: both axes are zeroed together when the stick's distance from
        // centre is at most 0.07. Beyond that the raw values pass through unchanged, without
        // rescaling.
        gamepadDevice.inputVector.initialize(leftStickX, leftStickY);
        if (gamepadDevice.inputVector.magnitude <= gamepadDevice.leftStickDeadzoneRadius) {
            // Deadzoning
            gamepadDevice.inputVector.initialize(0, 0);
        }
        // Axes run -1..1 and are scaled by 32766, then truncated to short. Y is negated so
        // Android's up, which is negative, becomes positive. Example: x = 0.5 gives 16383 and y =
        // -1.0 gives 32766.
        gamepadDevice.sThumbLX = (short)(gamepadDevice.inputVector.x * 32766);
        gamepadDevice.sThumbLY = (short)(-gamepadDevice.inputVector.y * 32766);

        float rightStickX = event.getAxisValue(gamepadDevice.rightStickXAxis);
        float rightStickY = event.getAxisValue(gamepadDevice.rightStickYAxis);
        gamepadDevice.inputVector.initialize(rightStickX, rightStickY);
        if (gamepadDevice.inputVector.magnitude <= gamepadDevice.rightStickDeadzoneRadius) {
            // Deadzoning
            gamepadDevice.inputVector.initialize(0, 0);
        }
        gamepadDevice.sThumbRX = (short)(gamepadDevice.inputVector.x * 32766);
        gamepadDevice.sThumbRY = (short)(-gamepadDevice.inputVector.y * 32766);

        // Trigger axes are read only when both are set and not in traditional mode, so Switch and
        // traditional devices keep the trigger values set by their keys.
        if (gamepadDevice.leftTriggerAxis != -1 && gamepadDevice.rightTriggerAxis != -1
                && !gamepadDevice.traditional_mode) {
            // Trigger axes run 0..1 and are scaled by 255. Example: 0.5 gives 127.5, truncated to
            // 127; 1.0 gives 255, stored as 0xFF.
            float leftTriggerValue = event.getAxisValue(gamepadDevice.leftTriggerAxis);
            float rightTriggerValue = event.getAxisValue(gamepadDevice.rightTriggerAxis);

            gamepadDevice.bLeftTrigger = (byte) (leftTriggerValue * 0xFF);
            gamepadDevice.bRightTrigger = (byte) (rightTriggerValue * 0xFF);
        }

        if(gamepadDevice.hatXAxis != -1 && gamepadDevice.hatYAxis != -1) {
            float hatX = event.getAxisValue(gamepadDevice.hatXAxis);
            float hatY = event.getAxisValue(gamepadDevice.hatYAxis);

            // Each hat event rewrites all four D-pad bits: a bit is cleared, then set again only
            // when the hat is past ±0.5. So -1 gives LEFT, 0 releases both, and a negative Y gives
            // UP. This overrides D-pad bits that key events set on the same device.
            gamepadDevice.wButtons &= ~(LEFT_FLAG | RIGHT_FLAG);
            if (hatX < -0.5) {
                gamepadDevice.wButtons |= LEFT_FLAG;
            }
            else if (hatX > 0.5) {
                gamepadDevice.wButtons |= RIGHT_FLAG;
            }
            gamepadDevice.wButtons &= ~(UP_FLAG | DOWN_FLAG);
            if (hatY < -0.5) {
                gamepadDevice.wButtons |= UP_FLAG;
            }
            else if (hatY > 0.5) {
                gamepadDevice.wButtons |= DOWN_FLAG;
            }
        }

        if (communicator != null) {
            communicator.GamepadXbox360(deviceId, gamepadDevice.wButtons,
                    gamepadDevice.bLeftTrigger,
                    gamepadDevice.bRightTrigger,
                    gamepadDevice.sThumbLX,
                    gamepadDevice.sThumbLY,
                    gamepadDevice.sThumbRX,
                    gamepadDevice.sThumbRY);
        }

        return true;
    }

    /**
     * Removes a virtual device by id. notification(id, 0, 0) computes amplitude 0, which cancels
     * the vibrator before the entry is gone; after removal notification would find nothing. No
     * gamepadIndex slot is touched, because virtual pads never take one.
     */
    public void virtualDeviceRemove(int id) {
        Log.i(TAG, "Gamepad remove id " + id);
        // Stop vibration while the device is still registered
        notification(id, 0, 0);
        gamepadDeviceList.remove(id);
        Log.i(TAG, "Gamepad remove id " + id + "size = "+gamepadDeviceList.size());
        if (communicator != null) {
            communicator.GamepadRemove(id);
        }

    }

    /**
     * Sets the left stick from values passed in directly rather than from a MotionEvent, with the
     * same radial deadzone and scaling as onMotionEvent. Ids not in the map are ignored. Values
     * within -1..1 keep the result in short range, and communicator is called without a null
     * check, so it must be set.
     */
    public void onLeftThumb(int id, float x, float y) {
        GamepadDevice gamepadDevice = gamepadDeviceList.get(id);

        if (gamepadDevice == null) {
            return;
        }

        gamepadDevice.inputVector.initialize(x, y);
        if (gamepadDevice.inputVector.magnitude <= gamepadDevice.leftStickDeadzoneRadius) {
            // Deadzoning
            gamepadDevice.inputVector.initialize(0, 0);
        }
        gamepadDevice.sThumbLX = (short)(gamepadDevice.inputVector.x * 32766);
        gamepadDevice.sThumbLY = (short)(-gamepadDevice.inputVector.y * 32766);

        communicator.GamepadXbox360(id, gamepadDevice.wButtons,
                gamepadDevice.bLeftTrigger,
                gamepadDevice.bRightTrigger,
                gamepadDevice.sThumbLX,
                gamepadDevice.sThumbLY,
                gamepadDevice.sThumbRX,
                gamepadDevice.sThumbRY);
    }
    /**
     * Sets the left stick click bit and sends the state. onLeftThumbUp clears the bit, so calls
     * must pair or the bit stays set.
     */
    public void onLeftThumbPress(int id) {
        GamepadDevice gamepadDevice = gamepadDeviceList.get(id);

        if (gamepadDevice == null) {
            return;
        }

        gamepadDevice.wButtons |= LS_CLK_FLAG;

        communicator.GamepadXbox360(id, gamepadDevice.wButtons,
                gamepadDevice.bLeftTrigger,
                gamepadDevice.bRightTrigger,
                gamepadDevice.sThumbLX,
                gamepadDevice.sThumbLY,
                gamepadDevice.sThumbRX,
                gamepadDevice.sThumbRY);

    }
    /**
     * Clears the bit set by onLeftThumbPress; with no earlier press, the mask is unchanged but the
     * state is still sent.
     */
    public void onLeftThumbUp(int id) {
        GamepadDevice gamepadDevice = gamepadDeviceList.get(id);

        if (gamepadDevice == null) {
            return;
        }

        gamepadDevice.wButtons &= ~LS_CLK_FLAG;

        communicator.GamepadXbox360(id, gamepadDevice.wButtons,
                gamepadDevice.bLeftTrigger,
                gamepadDevice.bRightTrigger,
                gamepadDevice.sThumbLX,
                gamepadDevice.sThumbLY,
                gamepadDevice.sThumbRX,
                gamepadDevice.sThumbRY);

    }

    /**
     * Right-stick counterpart of onLeftThumb, using the right deadzone radius and writing
     * sThumbRX/sThumbRY.
     */
    public void onRightThumb(int id, float x, float y) {
        GamepadDevice gamepadDevice = gamepadDeviceList.get(id);

        if (gamepadDevice == null) {
            return;
        }

        gamepadDevice.inputVector.initialize(x, y);
        if (gamepadDevice.inputVector.magnitude <= gamepadDevice.rightStickDeadzoneRadius) {
            // Deadzoning
            gamepadDevice.inputVector.initialize(0, 0);
        }
        gamepadDevice.sThumbRX = (short)(gamepadDevice.inputVector.x * 32766);
        gamepadDevice.sThumbRY = (short)(-gamepadDevice.inputVector.y * 32766);

        communicator.GamepadXbox360(id, gamepadDevice.wButtons,
                gamepadDevice.bLeftTrigger,
                gamepadDevice.bRightTrigger,
                gamepadDevice.sThumbLX,
                gamepadDevice.sThumbLY,
                gamepadDevice.sThumbRX,
                gamepadDevice.sThumbRY);
    }
    /**
     * Sets the right stick click bit and sends the state; onRightThumbUp clears it again.
     */
    public void onRightThumbPress(int id) {
        GamepadDevice gamepadDevice = gamepadDeviceList.get(id);

        if (gamepadDevice == null) {
            return;
        }

        gamepadDevice.wButtons |= RS_CLK_FLAG;

        communicator.GamepadXbox360(id, gamepadDevice.wButtons,
                gamepadDevice.bLeftTrigger,
                gamepadDevice.bRightTrigger,
                gamepadDevice.sThumbLX,
                gamepadDevice.sThumbLY,
                gamepadDevice.sThumbRX,
                gamepadDevice.sThumbRY);
    }
    public void onRightThumbUp(int id) {
        GamepadDevice gamepadDevice = gamepadDeviceList.get(id);

        if (gamepadDevice == null) {
            return;
        }

        gamepadDevice.wButtons &= ~RS_CLK_FLAG;

        communicator.GamepadXbox360(id, gamepadDevice.wButtons,
                gamepadDevice.bLeftTrigger,
                gamepadDevice.bRightTrigger,
                gamepadDevice.sThumbLX,
                gamepadDevice.sThumbLY,
                gamepadDevice.sThumbRX,
                gamepadDevice.sThumbRY);
    }

    /**
     * Turns two rumble levels into one vibration strength: 0.8 of controllerledstate plus 0.33 of
     * data, truncated and capped at 255. Example: 255 and 0 give 204; 255 and 255 give 288, capped
     * to 255; 0 and 0 cancel. Nothing happens when the id is unknown, the device has no vibrator,
     * or the stored vibrate setting is off.
     */
    public void notification(int id, int controllerledstate, int data) {
        GamepadDevice gamepadDevice = gamepadDeviceList.get(id);

        if (gamepadDevice == null) {
            Log.e(TAG, "notification gamepad is null");
            return;
        }

        Vibrator vibrator = gamepadDevice.vibrator;
        boolean VibrateTag = SharePerferenceUtils.getInstance().getVibrateTag();
        if (vibrator != null && VibrateTag) {
            double amplitudeHigh = 0.8;
            double amplitudeLow = 0.33;
            int amplitude = Math.min(255, (int)(amplitudeHigh * controllerledstate + amplitudeLow * data));
            if (amplitude == 0) {
                vibrator.cancel();
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && vibrator.hasAmplitudeControl()) {
                // With amplitude control the motor runs at that strength as a 60000 ms one-shot; a
                // later call that computes amplitude 0 cancels it.
                vibrator.vibrate(VibrationEffect.createOneShot(60000, amplitude),
                        new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_GAME)
                                .build());
            }
            else {
                // Set the pulse and pause timing to allow 20 ms for the motor
                // to achieve the requested amplitude
                final int PWM_PULSE_PLUS_PAUSE = 20;
                // Without amplitude control the strength becomes a duty cycle within each 20 ms
                // period. Example: amplitude 204 gives onTime (204/255)*20 = 16 ms and offTime 4
                // ms, so the pattern is {0, 16, 4}.
                long onTime = (long)((amplitude / 255.0) * PWM_PULSE_PLUS_PAUSE);
                long offTime = PWM_PULSE_PLUS_PAUSE - onTime;
                long pattern[] = {0, onTime, offTime};
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .build();
                // Repeat index 0 loops the whole pattern from its start until cancel is called.
                vibrator.vibrate(pattern,0,audioAttributes);
            }
        }
    }

    /**
     * Registers a virtual pad under the caller's id when fewer than four entries exist. The id
     * serves as both index and device id for GamepadAdd, and no gamepadIndex slot is taken. When
     * there is room, a duplicate id replaces the earlier entry in the map.
     */
    public void virtualDeviceAdded(int virtualId) {
        GamepadDevice gamepadDevice = virtualDeviceCreat();
        if ((gamepadDeviceList.size()) < INDEX_MAX) {
            gamepadDeviceList.put(virtualId, gamepadDevice);
            Log.i(TAG, "Gamepad add id " + virtualId + " 设备数 " + gamepadDeviceList.size());
            if (communicator != null) {
                communicator.GamepadAdd(virtualId, XBOX360, virtualId);
            }
        }
        else {
            Log.e(TAG, "连接手柄个数已达到上限了 ");
        }
    }

    /**
     * Pseudo key codes for onKeyEvent. They are negative so they cannot equal any Android KEYCODE
     * value.
     */
    public final static int VIRTUAL_LEFT_TRIGGER = -1;
    public final static int VIRTUAL_RIGHT_TRIGGER = -2;
    /**
     * Builds a virtual pad with the Xbox 360 axis layout and no mode flag, so its keys map as in
     * Xbox 360 mode. It vibrates through the system vibrator from context.
     */
    private GamepadDevice virtualDeviceCreat() {
        Log.i(TAG, "virtualDeviceCreat   初始化虚拟手柄");
        GamepadDevice gamepadDevice = new GamepadDevice();
        gamepadDevice.virtual = true;
        gamepadDevice.leftStickXAxis = MotionEvent.AXIS_X;
        gamepadDevice.leftStickYAxis = MotionEvent.AXIS_Y;
        gamepadDevice.leftStickDeadzoneRadius = 0.07f;

        gamepadDevice.rightStickXAxis = MotionEvent.AXIS_Z;
        gamepadDevice.rightStickYAxis = MotionEvent.AXIS_RZ;
        gamepadDevice.rightStickDeadzoneRadius = 0.07f;

        gamepadDevice.leftTriggerAxis = MotionEvent.AXIS_LTRIGGER;
        gamepadDevice.rightTriggerAxis = MotionEvent.AXIS_RTRIGGER;

        gamepadDevice.hatXAxis = MotionEvent.AXIS_HAT_X;
        gamepadDevice.hatYAxis = MotionEvent.AXIS_HAT_Y;

        gamepadDevice.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        return gamepadDevice;
    }

    /**
     * One bit per button in the 16-bit wButtons mask. onKeyEvent, onMotionEvent and the thumb
     * press methods set and clear these bits one at a time.
     */
    public final static short UP_FLAG = 0x0001;
    public final static short DOWN_FLAG = 0x0002;
    public final static short LEFT_FLAG = 0x0004;
    public final static short RIGHT_FLAG = 0x0008;
    public final static short PLAY_FLAG = 0x0010;
    public final static short BACK_FLAG = 0x0020;
    public final static short LS_CLK_FLAG = 0x0040;
    public final static short RS_CLK_FLAG = 0x0080;
    public final static short LB_FLAG = 0x0100;
    public final static short RB_FLAG = 0x0200;
    public final static short A_FLAG = 0x1000;
    public final static short B_FLAG = 0x2000;
    public final static short X_FLAG = 0x4000;
    /**
     * 0x8000 exceeds Short.MAX_VALUE, so the cast keeps the top bit and the constant is negative
     * as a short. Masking with ~Y_FLAG still clears just that one bit.
     */
    public final static short Y_FLAG = (short) 0x8000;

}
