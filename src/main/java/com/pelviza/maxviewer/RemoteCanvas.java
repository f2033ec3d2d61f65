/*
 * Hosts the view that shows a decoded remote desktop stream and keeps a viewport over it. The
 * constructor creates a StreamDecoder and registers it with the communicator. When tvMode is false
 * it also creates a GL surface view with a soft-cursor ImageView; otherwise it creates a plain
 * surface view. absX and absY hold the viewport's top-left corner in desktop pixels, the visible
 * size is the view size divided by the zoom factor, and pans clamp against displayWidth and
 * displayHeight. Pan and render calls go through glSurfaceView, which exists only when tvMode is
 * false.
 */
package com.pelviza.maxviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelviza.vegarena.R;

public class RemoteCanvas {
    private static final String TAG = "RemoteCanvas";
    public StreamDecoder streamDecoder;
    public RemoteCanvasGLSurfaceView glSurfaceView;
    public RemoteCanvasSurfaceView surfaceView;
    public View view;
    public MaxviewerCommunicator communicator;
    public CanvasZoomer canvasZoomer;
    public Handler activityHandler;
    private FrameLayout canvasLayout;
    public Context context;


    /* 当前显示画面的宽度 */
    public int displayWidth = 0;

    /* 当前显示画面的高度*/

    public int displayHeight = 0;

    /* 视图左上角坐标值相对于画布的绝对坐标. */
    public int absX = 0;
    public int absY = 0;
    /**
     * Screen pixels covered by the soft keyboard; this is divided by the zoom factor before it is
     * taken off the visible desktop height.
     */
    public int softinput_height = 0;


    public ImageView ivCursor = null;

    float displayDensity = 0;

    public RemoteCanvas(FrameLayout layout_canvas, Handler handler, MaxviewerCommunicator communicator) {
        FrameLayout.LayoutParams layoutParamsDisplay;

        activityHandler = handler;
        canvasLayout = layout_canvas; /* get a reference for later use */
        this.communicator = communicator;
        context = communicator.context;
        canvasZoomer = new CanvasZoomer(this);
        streamDecoder = new StreamDecoder(MaxviewerCommunicator.tvMode);
        communicator.streamDecoderSet(streamDecoder);
        Log.e(TAG, "communicator.tvMode = " + MaxviewerCommunicator.tvMode);
        if (!MaxviewerCommunicator.tvMode) {
            Log.e(TAG, "RemoteCanvas new RemoteCanvasGLSurfaceView");
            glSurfaceView = new RemoteCanvasGLSurfaceView(context, this);
            view = glSurfaceView;

            ivCursor = new ImageView(context);
            ivCursor.setImageResource(R.drawable.touming);
            FrameLayout.LayoutParams layoutParamsCursor= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            ivCursor.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layoutParamsCursor.leftMargin = 0;
            layoutParamsCursor.topMargin = 0;
            canvasLayout.addView(ivCursor, layoutParamsCursor);
        } else {
            surfaceView = new RemoteCanvasSurfaceView(context, this);
            view = surfaceView;
        }
        layoutParamsDisplay = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParamsDisplay.leftMargin = 0;
        layoutParamsDisplay.topMargin = 0;
        view.setFocusableInTouchMode(true);
        view.setDrawingCacheEnabled(false);
        // Inserted at index 0 so it sits below the cursor ImageView added earlier, which keeps the
        // soft cursor drawn on top.
        canvasLayout.addView(view, 0, layoutParamsDisplay);

        streamDecoder.setCanvas(this);

        displayDensity = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Each axis whose sizes differ gets remote over display as its scale, so a remote width of
     * 1920 on a display width of 1280 gives 1.5. adjustGeometry ends true if either axis differs,
     * and a zero display size gives an infinite scale.
     */
    public void calcRemoteGeometry()
    {
        communicator.adjustGeometry = false;
        if (displayWidth != communicator.remoteWidth)
        {
            communicator.adjustGeometry = true;
            communicator.adjustScaleX = 1.0f * communicator.remoteWidth/displayWidth;
        }
        else
            communicator.adjustScaleX = 1.0f;

        if (displayHeight != communicator.remoteHeight)
        {
            communicator.adjustGeometry = true;
            communicator.adjustScaleY = 1.0f * communicator.remoteHeight/displayHeight;
        }
        else
            communicator.adjustScaleY = 1.0f;
    }

    public float getDisplayDensity() {
        return displayDensity;
    }

    public int getAbsoluteX() {
        return absX;
    }

    public int getAbsoluteY() {
        return absY;
    }

    public float getZoomFactor() {

        if(canvasZoomer == null )
        {
            return 1.0f;
        }
        return canvasZoomer.getZoomFactor();
    }

    /**
     * Desktop-space anchor point: the pinch focus after onScaleBegin, or the viewport centre after
     * a pan.
     */
    float w_shift = 0.0f;
    float h_shift = 0.0f;
    /**
     * Converts a screen focus point to desktop coordinates: focusX 400 at zoom 2 with absX 100
     * gives 300.
     */
    public void onScaleBegin(float focusX, float focusY) {

        w_shift = (focusX/getZoomFactor())+absX;
        h_shift = (focusY/getZoomFactor())+absY;
    }

    /**
     * Get the visible desktop width, according to the current zoom factor.
     */
    public int getVisibleDesktopWidth() {
        // Adding 0.5 before the int cast rounds to the nearest pixel; a 1080-pixel view at zoom
        // 1.5 gives 720.
        return (int) ((double) view.getWidth() / getZoomFactor() + 0.5);
    }

    public int getVisibleDesktopHeight() {
        return (int) ((double) view.getHeight() / getZoomFactor() + 0.5);
    }

    /**
     * Moves the viewport only as far as needed to keep x,y at least 50 desktop pixels inside each
     * edge, counting the area under the keyboard as hidden. With absX 0 and a visible width of
     * 800, x 780 passes 750 and gives a new absX of 30; absolutePan then clamps the result.
     */
    public void movePanToMakePointerVisible(int x, int y) {
        if (communicator == null) {
            return;
        }
        final int margin = 50;
        int new_absX = absX;
        int new_absY = absY;
        int visibleWidth = getVisibleDesktopWidth();
        int visibleHeight = getVisibleDesktopHeight() - (int)(softinput_height / getZoomFactor() + 0.5);

        if (x - absX >= visibleWidth - margin) { /* too far right */
            new_absX = (x - visibleWidth + margin);
        } else if (x < absX + margin) { /* too far left */
            new_absX = (x - margin);
        }
        if (y - absY >= visibleHeight - margin) { /* too far down */
            new_absY = (y - visibleHeight + margin);
        } else if (y < absY + margin) { /* too far up */
            new_absY = (y - margin);
        }

        absolutePan(new_absX, new_absY);
    }

    /**
     * Centres the viewport on the point and clamps it to the desktop, then always requests a
     * redraw, even when the position is unchanged.
     */
    public void movePanToFocus(int objX, int objY) {
        if (communicator == null) {
            return;
        }

        /* 得到画面分别在水平与垂直横向中到中心点x,y坐标到绝对值 */
        int visibleDesktopWidth = getVisibleDesktopWidth();/* 画面显示的区域高宽 */
        int visibleDesktopHeight = getVisibleDesktopHeight();
        int remoteDesktopWidth = displayWidth;   /* 当前输出的大小 */
        int remoteDesktopHeight = displayHeight;

        absX = objX - (visibleDesktopWidth / 2);
        absY = objY - (visibleDesktopHeight / 2);

        if (absX < 0) {
            absX = 0;
        }
        if (absX + visibleDesktopWidth > remoteDesktopWidth) {
            absX = remoteDesktopWidth - visibleDesktopWidth;
        }
        if (absY < 0) {
            absY = 0;
        }
        if (absY + visibleDesktopHeight > remoteDesktopHeight) {
            absY = remoteDesktopHeight - visibleDesktopHeight;
        }

        w_shift = absX + visibleDesktopWidth / 2;
        h_shift = absY + visibleDesktopHeight / 2;
        glSurfaceView.requestRender();
    }

    /**
     * Screen deltas are divided by the zoom factor, so a 100-pixel drag at zoom 2 moves 50 desktop
     * pixels; the int cast truncates toward zero.
     */
    public void relativePan(int deltaX, int deltaY) {
        double zf = getZoomFactor();
        absolutePan((int) (absX + deltaX / zf), (int) (absY + deltaY / zf));
    }

    public void absolutePan(int new_absX, int new_absY) {
        if (canvasZoomer == null) {
            return;
        }

        int visibleDesktopWidth = getVisibleDesktopWidth();
        int visibleDesktopHeight = getVisibleDesktopHeight();
        int remoteDesktopWidth = displayWidth;
        int remoteDesktopHeight = displayHeight;

        // The upper bound is applied before the lower one, so when the visible area is larger than
        // the desktop the result is 0 rather than negative.
        if (new_absX + visibleDesktopWidth > remoteDesktopWidth) {
            new_absX = remoteDesktopWidth - visibleDesktopWidth;
        }
        if (new_absY + visibleDesktopHeight > remoteDesktopHeight) {
            new_absY = remoteDesktopHeight - visibleDesktopHeight;
        }

        if (new_absX < 0) {
            new_absX = 0;
        }
        if (new_absY < 0) {
            new_absY = 0;
        }

        // Only an actual position change updates the anchor and requests a redraw.
        if (new_absX != absX || absY != new_absY) {
            absX = new_absX;
            absY = new_absY;

            w_shift = absX + visibleDesktopWidth/2;
            h_shift = absY + visibleDesktopHeight/2;

            glSurfaceView.requestRender();
        }
    }

    /**
     * Places the cursor image so its hotspot falls on the pointer, at five times cursorUpdateW by
     * cursorUpdateH. Does nothing in tv mode, where no cursor view exists, and hides the cursor
     * while cursorUpdateHideFlag is 1.
     */
    public void updateSoftCursorPosition(int x, int y) {
        if (ivCursor == null) {
            return;
        }

        if(MaxviewerCommunicator.cursorUpdateHideFlag == 1){
            ivCursor.setVisibility(View.GONE);
            return;
        }

        float cursorzoomFactor = getZoomFactor();
        if(ivCursor.getVisibility() == View.GONE)
        {
            ivCursor.setVisibility(View.VISIBLE);
        }

        // Desktop coordinates are mapped to the screen only when zoomed or when the keyboard is
        // up; otherwise absX and absY are ignored. For example, x 500 with absX 100 at zoom 2
        // gives 800.
        if ((cursorzoomFactor != 1.0) || (softinput_height > 0)) {
            x = (int) ((x - absX) * cursorzoomFactor);
            y = (int) ((y - absY) * cursorzoomFactor);
        }
        FrameLayout.LayoutParams zlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        zlp.leftMargin = (int) x - (int) (communicator.cursorHotSpotx);
        zlp.topMargin = (int) y - (int) (communicator.cursorHotSpoty);
        zlp.width = (int) (communicator.cursorUpdateW * 5);
        zlp.height = (int) (communicator.cursorUpdateH * 5);

        // The bitmap is replaced only when the communicator flags a new one, and the flag is
        // cleared so later moves reuse it.
        if(communicator.cursorbitmapSetFlag == true) {
            ivCursor.setImageBitmap(communicator.cursorbitmap1);
            communicator.cursorbitmapSetFlag = false;
        }

        canvasLayout.updateViewLayout(ivCursor, zlp);
    }

    /**
     * Outside Samsung DeX, posts message 21 to activityHandler with the width in arg1 and the
     * height in arg2.
     */
    public void updateLayoutSize(int width, int height){
        if (Utils.isSamsungDex(context)){
            // 三星桌面模式下，不需要设置 layout
        } else {
            Message mm = Message.obtain();
            mm.what = 21;
            mm.arg1 = width;
            mm.arg2 = height;
            this.activityHandler.sendMessage(mm);
        }
    }

    public void thereFingerChangeType(int type) {
        Message mm = Message.obtain();
        mm.what = 38;
        mm.arg1 = type;
        this.activityHandler.sendMessage(mm);
    }

    //调整 Canvas大小
    public void updateLayoutSizeProc(int width, int height){
        Log.i(TAG, "display size " + displayWidth + " * " + displayHeight);
        Log.i(TAG, "frame size " + width + " * " + height);
        // A frame wider than 1920 fixes the view at 1920 by 1080 whatever its height. A frame at
        // least as large as the display on both axes resizes the view to the frame, unless vrMode
        // is set. A smaller frame keeps the layout and sets scales of frame over display: 1280 by
        // 720 on 1920 by 1080 gives about 0.667.
        FrameLayout.LayoutParams layoutParamsDisplay;
        if(width > 1920)
        {
            layoutParamsDisplay = new FrameLayout.LayoutParams(1920, 1080);
            layoutParamsDisplay.leftMargin = 0;
            layoutParamsDisplay.topMargin = 0;
            view.setLayoutParams(layoutParamsDisplay);
        } else if ((width >= displayWidth) && (height >= displayHeight)) {
            if(communicator.vrMode){
                return; // vr 模式，不设置 layout
            }
            Log.i(TAG, "set layout " + width + " * " + height);
            layoutParamsDisplay = new FrameLayout.LayoutParams(width, height);
            layoutParamsDisplay.leftMargin = 0;
            layoutParamsDisplay.topMargin = 0;
            view.setLayoutParams(layoutParamsDisplay);
        } else {
            communicator.adjustGeometry = true;
            communicator.adjustScaleX = 1.0f * width / displayWidth;
            communicator.adjustScaleY = 1.0f * height / displayHeight;
        }
    }

    public void requestRender(){
        glSurfaceView.requestRender();
    }

    /**
     * Hands the frame to the GL view's software decoder renderer.
     */
    public void requestRenderStreamFrame(StreamDecodeFrame frame){
        glSurfaceView.sw_decoder_renderer.RenderStreamFrame(frame);
    }
}
