/*
 * Draws a texture onto a four-vertex triangle fan with an OpenGL ES 2.0 program whose fragment
 * shader can swap the red and blue channels and force alpha to zero. The constructor compiles the
 * program and looks up the attribute and uniform locations, so it and every draw must run on a
 * thread with a current GL context. glc_prog_do_copy_image_ex sets texture state, feeds
 * client-side vertex arrays, draws, then unbinds the texture and the program.
 */
package com.pelviza.maxviewer;

import android.opengl.GLES20;
import android.util.Log;

import com.pelviza.manager.LogUtils;

import java.nio.FloatBuffer;

public class MyTextureDrawer {
	private final String TAG = "MyImageDrawer";


	final String vertexShaderCode = "" +
			"attribute vec2 vPosition;\n" +
			"attribute vec2 vTexPos;\n" +
			"varying vec2 rgbaTexCoords;\n" +
			"void main() {\n" +
			"  rgbaTexCoords = vTexPos;\n" +
			"  gl_Position = vec4(vPosition, 0, 1.0);\n" +
			"}\n";

	final String fragmentShaderCode = "precision mediump float;\n" +
			"uniform sampler2D rgbaTexSampler;\n" +
			"uniform int ColorSwap;\n" +
			"uniform int ClearAlpha;\n" +
			"varying vec2 rgbaTexCoords;\n" +

			"void main() {\n" +
			"    vec4 color;\n" +
			"    color = texture2D(rgbaTexSampler, rgbaTexCoords);\n" +

			"    if(ColorSwap == 0){ \n" +
			"        gl_FragColor = color;\n" +
			"    }\n" +
			"    else {\n" +
			"        gl_FragColor = vec4(color.b,color.g,color.r,color.a);\n" +
			"    }\n" +
			"    if(ClearAlpha != 0){ \n" +
			"        gl_FragColor.a = 0.;\n" +
			"    }\n" +

			"}\n";

	private FloatBuffer mVertexBuffer;
	private FloatBuffer mtextureCoordBuffer;

	private int maPositionHandle = -1;
	private int maTextureHandle = -1;
	private int mProgram = -1;
	private int mTextureID = -1;
	private int mSamplerLoc = -1;
	private int colorswapHandle = -1;
	private int clearAlphaHandle = -1;

	public MyTextureDrawer() {
		mProgram = 	MaxviewerShaderHelp.loadProgram(vertexShaderCode, fragmentShaderCode);

		maPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
		maTextureHandle = GLES20.glGetAttribLocation(mProgram, "vTexPos");
		mSamplerLoc = GLES20.glGetUniformLocation(mProgram, "rgbaTexSampler");

		colorswapHandle = GLES20.glGetUniformLocation(mProgram, "ColorSwap");
		clearAlphaHandle = GLES20.glGetUniformLocation(mProgram, "ClearAlpha");
	}

	/**
	 * glGetError returns one queued flag per call, so the loop drains them all. Errors are logged
	 * only when LogUtils.isDebug is set, and they never stop the draw.
	 */
	void checkGlError(String op) {
		int error;

		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			if(LogUtils.isDebug) Log.v(TAG, "after " + op + " glError (" + error + ")");
		}
	}



	/**
	 * vertData and texData are read as tightly packed float pairs (x,y and s,t), and each needs at
	 * least four pairs in fan order. A non-zero colorSwap outputs b,g,r,a; a non-zero clearAlpha
	 * writes alpha 0.
	 */
	void glc_prog_do_copy_image_ex(int textrueID, final FloatBuffer vertData, final FloatBuffer texData, int colorSwap, int clearAlpha) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

		// Configure the rgbaTexture
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textrueID);
		checkGlError("glBindTexture");

		// Pixel store alignment is global GL state, so this one-byte setting stays in effect for
		// later texture uploads and pixel reads elsewhere.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

		// Set shader program
		GLES20.glUseProgram(mProgram);
		checkGlError("glUseProgram");

		// Pass in the position information
		GLES20.glVertexAttribPointer(maPositionHandle, 2, GLES20.GL_FLOAT, false, 0, vertData);
		checkGlError("glVertexAttribPointer");
		GLES20.glEnableVertexAttribArray(maPositionHandle);
		checkGlError("glEnableVertexAttribArray");

		// Pass in the texture coordinate information
		GLES20.glVertexAttribPointer(maTextureHandle, 2, GLES20.GL_FLOAT, false, 0, texData);
		checkGlError("glVertexAttribPointer");
		GLES20.glEnableVertexAttribArray(maTextureHandle);
		checkGlError("glEnableVertexAttribArray");

		// Sampler value 0 matches texture unit GL_TEXTURE0, activated above.
		GLES20.glUniform1i(mSamplerLoc, 0);
		checkGlError("glUniform1i");

		GLES20.glUniform1i(colorswapHandle, colorSwap);
		checkGlError("glUniform1i");

		GLES20.glUniform1i(clearAlphaHandle, clearAlpha);
		checkGlError("glUniform1i");

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
		checkGlError("glDrawArrays");

		// Unbind the rgbaTexture, and disable the shader program
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glUseProgram(0);


	}

}
