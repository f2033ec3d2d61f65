/*
 * Drives an on-screen keyboard view from raw multi-touch events and forwards each key press and
 * release, with the caps, num and scroll lock flags, to a MaxviewerCommunicator. keyOnTouch is the
 * entry point. It hit-tests every pointer against the keys, calls keyDown for keys that newly come
 * under a finger, and calls keyUp for keys a finger has lifted from or slid off. It finds those
 * keys by diffing pressedKeys against lastPressedKeys between events. keyDown also plays a click
 * and vibrates. The shift key toggles isShiftOn on press and relabels letterKeyboard through
 * changeKey on release, while the caps-lock key swaps the view between the lower and shift
 * layouts.
 */
package com.pelviza.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.pelviza.maxviewer.MaxviewerCommunicator;
import com.pelviza.vegarena.R;

import java.util.LinkedList;
import java.util.List;

public class KeyboardTEMPHelper {

    private String TAG = "KeyboardTEMPHelper";

    private int CapsLockMeta = 0;
    private boolean capsLock = false;
    private boolean shiftDown = false;
    private boolean shiftUp = false;
    private boolean isCtrl = false;
    private boolean ctrlDown = false;
    private boolean ctrlUp = false;
    private boolean isAlt = false;
    private boolean altDown = false;
    private boolean altUp = false;
    private boolean capsDown = false;
    private boolean capsUp = false;
    private boolean winDown = false;
    private boolean winUp = false;
    private boolean rShiftDown = false;
    private boolean rShiftUp = false;
    private boolean rCtrlDown = false;
    private boolean rCtrlUp = false;
    private boolean rAltDown = false;
    private boolean rAltUp = false;

    private Context context;
    public int inputType;
    private MaxviewerCommunicator communicator;
    private List<Keyboard.Key> keys;
    /**
     * Array copy of letterKeyboard's keys, taken once in the constructor; keyOnTouch resolves the
     * indices returned by getNearestKeys against this array.
     */
    private Keyboard.Key[] arrayKeys;
    /**
     * Keys found under some pointer during the event being processed; filled in keyOnTouch and
     * emptied at the end of each non-up event.
     */
    private LinkedList<Keyboard.Key> pressedKeys;
    /**
     * Keys that were under a pointer at the end of the previous non-up event; a key listed here
     * but absent from pressedKeys gets a key-up.
     */
    private LinkedList<Keyboard.Key> lastPressedKeys;
    private Keyboard letterKeyboard;
    private Keyboard shiftKeyboard;
    private Keyboard mPunctuateKeyboard;
    private KeyboardCallBack callBack;
    private Keyboard.Key repeatKey;
    private Handler mainHandler;
    private VKeyboardView keyboardView;

    /**
     * 大写锁定状态
     */
    private boolean isCapsLockOn = false;
    /**
     * 数字锁定状态
     */
    private boolean isNumLockOn = false;
    /**
     * 预留
     */
    private boolean isScrollLockOn = false;
    /**
     * shift 键状态
     * false --> a
     * true  --> A
     */
    private boolean isShiftOn = false;


    /**
     * Plays the key click; music holds the sample ID returned by load and is passed to play in
     * vibrate.
     */
    private SoundPool soundPool;
    private int music;

    /**
     * Builds both layouts from XML, shows one of them, attaches the listener and loads the click
     * sound; the KeyboardCallBack argument is not stored by this constructor.
     */
    public KeyboardTEMPHelper(Context context,
                              VKeyboardView keyboardView,
                              MaxviewerCommunicator communicator,
                              KeyboardCallBack keyboardCallBack,
                              int inputType) {
        this.context = context;
        this.inputType = inputType;
        this.communicator = communicator;

        mainHandler = new Handler(Looper.getMainLooper());
        letterKeyboard = new Keyboard(context, R.xml.android_keycode_desk_lower);
        shiftKeyboard = new Keyboard(context, R.xml.android_keycode_desk_shift);
        this.keyboardView = keyboardView;
        keys = letterKeyboard.getKeys();
        // Taken from letterKeyboard, so the index-to-key mapping follows that layout whichever
        // keyboard is shown.
        arrayKeys = keys.toArray(new Keyboard.Key[keys.size()]);
        pressedKeys = new LinkedList<>();
        // Starts as a separate empty list, so that clearing pressedKeys later never empties
        // lastPressedKeys.
        lastPressedKeys = (LinkedList<Keyboard.Key>) pressedKeys.clone();
        // An inputType of 1 shows the shift layout, and any other value shows the lower layout;
        // isCapsLockOn stays false in both cases, so with inputType 1 the first caps-lock tap sets
        // it true and shows shiftKeyboard again.
        if (this.inputType != 1) {
            this.keyboardView.setKeyboard(letterKeyboard);
        } else {
            this.keyboardView.setKeyboard(shiftKeyboard);
        }
        // The listener only logs, so key handling depends on keyOnTouch being called from the
        // view's touch handling.
        this.keyboardView.setOnKeyboardActionListener(listener);
        this.keyboardView.setEnabled(true);
        this.keyboardView.setPreviewEnabled(false);
        /*声音*/
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        // load is asynchronous, and a play call made before loading finishes produces no sound.
        music = soundPool.load(context, R.raw.key_down, 1);

    }

    public KeyboardTEMPHelper(Context context,
                              VKeyboardView keyboardView,
                              MaxviewerCommunicator communicator,
                              int inputType) {
        this(context, keyboardView, communicator, null, inputType);
    }

    public static final int LAST = -7;

    public static final int NEXT = -8;

    public static final int ALL = -9;

    /**
     * 由 keyboardView 的 onTouch 处理
     */
    public void keyOnTouch(MotionEvent event) {
        // Up events release only the lifted pointer's key. Every other action rescans all pointers
        // and diffs the result against the previous scan.
        int pointerCount = event.getPointerCount();
        keys = keyboardView.getKeyboard().getKeys();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Only the pointer that went up is looked at; the others keep their entries in
                // lastPressedKeys.
                int index = event.getActionIndex();
                int x = (int) event.getX(index);
                int y = (int) event.getY(index);
                int[] nearestKeys_now = keyboardView.getKeyboard().getNearestKeys(x, y);
                for (int i = 0; i < nearestKeys_now.length; i++) {
                    Keyboard.Key key = arrayKeys[nearestKeys_now[i]];
                    Log.e(TAG, "nearestKeys.length = : " + nearestKeys_now.length + " ----- " + "键值 = " + key.codes[0] + "pressed? = " + key.pressed);
                    // getNearestKeys returns keys near the point, not just the one under it, so
                    // isInside picks out the key actually touched.
                    if (key.isInside(x, y)) {
                        if (key.pressed) {
                            keyUp(key);
                        }
                        // Removing the lifted key keeps the diff in the default branch from
                        // sending a second key-up for it on the next event.
                        if (lastPressedKeys.contains(key)) {
                            lastPressedKeys.remove(key);
                        }
                    }
                }
                break;
            default:
                // Handles ACTION_DOWN, ACTION_POINTER_DOWN, ACTION_MOVE and any other action. For
                // example, a finger sliding from A onto S yields a move event in which S is
                // inside, so keyDown(S) runs and pressedKeys becomes [S]; the loop below then
                // finds A in lastPressedKeys but not in pressedKeys and calls keyUp(A).
                for (int i = 0; i < pointerCount; i++) {
                    int x_ = (int) event.getX(i);
                    int y_ = (int) event.getY(i);
                    int[] nearestKeys = keyboardView.getKeyboard().getNearestKeys(x_, y_);
                    for (int j = 0; j < nearestKeys.length; j++) {
                        Keyboard.Key key = arrayKeys[nearestKeys[j]];
                        if (key.isInside(x_, y_)) {
                            // Code 58 is the caps-lock key here. It acts only on ACTION_DOWN, so a
                            // second finger landing on it (ACTION_POINTER_DOWN) or a move does
                            // nothing. It is never added to pressedKeys, so it never receives a
                            // key-up.
                            if (key.codes[0] == 58) {
                                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) { // 大写锁定键
                                    if (isCapsLockOn) {
                                        keyboardView.setKeyboard(letterKeyboard);
                                        isCapsLockOn = false;
                                    } else {
                                        isCapsLockOn = true;
                                        keyboardView.setKeyboard(shiftKeyboard);
                                    }
                                    keyboardView.invalidate();
                                    communicator.KeyEvent(true, key.codes[0], isCapsLockOn, isNumLockOn, isScrollLockOn);
                                }
                            } else {
                                // The pressed check stops repeated move events over a held key
                                // from sending another key-down.
                                if (!key.pressed) {
                                    keyDown(key);
                                }
                                // Guards against the same key being listed twice when two pointers
                                // land on it.
                                if (!pressedKeys.contains(key)) {
                                    pressedKeys.add(key);
                                }
                            }
                        }
                    }
                }
                // Keys remembered from the previous event that are no longer under a finger get a
                // key-up here, before the list is replaced by a snapshot of pressedKeys and
                // pressedKeys is emptied.
                for (Keyboard.Key key : lastPressedKeys) {
                    if (!pressedKeys.contains(key)) {
                        keyUp(key);
                    }
                }
                lastPressedKeys = (LinkedList<Keyboard.Key>) pressedKeys.clone();
                pressedKeys.clear();
                break;
        }
    }

    private void keyDown(Keyboard.Key key) {
        // Key-down path: marks the key pressed, gives click and vibration feedback, reports the
        // press, and flips the shift state when the shift key goes down.
        Log.e(TAG, "keyDown: key.codes[0]" + key.codes[0]);
        keyboardView.invalidate();
        // onPressed flips the key's pressed flag; keyDown is only called when the flag is false,
        // so the flag becomes true.
        key.onPressed();
        vibrate(40, 40);
        communicator.KeyEvent(true, key.codes[0], isCapsLockOn, isNumLockOn, isScrollLockOn);
        // The toggle happens on press, but the labels change only in keyUp, so the relabel on
        // release already sees the new state.
        if (key.codes[0] == 42) {// shift 状态切换
            isShiftOn = !isShiftOn;
            return;
        }
    }

    private void keyUp(Keyboard.Key key) {
        // Key-up path: clears the pressed flag, reports the release, and handles the shift and
        // close keys.
        Log.i(TAG, "keyUp: 释放按键 " + key.codes[0]);
        // Clearing the flag lets the next touch on this key pass the pressed check in keyOnTouch
        // and send a new key-down.
        key.pressed = false;
        communicator.KeyEvent(false, key.codes[0], isCapsLockOn, isNumLockOn, isScrollLockOn);
        // After shift is released, the letterKeyboard labels are rewritten for the current
        // isShiftOn and that layout is shown again, even if caps lock had switched the view to
        // shiftKeyboard.
        if (key.codes[0] == 42) {// shift 松开后切换按键标签
            changeKey();
            keyboardView.setKeyboard(letterKeyboard);
        }
        /* 关闭事件 */
        if (key.codes[0] == KeycodeContants.closeCode) {
            /*
             * 关闭键盘View
             */
            keyboardView.setVisibility(View.GONE);
        }
        // Redraws so the cleared pressed state and any new labels appear.
        keyboardView.invalidate();
    }

    /**
     * 震动
     *
     * @param milliseconds 时长
     * @param amplitude    振幅
     */
    private void vibrate(long milliseconds, int amplitude) {

        // Plays the loaded click at full left and right volume, priority 0, no loop and playback
        // rate 2, which is double speed.
        soundPool.play(music, 1, 1, 0, 0, 2);

        // The same call adds haptic feedback; keyDown passes 40 ms and amplitude 40 on the 1 to
        // 255 scale.
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Amplitude can be set only from API 26 and only on hardware that reports amplitude
        // control; otherwise the fallback below ignores the amplitude.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && vib.hasAmplitudeControl()) {
            vib.vibrate(VibrationEffect.createOneShot(milliseconds, amplitude),
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_GAME)
                            .build());
        } else {
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(
                    AudioAttributes.USAGE_GAME).build();
            // The pattern waits 0 ms, then vibrates for milliseconds; a repeat index of -1 plays
            // it once.
            vib.vibrate(new long[]{0, milliseconds}, -1, audioAttributes);
        }

    }

    private void changeKey() {
        // Relabels letterKeyboard in place. Single letters change case, and the number row and
        // punctuation switch between their unshifted and shifted characters.
        List<Keyboard.Key> keyList = letterKeyboard.getKeys();

        // Both branches are exact inverses, so calling this twice with the same isShiftOn leaves
        // the labels unchanged.
        if (!isShiftOn) {/*a*/
            for (Keyboard.Key key : keyList) {
                if (key.label != null && isword(key.label.toString())) {
                    key.label = key.label.toString().toLowerCase();
                }
            }

            // This pass runs after the case pass, but neither pass touches the other's labels, so
            // their order does not matter.
            for (Keyboard.Key key : keyList) {
                if (key.label != null) {
                    switch (key.label.toString()) {
                        case "!":
                            key.label = "1";
                            break;
                        case "@":
                            key.label = "2";
                            break;
                        case "#":
                            key.label = "3";
                            break;
                        case "$":
                            key.label = "4";
                            break;
                        case "%":
                            key.label = "5";
                            break;
                        case "^":
                            key.label = "6";
                            break;
                        case "&":
                            key.label = "7";
                            break;
                        case "*":
                            key.label = "8";
                            break;
                        case "(":
                            key.label = "9";
                            break;
                        case ")":
                            key.label = "0";
                            break;
                        case "_":
                            key.label = "-";
                            break;
                        case "+":
                            key.label = "=";
                            break;
                        case "|":
                            key.label = "\\";
                            break;
                        case "{":
                            key.label = "[";
                            break;
                        case "}":
                            key.label = "]";
                            break;
                        case ":":
                            key.label = ";";
                            break;
                        case "\"":
                            key.label = "'";
                            break;
                        case "<":
                            key.label = ",";
                            break;
                        case ">":
                            key.label = ".";
                            break;
                        case "?":
                            key.label = "/";
                            break;
                        case "~":
                            key.label = "`";
                            break;
                    }
                }
            }
        } else {/*A*/
            for (Keyboard.Key key : keyList) {
                if (key.label != null && isword(key.label.toString())) {
                    key.label = key.label.toString().toUpperCase();
                }
            }

            // Example: with isShiftOn true, the label "1" becomes "!" and "/" becomes "?". On the
            // next release that finds isShiftOn false, the lowercase branch turns them back into
            // "1" and "/".
            for (Keyboard.Key key : keyList) {
                if (key.label != null) {
                    switch (key.label.toString()) {
                        case "1":
                            key.label = "!";
                            break;
                        case "2":
                            key.label = "@";
                            break;
                        case "3":
                            key.label = "#";
                            break;
                        case "4":
                            key.label = "$";
                            break;
                        case "5":
                            key.label = "%";
                            break;
                        case "6":
                            key.label = "^";
                            break;
                        case "7":
                            key.label = "&";
                            break;
                        case "8":
                            key.label = "*";
                            break;
                        case "9":
                            key.label = "(";
                            break;
                        case "0":
                            key.label = ")";
                            break;
                        case "-":
                            key.label = "_";
                            break;
                        case "=":
                            key.label = "+";
                            break;
                        case "\\":
                            key.label = "|";
                            break;
                        case "[":
                            key.label = "{";
                            break;
                        case "]":
                            key.label = "}";
                            break;
                        case ";":
                            key.label = ":";
                            break;
                        case "'":
                            key.label = "\"";
                            break;
                        case ",":
                            key.label = "<";
                            break;
                        case ".":
                            key.label = ">";
                            break;
                        case "/":
                            key.label = "?";
                            break;
                        case "`":
                            key.label = "~";
                            break;
                    }
                }
            }
        }
    }

    /**
     * 判断输入的内容是否字母
     */
    private boolean isword(String word) {
        // The label passes when its lowercase form is a contiguous run of the alphabet. For
        // example, "A" becomes "a", found at index 0, so it passes; "Shift" becomes "shift", which
        // is not found, so it fails. A label such as "abc" would also pass.
        final String word_base = "abcdefghijklmnopqrstuvwxyz";
        return word_base.indexOf(word.toLowerCase()) > -1 ? true : false;
    }


    /**
     * Required by KeyboardView; presses and releases are handled in keyOnTouch, so these callbacks
     * only log or do nothing.
     */
    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onPress(int codePoint) {
            Log.e(TAG, "onPress Code " + codePoint);
        }

        @Override
        public void onRelease(int codePoint) {

        }

        @Override
        public void onKey(int codePoint, int[] keyCodes) {

        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
            Log.e(TAG, "swipeLeft ");
        }

        @Override
        public void swipeRight() {
            Log.e(TAG, "swipeRight ");
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };


    /**
     * Callback shape for reporting a key press or release as a key code plus a platform KeyEvent.
     */
    public interface KeyboardCallBack {
        void keyPress(int KeyCode, KeyEvent event);

        void keyUp(int KeyCode, KeyEvent event);
    }

    /**
     * Replaces the stored callback; the constructor does not set this field, so it stays null
     * until this is called.
     */
    public void setCallBack(KeyboardCallBack callBack) {
        this.callBack = callBack;
    }
}
