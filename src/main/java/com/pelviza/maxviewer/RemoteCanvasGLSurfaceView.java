/*
 * Shows the remote stream through an OpenGL ES 2 view whose renderer is a HwDecoderRenderer built
 * from the canvas's stream decoder, and redraws only on request. Surface callbacks keep the
 * decoder in step with the view: creation has the renderer make its surface texture, resumes
 * decoding and messages the canvas's activity handler. A size change stores the new size in the
 * canvas and recomputes its geometry, and destruction pauses decoding.
 */
package com.pelviza.maxviewer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

public class RemoteCanvasGLSurfaceView extends GLSurfaceView {
    private static final String TAG = "RemoteCanvasGL";

    public HwDecoderRenderer hw_decoder_renderer;
    public SwDecoderRenderer sw_decoder_renderer;
    public SurfaceTexture surfaceTexture;
    RemoteCanvas canvas;
    private Surface surface;

    public RemoteCanvasGLSurfaceView(Context context, RemoteCanvas canvas) {
        super(context);

        // GLSurfaceView needs the client version before setRenderer, which starts the GL thread.
        setEGLContextClientVersion(2);
        this.canvas = canvas;
        hw_decoder_renderer = new HwDecoderRenderer(canvas, canvas.streamDecoder);
        setRenderer(hw_decoder_renderer);
        // GLSurfaceView allows a render mode only after setRenderer.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e(TAG, "surfaceCreated start");

        // The superclass call comes first so the GL thread has the new surface before the
        // renderer's texture is made.
        super.surfaceCreated(holder);

        hw_decoder_renderer.surfaceTextureCreat();

        canvas.streamDecoder.resume();

        canvas.activityHandler.sendEmptyMessage(3);

        Log.e(TAG, "surfaceCreated end");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.e("cldmind", "RemoteCanvasGL  surfaceChanged start size " + w + "*" + h);

        super.surfaceChanged(holder, format, w, h);

        canvas.displayWidth = w;
        canvas.displayHeight = h;
        canvas.calcRemoteGeometry();

        Log.e(TAG, "surfaceChanged end");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);

        // Pause and resume the decoder on surface destruction and creation
        canvas.streamDecoder.pause();
    }
}
