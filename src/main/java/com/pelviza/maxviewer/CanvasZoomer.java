package com.pelviza.maxviewer;

/**
 * Zoom of a RemoteCanvas: 1 shows the whole desktop, up to MAX_ZOOM magnifies it. A change keeps
 * the desktop point under the given view point in place, pans the canvas to match and recentres
 * the rendered region (w_shift/h_shift) on the visible part.
 */
public class CanvasZoomer {
    private static final float MIN_ZOOM = 1.0f;
    private static final float MAX_ZOOM = 4.0f;

    private final RemoteCanvas canvas;
    private float zoomFactor = MIN_ZOOM;

    public CanvasZoomer(RemoteCanvas canvas) {
        this.canvas = canvas;
    }

    public float getZoomFactor() {
        return zoomFactor;
    }

    /**
     * Multiplies the zoom by scaleFactor (e.g. a pinch step), clamped to [1, MAX_ZOOM]; (x, y) is in
     * view pixels. Only the GL view can show a magnified region; with the plain surface view (TV
     * mode) the zoom stays at 1.
     */
    public void changeZoom(int x, int y, float scaleFactor) {
        if (canvas.glSurfaceView == null) {
            return;
        }
        float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomFactor * scaleFactor));
        // At a bound the clamp returns the same zoom, and then nothing is panned or redrawn.
        if (newZoom == zoomFactor) {
            return;
        }
        // With absX 100, x 200 and zoom 2, deskX is 200. At zoom 4 the pan goes to 200 - 50 = 150,
        // so x 200 still shows desktop 200.
        float deskX = canvas.absX + x / zoomFactor;
        float deskY = canvas.absY + y / zoomFactor;
        // The desktop point must be taken with the old zoom, so the zoom is replaced only after
        // it.
        zoomFactor = newZoom;

        // absolutePan clamps to the desktop; the centre is set here too, since the visible size
        // changed even when the corner did not move.
        canvas.absolutePan(Math.round(deskX - x / zoomFactor), Math.round(deskY - y / zoomFactor));
        canvas.w_shift = canvas.absX + canvas.getVisibleDesktopWidth() / 2f;
        canvas.h_shift = canvas.absY + canvas.getVisibleDesktopHeight() / 2f;
        canvas.requestRender();
    }
}
