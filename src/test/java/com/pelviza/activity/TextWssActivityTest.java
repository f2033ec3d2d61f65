/*
 * Checks that the touch area of TextWssActivity consumes a touch and logs under its class tag only
 * when the touch is cancelled.
 */
package com.pelviza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelviza.vegarena.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TextWssActivityTest {

    @Test
    public void aCancelledTouchIsLogged() {
        View area = Robolectric.buildActivity(TextWssActivity.class).setup().get().findViewById(R.id.rl_text);
        long now = SystemClock.uptimeMillis();
        // The down event must be consumed and must log nothing, so the one entry read after the
        // cancel can only come from ACTION_CANCEL.
        assertTrue(area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertEquals(0, ShadowLog.getLogsForTag("TextWssActivity").size());
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        // get(0) is the first entry under the tag, so any earlier log under that tag would make
        // this check fail.
        assertEquals("onTouch: ACTION_CANCEL", ShadowLog.getLogsForTag("TextWssActivity").get(0).msg);
    }
}
