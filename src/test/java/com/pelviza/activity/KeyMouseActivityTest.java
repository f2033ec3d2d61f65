package com.pelviza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.pelviza.vegarena.R;
import com.pelviza.view.GameRockerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyMouseActivityTest {

    private static void touch(View part, int action) {
        // The point 80,150 falls inside either half.
        touch(part, action, 80, 150);
    }

    private static void touch(View part, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and there is no meta state. The event goes
        // straight to the view, not through the window.
        part.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Where the rocker draws its knob. */
    private static PointF knob(GameRockerView rocker) {
        PointF at = new PointF();
        // Draws onto a small bitmap only to catch drawCircle. The last circle's centre is taken as
        // the knob, so this relies on the knob being drawn after anything else round.
        rocker.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                at.set(cx, cy);
            }
        });
        return at;
    }

    @Test
    public void keysVibrateAndEachHalfShowsItsRockerWhileTouched() {
        KeyMouseActivity activity = Robolectric.buildActivity(KeyMouseActivity.class).setup().get();
        activity.findViewById(R.id.iv_key_a).performClick();
        // A key press vibrates for 200 ms.
        assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        View left = activity.findViewById(R.id.left_rocker);
        View right = activity.findViewById(R.id.right_rocker);
        // Only the touched half shows its rocker, and only while the finger is down.
        touch(activity.findViewById(R.id.left_part), MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());
        touch(activity.findViewById(R.id.left_part), MotionEvent.ACTION_UP);
        assertEquals(View.GONE, left.getVisibility());
        touch(activity.findViewById(R.id.rv_right_part), MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, right.getVisibility());
        touch(activity.findViewById(R.id.rv_right_part), MotionEvent.ACTION_UP);
        assertEquals(View.GONE, right.getVisibility());

        // A finger dragged on the left rocker moves its knob; this screen has no gamepad to send to
        View part = activity.findViewById(R.id.left_part);
        touch(part, MotionEvent.ACTION_DOWN);
        // Lets the rocker finish its posted work before the knob's resting point is read.
        shadowOf(Looper.getMainLooper()).idle();
        PointF centre = knob((GameRockerView) left);
        // A move 40 px right of the down point at 80 must shift the knob away from its resting
        // point.
        touch(part, MotionEvent.ACTION_MOVE, 120, 150);
        assertNotEquals(centre, knob((GameRockerView) left));
        touch(part, MotionEvent.ACTION_UP);
    }
}
