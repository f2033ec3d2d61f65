package com.pelviza.keyboard;

import static org.junit.Assert.assertEquals;

import android.inputmethodservice.Keyboard;

import com.pelviza.utils.MyApplication;
import com.pelviza.vegarena.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The desk keyboard's scan-code table: its lower, shift and caps layouts send the same codes in the same order (the
 * soft keyboard draws a key's label from the other layouts by its index) and differ only in labels.
 */
@RunWith(RobolectricTestRunner.class)
public class DeskKeyboardLayoutsTest {

    private static List<Keyboard.Key> keys(int layout) {
        // The width and height of 1280 × 360 only size the keys; codes and labels do not depend on
        // them.
        return new Keyboard(MyApplication.getInstance(), layout, 0, 1280, 360).getKeys();
    }

    private static List<Integer> codes(List<Keyboard.Key> keys) {
        List<Integer> codes = new ArrayList<>();
        for (Keyboard.Key key : keys) {
            // Only each key's first code is compared.
            codes.add(key.codes[0]);
        }
        return codes;
    }

    private static String label(List<Keyboard.Key> keys, int code) {
        for (Keyboard.Key key : keys) {
            if (key.codes[0] == code) {
                return key.label.toString();
            }
        }
        // null when no key sends the code, which then fails against the expected label.
        return null;
    }

    @Test
    public void theThreeLayoutsShareOneScanCodeTable() {
        List<Keyboard.Key> lower = keys(R.xml.android_keycode_desk_lower);
        List<Keyboard.Key> shift = keys(R.xml.android_keycode_desk_shift);
        List<Keyboard.Key> caps = keys(R.xml.android_keycode_desk_caps);
        // Lists are compared, so order matters as well as content.
        assertEquals(codes(lower), codes(shift));
        assertEquals(codes(lower), codes(caps));
        // Esc, Del, A, 1, Shift, Caps and the close key, which only hides the keyboard
        int[] codes = {1, 83, 30, 2, 42, 58, KeycodeContants.closeCode};
        // Columns are lower, shift and caps: shift turns "1" into "!", while caps changes only
        // letters.
        String[][] labels = {{"Esc", "Esc", "Esc"}, {"Del", "Del", "Del"}, {"a", "A", "A"}, {"1", "!", "1"},
                {"Shift", "Shift", "Shift"}, {"Caps", "Caps", "Caps"}, {"Close", "Close", "Close"}};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(labels[i][0], label(lower, codes[i]));
            assertEquals(labels[i][1], label(shift, codes[i]));
            assertEquals(labels[i][2], label(caps, codes[i]));
        }
    }
}
