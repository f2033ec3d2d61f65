/*
 * Shows an on-screen keyboard whose layout is loaded from the android_keycode_desk_lower XML
 * resource when the view is inflated, and attaches a listener to it. The listener only logs key
 * codes in onKey and leaves its other callbacks empty, so key presses go no further than the log.
 */
package com.pelviza.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.Log;

import com.pelviza.vegarena.R;

public class AutoKeySoftKeyBoard extends KeyboardView {
    private String TAG = "AutoKeySoftKeyBoard";
    private Keyboard keyboard;

    public AutoKeySoftKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initKeyboard(context);
    }

    private void initKeyboard(Context context) {
        context.getResources().getXml(R.xml.android_keycode_desk_lower);
        try {
            // If building the Keyboard throws, the stack trace is printed, keyboard stays null,
            // and that null is then passed to setKeyboard.
            keyboard = new Keyboard(context, R.xml.android_keycode_desk_lower);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setKeyboard(keyboard);
        setOnKeyboardActionListener(new BasicOnKeyboardActionListener());
    }

    private class BasicOnKeyboardActionListener implements KeyboardView.OnKeyboardActionListener {
        @Override
        public void onPress(int i) {

        }

        @Override
        public void onRelease(int i) {

        }

        @Override
        public void onKey(int i, int[] ints) {
            // Logs the keyboard's key list followed directly by the primary code, with no
            // separator.
            Log.e(TAG, "onKey: " + keyboard.getKeys() + i);
        }

        @Override
        public void onText(CharSequence charSequence) {

        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void swipeUp() {


        }
    }
}
