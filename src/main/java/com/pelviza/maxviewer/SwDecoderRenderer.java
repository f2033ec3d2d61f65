package com.pelviza.maxviewer;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer for frames decoded in software: RenderStreamFrame keeps the newest frame and asks the
 * view for a redraw, which draws it with MyStreamDrawer on the GL thread.
 */
public class SwDecoderRenderer implements GLSurfaceView.Renderer {
    private final GLSurfaceView view;
    private MyStreamDrawer drawer;
    /**
     * volatile: written by whoever calls RenderStreamFrame and read on the GL thread. Only the
     * newest frame is kept, so frames replaced before a draw are never drawn.
     */
    private volatile StreamDecodeFrame frame;

    public SwDecoderRenderer(GLSurfaceView view) {
        this.view = view;
    }

    public void RenderStreamFrame(StreamDecodeFrame frame) {
        this.frame = frame;
        view.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The drawer links its GL programs, so it is built once the GL context exists.
        drawer = new MyStreamDrawer();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        StreamDecodeFrame current = frame;
        // Until the first frame arrives nothing is drawn.
        if (current != null) {
            drawer.RenderStreamFrame(gl, current);
        }
    }
}
