package com.pelviza.maxviewer;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.pelviza.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Zoom bounds of the phone canvas: 1 to 4, the desktop point under the fingers kept in place. */
@RunWith(RobolectricTestRunner.class)
public class CanvasZoomerTest {

    @Test
    public void zoomStaysBetweenOneAndFourAroundTheFingers() {
        // This static field is read when the canvas is built, so it must be set first; false gives
        // the phone canvas.
        MaxviewerCommunicator.tvMode = false;
        Handler handler = new Handler(Looper.getMainLooper());
        MaxviewerCommunicator communicator = new MaxviewerCommunicator(MyApplication.getInstance(), handler,
                MaxviewerCommunicator.CONNECT_TYPE_DESKTOP);
        RemoteCanvas canvas = new RemoteCanvas(new FrameLayout(MyApplication.getInstance()), handler, communicator);
        // View and desktop are both 800 × 400, so at zoom 1 the desktop fills the view exactly and
        // cannot pan.
        canvas.view.layout(0, 0, 800, 400);
        canvas.displayWidth = 800;
        canvas.displayHeight = 400;
        CanvasZoomer zoomer = canvas.canvasZoomer;

        // A factor below 1 is clamped to 1.
        zoomer.changeZoom(200, 100, 0.5f);
        assertEquals(1f, zoomer.getZoomFactor(), 0f);
        // Zooming to 2 about (200, 100) puts the corner at 200 − 200/2 = 100 and 100 − 100/2 = 50.
        zoomer.changeZoom(200, 100, 2f);
        assertEquals(2f, zoomer.getZoomFactor(), 0f);
        // The desktop point (200, 100) stays under the fingers: the view's corner is now at (100, 50)
        assertEquals(100, canvas.absX);
        assertEquals(50, canvas.absY);
        zoomer.changeZoom(200, 100, 10f);
        // 10 is clamped to the maximum of 4.
        assertEquals(4f, zoomer.getZoomFactor(), 0f);
        // Near the corner the pan is clamped to the desktop
        zoomer.changeZoom(0, 0, 0.1f);
        assertEquals(1f, zoomer.getZoomFactor(), 0f);
        // Back at zoom 1 the pan is clamped to the corner.
        assertEquals(0, canvas.absX);
        assertEquals(0, canvas.absY);
    }
}
