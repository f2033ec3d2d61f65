/*
 * Draws video frames from a hardware stream decoder onto a GLSurfaceView, with an optional
 * vertical flip and zoom. The constructor prepares vertex and texture-coordinate buffers and a
 * texture name. surfaceTextureCreat wraps that texture in a SurfaceTexture and hands a Surface
 * over it to the StreamDecoder. Each decoded frame calls onFrameAvailable, which asks the canvas
 * to render, and onDrawFrame then latches the frame and draws it as a quad. onSurfaceCreated must
 * build the shader program before any drawing, and onDrawFrame draws nothing until
 * surfaceTextureCreat has run.
 */
package com.pelviza.maxviewer;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class HwDecoderRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    private final String TAG = "HwDecoderRenderer";

    private RemoteCanvas canvas;
    private StreamDecoder streamDecoder;

    /**
     * Full-screen quad in clip space, in triangle-strip order right-bottom, left-bottom,
     * right-top, left-top, matching the order of textureVertexData.
     */
    private final static float[] vertexData = {
// Order of coordinates: X, Y, Z
            1f,-1f, 0,
            -1f,-1f,0,
            1f,1f, 0,
            -1f,1f, 0
    };

    /**
     * Same quad with each Y negated, so the same texture coordinates draw the image upside down;
     * onDrawFrame uses it whenever top_down_flag is not 0.
     */
    private final static float[] vertexData2 = {
// Order of coordinates: X, Y, Z
            1f,1f, 0,
            -1f,1f,0,
            1f,-1f, 0,
            -1f,-1f, 0
    };
    /**
     * One texture coordinate per vertex; entries 1 and 3 are the V values of the two bottom
     * vertices, which onDrawFrame may overwrite to crop rows.
     */
    private final static float[] textureVertexData = {
        1f,0f, //RB
        0f,0f, //LB
        1f,1f, //RT
        0f,1f //LT
    };

    private FloatBuffer vertexBuffer;
    private FloatBuffer vertexBuffer2;
    private FloatBuffer textureVertexBuffer;

    private int programId;

    private int aPositionHandle;
    private int uMVPMatrixHandle;
    private int uTextureSamplerHandle;
    private int aTextureCoordinateHandle;
    private int uSTMatrixHandle;

    private Surface surface;
    private SurfaceTexture surfaceTexture;
    private int textureId;//这个是加载视频的句柄

    /**
     * Texture transform read from the SurfaceTexture after each updateTexImage.
     */
    private float[] mSTMatrix = new float[16];
    /**
     * Projection applied to the quad; onZoom rewrites it on every frame from the canvas zoom
     * state.
     */
    private float[] mMVPMatrix = new float[16];

    private long mStartTime = 0;
    private long mEndTime;
    private int frame_count = 0;

    /**
     * uMVPMatrix places the quad, which is how zoom works, and uSTMatrix maps the quad's texture
     * coordinates into the decoder buffer's layout.
     */
    private final String mVertexShader =
            "uniform mat4 uSTMatrix;\n" +
                    "attribute vec4 aPosition;\n" +
                    "attribute vec4 aTextureCoord;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "uniform mat4 uMVPMatrix;\n" +
                    "void main() {\n" +
                    "  gl_Position = uMVPMatrix * aPosition;\n" +
                    "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
                    "}\n";
    /**
     * The decoder's texture is an external OES texture, so sampling it needs the image_external
     * extension and samplerExternalOES instead of sampler2D.
     */
    private final String mFragmentShader =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "uniform samplerExternalOES sTexture;\n" +
                    "void main() {\n" +
                    "\tgl_FragColor=texture2D(sTexture, vTextureCoord);\n" +
                    "}\n";


    public HwDecoderRenderer(RemoteCanvas canvas, StreamDecoder streamDecoder) {
        Log.e(TAG, "HwDecoderRenderer");
        this.canvas = canvas;
        this.streamDecoder = streamDecoder;
        // GL reads vertex data from native memory, hence direct native-order buffers; position is
        // reset to 0 after put so GL reads from the first vertex.
        vertexBuffer = ByteBuffer.allocateDirect(vertexData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertexData);
        ((Buffer) vertexBuffer).position(0);

        vertexBuffer2 = ByteBuffer.allocateDirect(vertexData2.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertexData2);
        ((Buffer) vertexBuffer2).position(0);

        textureVertexBuffer = ByteBuffer.allocateDirect(textureVertexData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(textureVertexData);
        ((Buffer) textureVertexBuffer).position(0);

        // An ortho box of -1..1 on X and Y leaves the quad filling the viewport, which is the
        // unzoomed state.
        Matrix.orthoM(mMVPMatrix,0,-1,1,-1,1,-1,1);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];

        Log.e(TAG, "HwDecoderRenderer end");
    }

    public void surfaceTextureCreat(){
        Log.e(TAG, "surfaceTextureCreat start");

        // Decoded frames are written into the texture named in the constructor, and the listener
        // turns each new frame into an onFrameAvailable call.
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        Surface surface = new Surface(surfaceTexture);
        // The decoder renders into this Surface; until this has run, onDrawFrame returns without
        // drawing.
        streamDecoder.setSurface(surface);

        Log.e(TAG, "surfaceTextureCreat end");
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.e(TAG, "onSurfaceCreated start");

        // Compiles and links the two shaders; the attribute and uniform handles are then read from
        // the program by name.
        programId = MaxviewerShaderHelp.loadProgram(mVertexShader, mFragmentShader);
        aPositionHandle = GLES20.glGetAttribLocation(programId, "aPosition");
        MaxviewerShaderHelp.checkGlError("glGetAttribLocation aPosition");
        aTextureCoordinateHandle = GLES20.glGetAttribLocation(programId, "aTextureCoord");
        MaxviewerShaderHelp.checkGlError("glGetAttribLocation aTextureCoord");
        uSTMatrixHandle = GLES20.glGetUniformLocation(programId, "uSTMatrix");
        MaxviewerShaderHelp.checkGlError("glGetUniformLocation uSTMatrix");
        uTextureSamplerHandle = GLES20.glGetUniformLocation(programId, "sTexture");
        MaxviewerShaderHelp.checkGlError("glGetUniformLocation sTexture");
        uMVPMatrixHandle = GLES20.glGetUniformLocation(programId, "uMVPMatrix");
        MaxviewerShaderHelp.checkGlError("glGetUniformLocation uMVPMatrix");

        // External OES textures allow only CLAMP_TO_EDGE wrapping; NEAREST filtering is the
        // unzoomed default, which onZoom switches to LINEAR while zoomed.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        Log.e(TAG, "onSurfaceCreated end");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.e(TAG, "onSurfaceChanged size : " + width + "*" + height);
    }

    private float toGLX(float xpoint) {
        // Maps a display pixel 0..displayWidth to GL -1..1; with a width of 1920, x = 480 gives
        // 480/1920*2-1 = -0.5.
        float gl_x = (xpoint / canvas.displayWidth * 2f) + (-1f);
        return gl_x;
    }

    private float toGLY(float ypoint) {
        // Same mapping for Y against displayHeight.
        float gl_y = (ypoint / canvas.displayHeight * 2f) + (-1f);
        return gl_y;
    }

    private void onZoom(){
        // Zoomed in: the projection box shrinks to the visible region, so that region fills the
        // viewport.
        if(canvas.getZoomFactor() > 1.0f) {//放大
            float w_move = canvas.getVisibleDesktopWidth() / 2f;
            float h_move = canvas.getVisibleDesktopHeight() / 2f;
            float ow = canvas.w_shift;
            // Y is flipped against displayHeight because GL Y grows upward.
            float oh = canvas.displayHeight - canvas.h_shift;
            float left = toGLX(ow - w_move);
            float right = toGLX(ow + w_move);
            float deep_1 = toGLY(oh + h_move);
            float deep_2 = toGLY(oh - h_move);
            // Example: with a width of 1920, a visible width of 960 and w_shift 960, left is
            // toGLX(480) = -0.5 and right is 0.5, so half the quad spans the viewport, a 2x zoom.
            Matrix.orthoM(mMVPMatrix,0,left,right,deep_2,deep_1,-1,1);

            // Linear filtering smooths magnified pixels; these parameters apply to whichever
            // texture is bound, which is why onDrawFrame binds textureId before calling onZoom.
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        }
        else {//还原
            // Back to the full view with nearest filtering.
            Matrix.orthoM(mMVPMatrix,0,-1,1,-1,1,-1,1);

            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        }
    }

    //渲染；top_down_flag==1 时使用翻转的顶点坐标
    @Override
    public void onDrawFrame(GL10 gl) {
        if (surfaceTexture ==null) {
            return;
        }
        GLES20.glUseProgram(programId);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

        // Setup texture coordinates
        ((Buffer) textureVertexBuffer).position(0);
        // When the image is flipped and the frame is taller than the display, the bottom V values
        // are raised to skip the extra rows; a frameHeight of 1088 and a displayHeight of 1080
        // give h = 9/1088, about 0.0083.
        if(streamDecoder.top_down_flag ==1 && streamDecoder.frameHeight > canvas.displayHeight) {
            float h = (float) (streamDecoder.frameHeight - canvas.displayHeight + 1) / (float) streamDecoder.frameHeight;
            textureVertexBuffer.put(1, h);
            textureVertexBuffer.put(3, h);
        }
        // A stride of 8 bytes means two floats per vertex; the position stride below is 12 bytes
        // for three floats.
        GLES20.glVertexAttribPointer(aTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 8, textureVertexBuffer);
        GLES20.glEnableVertexAttribArray(aTextureCoordinateHandle);

        if (streamDecoder.top_down_flag == 0){
            ((Buffer) vertexBuffer).position(0);
            GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false,12, vertexBuffer);
        }else {
            ((Buffer) vertexBuffer2).position(0);
            GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false,12, vertexBuffer2);
        }
        GLES20.glEnableVertexAttribArray(aPositionHandle);

        // Latches the newest decoder frame and its transform before drawing, so this draw shows it.
        surfaceTexture.updateTexImage();
        // The transform can change with each latched frame, so it is read after updateTexImage and
        // uploaded on every draw.
        surfaceTexture.getTransformMatrix(mSTMatrix);
        GLES20.glUniformMatrix4fv(uSTMatrixHandle, 1, false, mSTMatrix, 0);

        // onZoom runs after the texture bind and before the MVP upload, so both its filter change
        // and its matrix apply to this draw.
        onZoom();

        GLES20.glUniformMatrix4fv(uMVPMatrixHandle, 1, false, mMVPMatrix, 0);

        // The viewport follows the canvas display size on every frame rather than the size passed
        // to onSurfaceChanged.
        GLES20.glViewport(0,0,canvas.displayWidth,canvas.displayHeight);

        // Four vertices drawn as a triangle strip form the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Runs when the decoder produces a frame; the frame itself is latched later, in onDrawFrame.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Ask for a repaint
        canvas.requestRender();
    }


}
