/*
 * Translates Android key codes into the remote side's scan codes and forwards key presses and
 * releases to a MaxviewerCommunicator. The constructor fills a 256-entry lookup table through
 * init. processLocalKeyEvent then indexes that table with the event's key code and sends a down or
 * up event together with the current Caps, Num and Scroll Lock states. sendCopy and sendPaste use
 * the same table to emit a fixed Ctrl+C or Ctrl+V sequence. The table is static, so every new
 * instance rebuilds it and all instances share the latest copy.
 */
package com.pelviza.input;

import android.view.KeyEvent;

import com.pelviza.maxviewer.MaxviewerCommunicator;

public class MaxviewerKeyboard {

	private static final String TAG = "MaxviewerKeyboard";
	/**
	 * Receives every key event. When it is null, processLocalKeyEvent ignores input, but sendCopy
	 * and sendPaste require it to be non-null.
	 */
	private MaxviewerCommunicator communicator;

	public MaxviewerKeyboard(MaxviewerCommunicator communicator) {
		this.communicator = communicator;
		init();
	}

	// Android key code -> remote scan code
	private static int[] keymapAndroid = null;

	/**
	 * Rebuilds the whole table on each call. Indices are Android key codes and values are the scan
	 * codes sent to the remote; several values exceed 255, so the array holds ints. Any code not
	 * assigned below stays 0.
	 */
	public void init() {
		// The size 256 matches the 0..255 range that processLocalKeyEvent checks before indexing.
		keymapAndroid = new int[256];
		
		// Digits map to 11 for 0 and to 2..10 for 1..9, so 0 comes after 9 rather than before 1.
		keymapAndroid[KeyEvent.KEYCODE_0] = 11;
		keymapAndroid[KeyEvent.KEYCODE_1] = 2;
		keymapAndroid[KeyEvent.KEYCODE_2] = 3;
		keymapAndroid[KeyEvent.KEYCODE_3] = 4;
		keymapAndroid[KeyEvent.KEYCODE_4] = 5;
		keymapAndroid[KeyEvent.KEYCODE_5] = 6;
		keymapAndroid[KeyEvent.KEYCODE_6] = 7;
		keymapAndroid[KeyEvent.KEYCODE_7] = 8;
		keymapAndroid[KeyEvent.KEYCODE_8] = 9;
		keymapAndroid[KeyEvent.KEYCODE_9] = 10;
		
		keymapAndroid[KeyEvent.KEYCODE_A] = 30;
		keymapAndroid[KeyEvent.KEYCODE_B] = 48;
		keymapAndroid[KeyEvent.KEYCODE_C] = 46;
		keymapAndroid[KeyEvent.KEYCODE_D] = 32;
		keymapAndroid[KeyEvent.KEYCODE_E] = 18;
		keymapAndroid[KeyEvent.KEYCODE_F] = 33;
		keymapAndroid[KeyEvent.KEYCODE_G] = 34;
		keymapAndroid[KeyEvent.KEYCODE_H] = 35;
		keymapAndroid[KeyEvent.KEYCODE_I] = 23;
		keymapAndroid[KeyEvent.KEYCODE_J] = 36;
		keymapAndroid[KeyEvent.KEYCODE_K] = 37;
		keymapAndroid[KeyEvent.KEYCODE_L] = 38;
		keymapAndroid[KeyEvent.KEYCODE_M] = 50;
		keymapAndroid[KeyEvent.KEYCODE_N] = 49;
		keymapAndroid[KeyEvent.KEYCODE_O] = 24;
		keymapAndroid[KeyEvent.KEYCODE_P] = 25;
		keymapAndroid[KeyEvent.KEYCODE_Q] = 16;
		keymapAndroid[KeyEvent.KEYCODE_R] = 19;
		keymapAndroid[KeyEvent.KEYCODE_S] = 31;
		keymapAndroid[KeyEvent.KEYCODE_T] = 20;
		keymapAndroid[KeyEvent.KEYCODE_U] = 22;
		keymapAndroid[KeyEvent.KEYCODE_V] = 47;
		keymapAndroid[KeyEvent.KEYCODE_W] = 17;
		keymapAndroid[KeyEvent.KEYCODE_X] = 45;
		keymapAndroid[KeyEvent.KEYCODE_Y] = 21;
		keymapAndroid[KeyEvent.KEYCODE_Z] = 44;
		
		keymapAndroid[KeyEvent.KEYCODE_DEL] = 14;
		keymapAndroid[KeyEvent.KEYCODE_ENTER] = 28;
		keymapAndroid[KeyEvent.KEYCODE_SPACE] = 57;
		keymapAndroid[KeyEvent.KEYCODE_DPAD_UP] = 328;
		keymapAndroid[KeyEvent.KEYCODE_DPAD_DOWN] = 336;
		keymapAndroid[KeyEvent.KEYCODE_DPAD_LEFT] = 331;
		keymapAndroid[KeyEvent.KEYCODE_DPAD_RIGHT] = 333;
		keymapAndroid[KeyEvent.KEYCODE_PAGE_UP] = 329;
		keymapAndroid[KeyEvent.KEYCODE_PAGE_DOWN] = 337;
		// Escape and, at first, Back both map to 1; the Back entry is overwritten further down.
		keymapAndroid[KeyEvent.KEYCODE_ESCAPE] = 1;
		keymapAndroid[KeyEvent.KEYCODE_FORWARD_DEL] = 339;
		keymapAndroid[KeyEvent.KEYCODE_CAPS_LOCK] = 58;
		keymapAndroid[KeyEvent.KEYCODE_SCROLL_LOCK] = 70;
		keymapAndroid[KeyEvent.KEYCODE_SYSRQ] = 311;
		keymapAndroid[KeyEvent.KEYCODE_BREAK] = 325;
		keymapAndroid[KeyEvent.KEYCODE_MOVE_HOME] = 327;
		keymapAndroid[KeyEvent.KEYCODE_MOVE_END] = 335;
		keymapAndroid[KeyEvent.KEYCODE_INSERT] = 338;
		
		keymapAndroid[KeyEvent.KEYCODE_F1] = 59;
		keymapAndroid[KeyEvent.KEYCODE_F2] = 60;
		keymapAndroid[KeyEvent.KEYCODE_F3] = 61;
		keymapAndroid[KeyEvent.KEYCODE_F4] = 62;
		keymapAndroid[KeyEvent.KEYCODE_F5] = 63;
		keymapAndroid[KeyEvent.KEYCODE_F6] = 64;
		keymapAndroid[KeyEvent.KEYCODE_F7] = 65;
		keymapAndroid[KeyEvent.KEYCODE_F8] = 66;
		keymapAndroid[KeyEvent.KEYCODE_F9] = 67;
		keymapAndroid[KeyEvent.KEYCODE_F10] = 68;
		keymapAndroid[KeyEvent.KEYCODE_F11] = 87;
		keymapAndroid[KeyEvent.KEYCODE_F12] = 88;
		
		keymapAndroid[KeyEvent.KEYCODE_NUM_LOCK] = 69;
		keymapAndroid[KeyEvent.KEYCODE_NUMPAD_ENTER] = 284;
		keymapAndroid[KeyEvent.KEYCODE_NUMPAD_DIVIDE] = 309;
		keymapAndroid[KeyEvent.KEYCODE_NUMPAD_MULTIPLY] = 55;
		keymapAndroid[KeyEvent.KEYCODE_NUMPAD_SUBTRACT] = 74;
		keymapAndroid[KeyEvent.KEYCODE_NUMPAD_ADD] = 78;
		keymapAndroid[KeyEvent.KEYCODE_NUMPAD_DOT] = 83;
		keymapAndroid[KeyEvent.KEYCODE_NUMPAD_0] = 82;
		keymapAndroid[KeyEvent.KEYCODE_NUMPAD_1] = 79;
		keymapAndroid[KeyEvent.KEYCODE_NUMPAD_2] = 80;
		keymapAndroid[KeyEvent.KEYCODE_NUMPAD_3] = 81;
		keymapAndroid[KeyEvent.KEYCODE_NUMPAD_4] = 75;
		keymapAndroid[KeyEvent.KEYCODE_NUMPAD_5] = 76;
		keymapAndroid[KeyEvent.KEYCODE_NUMPAD_6] = 77;
		keymapAndroid[KeyEvent.KEYCODE_NUMPAD_7] = 71;
		keymapAndroid[KeyEvent.KEYCODE_NUMPAD_8] = 72;
		keymapAndroid[KeyEvent.KEYCODE_NUMPAD_9] = 73;
		
		keymapAndroid[KeyEvent.KEYCODE_TAB] = 15;
		keymapAndroid[KeyEvent.KEYCODE_MENU] = 349;
		keymapAndroid[KeyEvent.KEYCODE_COMMA] = 51;
		keymapAndroid[KeyEvent.KEYCODE_PERIOD] = 52;
		keymapAndroid[KeyEvent.KEYCODE_MINUS] = 12;
		keymapAndroid[KeyEvent.KEYCODE_SEMICOLON] = 39;
		keymapAndroid[KeyEvent.KEYCODE_EQUALS] = 13;
		keymapAndroid[KeyEvent.KEYCODE_APOSTROPHE] = 40;
		keymapAndroid[KeyEvent.KEYCODE_BACKSLASH] = 43;
		keymapAndroid[KeyEvent.KEYCODE_GRAVE] = 41;
		keymapAndroid[KeyEvent.KEYCODE_LEFT_BRACKET] = 26;
		keymapAndroid[KeyEvent.KEYCODE_RIGHT_BRACKET] = 27;
		keymapAndroid[KeyEvent.KEYCODE_SLASH] = 53;
		
		keymapAndroid[KeyEvent.KEYCODE_BACK] = 1;
		keymapAndroid[KeyEvent.KEYCODE_ALT_LEFT] = 56;
		keymapAndroid[KeyEvent.KEYCODE_ALT_RIGHT] = 312;
		keymapAndroid[KeyEvent.KEYCODE_META_LEFT] = 347;
		keymapAndroid[KeyEvent.KEYCODE_META_RIGHT] = 348;
		keymapAndroid[KeyEvent.KEYCODE_CTRL_LEFT] = 29;
		keymapAndroid[KeyEvent.KEYCODE_CTRL_RIGHT] = 285;
		keymapAndroid[KeyEvent.KEYCODE_SHIFT_LEFT] = 42;
		keymapAndroid[KeyEvent.KEYCODE_SHIFT_RIGHT] = 54;
		
		keymapAndroid[KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE] = 90;
		keymapAndroid[KeyEvent.KEYCODE_MEDIA_STOP] = 292;
		keymapAndroid[KeyEvent.KEYCODE_MEDIA_PREVIOUS] = 272;
		keymapAndroid[KeyEvent.KEYCODE_MEDIA_NEXT] = 281;
		// This second assignment for KEYCODE_BACK replaces the earlier 1, so Back is sent as 362.
		keymapAndroid[KeyEvent.KEYCODE_BACK] = 362;
		keymapAndroid[KeyEvent.KEYCODE_FORWARD] = 361;
		keymapAndroid[KeyEvent.KEYCODE_ENVELOPE] = 319;
	}

	/**
	 * Returns true only when the key code is within 0..255 and the action is ACTION_DOWN or
	 * ACTION_UP. Other actions, out-of-range codes or a null communicator return false and send
	 * nothing. A code in range with no table entry is still sent, as scan code 0. For example,
	 * pressing KEYCODE_A with Caps Lock on sends KeyEvent(true, 30, true, ...).
	 */
	public boolean processLocalKeyEvent(int keyCode, KeyEvent evt) {

		if (this.communicator == null)
			return false;

		int key = 0;
		boolean result = true;
		if (keyCode >= 0 && keyCode <= 255) {
			key = keymapAndroid[keyCode];
			switch (evt.getAction()) {
			case KeyEvent.ACTION_DOWN:
				communicator.KeyEvent(true, key, evt.isCapsLockOn(),
						evt.isNumLockOn(), evt.isScrollLockOn());
				break;
			case KeyEvent.ACTION_UP:
				communicator.KeyEvent(false, key, evt.isCapsLockOn(),
						evt.isNumLockOn(), evt.isScrollLockOn());
				break;
			default:
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Presses left Ctrl then C, then releases Ctrl then C, with all lock flags false. It reads the
	 * table, so init must have run first, which the constructor ensures.
	 */
	public void sendCopy() {
		
		communicator.KeyEvent(true, keymapAndroid[KeyEvent.KEYCODE_CTRL_LEFT], false, false, false);
		communicator.KeyEvent(true, keymapAndroid[KeyEvent.KEYCODE_C], false, false, false);
		
		// Ctrl is released before C, so the remote side briefly sees Ctrl up while C is still
		// down.
		communicator.KeyEvent(false, keymapAndroid[KeyEvent.KEYCODE_CTRL_LEFT], false, false, false);
		communicator.KeyEvent(false, keymapAndroid[KeyEvent.KEYCODE_C], false, false, false);
		
	}
	
	/**
	 * Uses the same press and release order as sendCopy, with V in place of C.
	 */
	public void sendPaste() {
		
		communicator.KeyEvent(true, keymapAndroid[KeyEvent.KEYCODE_CTRL_LEFT], false, false, false);
		communicator.KeyEvent(true, keymapAndroid[KeyEvent.KEYCODE_V], false, false, false);
		
		communicator.KeyEvent(false, keymapAndroid[KeyEvent.KEYCODE_CTRL_LEFT], false, false, false);
		communicator.KeyEvent(false, keymapAndroid[KeyEvent.KEYCODE_V], false, false, false);
		
	}
}
