/*
 * Checks the store list of WangyuStoreActivity. It has ten rows with the price area hidden, and a
 * tap toasts the store name and opens that row's prices. Tapping another row closes the row that
 * was open, and tapping an open row again closes it.
 */
package com.pelviza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviza.vegarena.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WangyuStoreActivityTest {

    /**
     * Set by the test once the activity is built; tap and price both read it, so neither may run
     * before then.
     */
    private ListView list;

    private void tap(int row) {
        // Passes the row as both position and id, then idles the looper so the click's posted
        // updates land before any visibility is read.
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int price(int row) {
        // Returns the View visibility constant of the row's price area, to be compared with
        // View.GONE or View.VISIBLE.
        return list.getChildAt(row).findViewById(R.id.rl_price).getVisibility();
    }

    @Test
    public void tappingARowShowsItsPricesAndCollapsesTheOneOpenBefore() {
        WangyuStoreActivity activity = Robolectric.buildActivity(WangyuStoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.lv_store);
        assertEquals(10, list.getCount());
        assertEquals("2 号 店", ((TextView) list.getChildAt(1).findViewById(R.id.tv_store_name)).getText().toString());
        assertEquals(View.GONE, price(1));

        tap(1);
        assertEquals("2 号 店", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, price(1));
        tap(3);
        assertEquals(View.VISIBLE, price(3));
        assertEquals(View.GONE, price(1));
        tap(3);
        assertEquals(View.GONE, price(3));

        // The back icon finishes the screen.
        activity.findViewById(R.id.iv_back_setting).performClick();
        assertTrue(activity.isFinishing());
    }
}
