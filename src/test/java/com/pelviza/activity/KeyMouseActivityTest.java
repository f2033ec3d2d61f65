package com.pelviza.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.pelviza.vegarena.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyMouseActivityTest {

    private static void touch(View part, int action) {
        long now = SystemClock.uptimeMillis();
        part.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 80, 150, 0));
    }

    @Test
    public void keysVibrateAndEachHalfShowsItsRockerWhileTouched() {
        KeyMouseActivity activity = Robolectric.buildActivity(KeyMouseActivity.class).setup().get();
        activity.findViewById(R.id.iv_key_a).performClick();
        assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        View left = activity.findViewById(R.id.left_rocker);
        View right = activity.findViewById(R.id.right_rocker);
        touch(activity.findViewById(R.id.left_part), MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());
        touch(activity.findViewById(R.id.left_part), MotionEvent.ACTION_UP);
        assertEquals(View.GONE, left.getVisibility());
        touch(activity.findViewById(R.id.rv_right_part), MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, right.getVisibility());
        touch(activity.findViewById(R.id.rv_right_part), MotionEvent.ACTION_UP);
        assertEquals(View.GONE, right.getVisibility());
    }
}
