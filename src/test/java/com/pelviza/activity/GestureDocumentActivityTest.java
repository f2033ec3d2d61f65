package com.pelviza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.vegarena.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GestureDocumentActivityTest {

    @Test
    public void showsTheGestureCardsAndBackCloses() {
        GestureDocumentActivity activity = Robolectric.buildActivity(GestureDocumentActivity.class).setup().get();
        // Runs the queued main-thread work so the grid has its child views before getChildAt is
        // called.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.gridV);
        // Sixteen cards. The first one pairs the click name, its operation text and the gesture_1
        // picture.
        assertEquals(16, grid.getCount());
        View first = grid.getChildAt(0);
        assertEquals(activity.getString(R.string.click),
                ((TextView) first.findViewById(R.id.item_gesture_name)).getText().toString());
        assertEquals(activity.getString(R.string.click_operation),
                ((TextView) first.findViewById(R.id.item_gesture_doc)).getText().toString());
        assertEquals(R.drawable.gesture_1,
                shadowOf(((ImageView) first.findViewById(R.id.item_gesture_img)).getDrawable())
                        .getCreatedFromResId());

        // The back arrow finishes the screen.
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
