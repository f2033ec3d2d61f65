package com.pelviza.maxviewer;

import android.content.Context;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class RemoteCanvasSurfaceView extends SurfaceView
        implements SurfaceHolder.Callback {
    private static final String TAG = "RemoteCanvas";

    private SurfaceHolder mHolder;
    private RemoteCanvas canvas;
    private Surface surface;

    /**
     * Plain SurfaceView path: the decoder renders straight into this view's Surface.
     */
    public RemoteCanvasSurfaceView(Context context, RemoteCanvas canvas) {
        super(context);

        this.canvas = canvas;
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated");

        // If the decoder is not running yet, the surface is stored for configure; otherwise the
        // codec output is switched to it in place.
        canvas.streamDecoder.setSurface(holder.getSurface());
        canvas.activityHandler.sendEmptyMessage(3);
    }

    // Called if the geometry of the view changes (for example, when the device's screen orientation changes).
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        canvas.displayWidth = width;
        canvas.displayHeight = height;
        canvas.calcRemoteGeometry();

        // Resuming happens here rather than in surfaceCreated, so the geometry is computed before
        // the newest pending frame is rendered.
        canvas.streamDecoder.resume();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestroyed");

        // Pause and resume the decoder on surface destruction and creation
        canvas.streamDecoder.pause();
    }
}
