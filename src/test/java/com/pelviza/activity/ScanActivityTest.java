package com.pelviza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pelviza.TestKit;
import com.pelviza.vegarena.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bingoogolapple.qrcode.core.QRCodeView;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @Before
    public void setUp() throws Exception {
        Phone.fresh();
    }

    @After
    public void tearDown() {
        TestKit.stop();
    }

    /**
     * Builds a fresh scan screen and hands the text to its decoder as if the camera had read it.
     */
    private static ScanActivity scan(String text) {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        ((QRCodeView) scan.findViewById(R.id.zxingview)).decode(text);
        return scan;
    }

    /** Share codes of either kind go back whole; a marker past the head is no code; a TV code whose payload does
     * not decrypt (at the head, in a link, in a link without its query) fails with its own message. */
    @Test
    public void aScanIsReadByItsHead() {
        for (String share : new String[]{"shareDesk:Zm9v", "shareFoTV:Zm9v"}) {
            ScanActivity scan = scan(share);
            assertEquals(WebViewHomeActivity.back_by_scan_share, shadowOf(scan).getResultCode());
            assertEquals(share, shadowOf(scan).getResultIntent().getStringExtra("shareConnect"));
        }

        // The share marker sits after the query mark, not at the head, so it is not read as a
        // share code and the screen stays open.
        ScanActivity later = scan("https://x.example/?shareDesk:Zm9v");
        assertFalse(later.isFinishing());
        assertEquals(later.getString(R.string.scan_cldmind_erq), Phone.toast());

        // All three must fail on the payload and leave the screen open, whether the marker is at
        // the head, in the query, or in the path with no query.
        for (String tv : new String[]{"CLDTV:bad", "https://client.tvlogin.example/loginM?CLDTV=bad", "https://x.example/CLDTV"}) {
            ScanActivity scan = scan(tv);
            assertFalse(tv, scan.isFinishing());
            assertEquals(tv, scan.getString(R.string.erq_failure), Phone.toast());
        }
        // Checked once, after every failed read above: a failure plays the fail sound.
        assertTrue(Phone.playing(R.raw.scan_fail));
    }
}
