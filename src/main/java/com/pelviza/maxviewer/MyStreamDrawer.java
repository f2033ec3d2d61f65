/*
 * Draws one decoded video frame per call as a full-surface quad with OpenGL ES 2.0, turning three
 * separate byte planes into RGB in a fragment shader. The constructor compiles three shader
 * programs (4:2:0 YUV, 4:4:4 YUV and planar G/B/R) and caches their attribute and uniform
 * locations, so it must run with a GL context current. RenderStreamFrame first fills two shared
 * 12-float buffers with vertex and texture coordinates, then picks a draw routine by the frame's
 * format code. Each routine uploads the planes into fresh textures on units 0 to 2, draws two
 * triangles, deletes the textures and resets the texture binding and program to zero.
 */
package com.pelviza.maxviewer;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class MyStreamDrawer {

    private final String TAG = "MyStreamDrawer";
    private long mStartTime = 0;
    private long mEndTime;
    private int frame_count = 0;

    /**
     * Passes the 2D clip-space position through with z 0 and w 1, and forwards the per-vertex
     * texture coordinate to the fragment stage unchanged; the attribute names vPosition and
     * vTexPos must match the lookups in the constructor.
     */
    final String vertexShaderCode =
            "attribute vec2 vPosition;\n" +
                    "attribute vec2 vTexPos;\n" +
                    "varying vec2 yuvTexCoords;\n" +
                    "void main() {\n" +
                    "  yuvTexCoords = vTexPos;\n" +
                    "  gl_Position = vec4(vPosition.x, vPosition.y, 0, 1.);\n" +
                    "}\n";

    /**
     * Samples the red channel of three luminance textures, which holds each plane byte scaled to
     * 0..1, centres U and V around zero and mixes them into RGB. Trace: y 0.0625 with u and v at
     * 0.5 gives y 0 and zero chroma, so black; y 1.0 with neutral chroma gives 1.1643*0.9375,
     * about 1.09, for all three, which a normalized colour buffer stores as 1.0. The samplers must
     * be bound to units 0, 1 and 2 for Y, U and V.
     */
    final String fragmentShaderCode =
            "precision highp float;\n" +
                    "uniform sampler2D yTexSampler;\n" +
                    "uniform sampler2D uTexSampler;\n" +
                    "uniform sampler2D vTexSampler;\n" +
                    "varying vec2 yuvTexCoords;\n" +
                    "void main() {\n" +
                    "    float r, g, b, y, u, v;                         \n" +
                    "    y = texture2D(yTexSampler, yuvTexCoords).r;        \n" +
                    "    u = texture2D(uTexSampler, yuvTexCoords).r - 0.5;  \n" +
                    "    v = texture2D(vTexSampler, yuvTexCoords).r - 0.5;  \n" +
                    "\t y = 1.1643*(y-0.0625);\t\t\n" +
                    "\t r = y+1.5958*v;\t\t\t\n" +
                    "\t g = y-0.39173*u-0.81290*v;\t\n" +
                    "\t b = y+2.017*u;\t\t\t\t\n" +
                    "    gl_FragColor = vec4(r, g, b, 1.0);              \n" +
                    "}                                                  \n";


    /**
     * Text matches vertexShaderCode; it is compiled into its own program, mDrawYuv444Program.
     */
    final String vertexShaderCodeYUV444 =
            "attribute vec2 vPosition;\n"+
            "attribute vec2 vTexPos;\n"+
            "varying vec2 yuvTexCoords;\n"+
			"void main() {\n"+
			"  yuvTexCoords = vTexPos;\n"+
			"  gl_Position = vec4(vPosition.x, vPosition.y, 0, 1.);\n"+
			"}\n";


    /**
     * Does the same Y/U/V-to-RGB arithmetic as fragmentShaderCode; the 4:4:4 path differs only in
     * uploading U and V at full frame size, so all three textures map one texel per pixel over the
     * same 0..1 coordinates.
     */
    final String fragmentShaderCodeYUV444 =
            "precision highp float;\n"+
            "uniform sampler2D yTexSampler;\n"+
            "uniform sampler2D uTexSampler;\n"+
			"uniform sampler2D vTexSampler;\n"+
			"varying vec2 yuvTexCoords;\n"+
			"void main() {\n"+
			"\t float r, g, b, y, u, v;\t\t\t\t\t\t \n"+
			"\t y = texture2D(yTexSampler, yuvTexCoords).r;\t\t\n"+
			"\t u = texture2D(uTexSampler, yuvTexCoords).r - 0.5;\t\n"+
			"\t v = texture2D(vTexSampler, yuvTexCoords).r - 0.5;\t\n"+
            "\t y = 1.1643*(y-0.0625); \t\n"+
		    "\t r = y+1.5958*v;\t\t\t\n"+
			"\t g = y-0.39173*u-0.81290*v; \n"+
			"\t b = y+2.017*u; \t\t\t\n"+
			"\t gl_FragColor = vec4(r, g, b, 1.0); \t\t\t \n"+
			"}\t\t\t\t\t\t\t\t\t\t\t\t\t\n";

    /**
     * Pass-through vertex stage for the planar RGB program, using the varying name gbrTexCoords
     * that fragmentShaderCodeGbrp reads.
     */
    final String vertexShaderCodeGbrp =
            "attribute vec2 vPosition;\n" +
                    "attribute vec2 vTexPos;\n" +
                    "varying vec2 gbrTexCoords;\n" +
                    "void main() {\n" +
                    "  gbrTexCoords = vTexPos;\n" +
                    "  gl_Position = vec4(vPosition.x, vPosition.y, 0, 1.);\n" +
                    "}\n";

    /**
     * Reads each colour straight from its own plane with no conversion and reorders the G, B, R
     * samples into RGBA output; gTexSampler, bTexSampler and rTexSampler are set to units 0, 1 and
     * 2 at draw time.
     */
    final String fragmentShaderCodeGbrp =
            "precision highp float;\n" +
                    "uniform sampler2D gTexSampler;\n" +
                    "uniform sampler2D bTexSampler;\n" +
                    "uniform sampler2D rTexSampler;\n" +
                    "varying vec2 gbrTexCoords;\n" +
                    "void main() {\n" +
                    "    float g, b, r;                         \n" +
                    "    g = texture2D(gTexSampler, gbrTexCoords).r;        \n" +
                    "    b = texture2D(bTexSampler, gbrTexCoords).r;  \n" +
                    "    r = texture2D(rTexSampler, gbrTexCoords).r;  \n" +
                    "    gl_FragColor = vec4(r, g, b, 1.0);              \n" +
                    "}                                                  \n";


    /**
     * Twelve floats, six clip-space (x, y) pairs for two triangles, written by
     * glc_init_vertex_data_altas and handed to glVertexAttribPointer on every draw.
     */
    private FloatBuffer mDrawVertexBuffer;
    /**
     * Twelve floats of (s, t) texture coordinates, one pair per vertex in the same order as
     * mDrawVertexBuffer, rewritten for each frame by glc_prog_draw_prepare_param.
     */
    private FloatBuffer mDrawTextureCoordBuffer;
    /**
     * Program ids start at -1 and are replaced in the constructor by whatever
     * MaxviewerShaderHelp.loadProgram returns.
     */
    private int mDrawYuv420Program = -1;
    private int mDrawGbrpProgram = -1;

    /**
     * Locations are queried once in the constructor so draws need no per-frame string lookups;
     * each set belongs only to the program it was queried from.
     */
    private int maDrawYuv420PositionHandle = -1;
    private int maDrawYuv420TexturePosHandle = -1;
    private int maDrawYuv420SamplerYHandle = -1;
    private int maDrawYuv420SamplerUHandle = -1;
    private int maDrawYuv420SamplerVHandle = -1;

    private int maDrawGbrpPositionHandle = -1;
    private int maDrawGbrpTexturePosHandle = -1;
    private int maDrawGbrpSamplerGHandle = -1;
    private int maDrawGbrpSamplerBHandle = -1;
    private int maDrawGbrpSamplerRHandle = -1;

    private int mDrawYuv444Program = -1;
    private int maDrawYuv444PositionHandle = -1;
    private int maDrawYuv444TexturePosHandle = -1;
    private int maDrawYuv444SamplerYHandle = -1;
    private int maDrawYuv444SamplerUHandle = -1;
    private int maDrawYuv444SamplerVHandle = -1;

    /**
     * Runs the same compile-then-query sequence for each of the three programs; the location
     * queries must follow loadProgram because glGetAttribLocation and glGetUniformLocation need
     * the linked program id.
     */
    public MyStreamDrawer() {
        mDrawYuv420Program = MaxviewerShaderHelp.loadProgram(vertexShaderCode, fragmentShaderCode);
        maDrawYuv420PositionHandle = GLES20.glGetAttribLocation(mDrawYuv420Program, "vPosition");
        maDrawYuv420TexturePosHandle = GLES20.glGetAttribLocation(mDrawYuv420Program, "vTexPos");
        maDrawYuv420SamplerYHandle = GLES20.glGetUniformLocation(mDrawYuv420Program, "yTexSampler");
        maDrawYuv420SamplerUHandle = GLES20.glGetUniformLocation(mDrawYuv420Program, "uTexSampler");
        maDrawYuv420SamplerVHandle = GLES20.glGetUniformLocation(mDrawYuv420Program, "vTexSampler");

        mDrawGbrpProgram = MaxviewerShaderHelp.loadProgram(vertexShaderCodeGbrp, fragmentShaderCodeGbrp);
        maDrawGbrpPositionHandle = GLES20.glGetAttribLocation(mDrawGbrpProgram, "vPosition");
        maDrawGbrpTexturePosHandle = GLES20.glGetAttribLocation(mDrawGbrpProgram, "vTexPos");
        maDrawGbrpSamplerGHandle = GLES20.glGetUniformLocation(mDrawGbrpProgram, "gTexSampler");
        maDrawGbrpSamplerBHandle = GLES20.glGetUniformLocation(mDrawGbrpProgram, "bTexSampler");
        maDrawGbrpSamplerRHandle = GLES20.glGetUniformLocation(mDrawGbrpProgram, "rTexSampler");

        mDrawYuv444Program = MaxviewerShaderHelp.loadProgram(vertexShaderCodeYUV444, fragmentShaderCodeYUV444);
        maDrawYuv444PositionHandle = GLES20.glGetAttribLocation(mDrawYuv444Program, "vPosition");
        maDrawYuv444TexturePosHandle = GLES20.glGetAttribLocation(mDrawYuv444Program, "vTexPos");
        maDrawYuv444SamplerYHandle = GLES20.glGetUniformLocation(mDrawYuv444Program, "yTexSampler");
        maDrawYuv444SamplerUHandle = GLES20.glGetUniformLocation(mDrawYuv444Program, "uTexSampler");
        maDrawYuv444SamplerVHandle = GLES20.glGetUniformLocation(mDrawYuv444Program, "vTexSampler");

        // allocateDirect(24 * 2) gives 48 bytes, which asFloatBuffer views as 12 floats, exactly 6
        // vertices of 2 components; native byte order is needed because GL reads the memory
        // directly.
        mDrawVertexBuffer = ByteBuffer.allocateDirect(24 * 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mDrawTextureCoordBuffer = ByteBuffer.allocateDirect(24 * 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
	
    /**
     * Loops because glGetError reports one flag per call; it drains every pending error, logging
     * each code with the given operation label.
     */
    void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.v(TAG, "after " + op + " glError (" + error + ")");
        }
    }

	//u and v planes are half size
	private void prog_do_draw_yuv420_ex(GL10 gl, StreamDecodeFrame displayFrame , FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
		// Each call generates three new texture names, fills them and deletes them after the draw,
		// so no texture survives between frames.
		int[] glSamplerId_y = new int[1];
		int[] glSamplerId_u = new int[1];
		int[] glSamplerId_v = new int[1];

		//bank y
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// Texture unit 0 is active while the Y texture is bound, so Y lands on the unit the Y
		// sampler uniform is set to below.
		GLES20.glGenTextures(1, glSamplerId_y, 0);
		GLES20.glBindTexture(GL10.GL_TEXTURE_2D, glSamplerId_y[0]);
		// Alignment 1 lets rows of any byte width be read back to back; with the default of 4, a
		// 1918-wide frame, whose chroma rows are 959 bytes, would be read as padded rows and
		// shear.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1);
		// A minifying filter without mipmaps is required: the default min filter uses mipmaps, and
		// a texture without them is incomplete and samples as black.
		GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// OpenGL ES 2.0 needs clamp-to-edge on both axes for non-power-of-two textures, such as
		// 1920x1080 frames, to be complete.
		GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // Rewinds so the upload reads the plane from its first byte; the Android GL bindings read
        // from the buffer's current position.
        displayFrame.y.position(0);
		// GL_LUMINANCE copies each byte into the red, green and blue channels, which is why the
		// shader reads .r.
		gl.glTexImage2D(
				GL10.GL_TEXTURE_2D,
				0,
				GLES20.GL_LUMINANCE,
				displayFrame.data_width ,
				displayFrame.data_height,
				0,
				GLES20.GL_LUMINANCE,
				GLES20.GL_UNSIGNED_BYTE,
				displayFrame.y);

		//bank u
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glGenTextures(1, glSamplerId_u, 0);
		GLES20.glBindTexture(GL10.GL_TEXTURE_2D, glSamplerId_u[0]);
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1);
		GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        displayFrame.u.position(0);
		// Chroma is uploaded at half width and half height with integer division, so a 1920x1080
		// frame gives 960x540 U and V textures, which the shared 0..1 texture coordinates stretch
		// over the full quad.
		gl.glTexImage2D(
				GL10.GL_TEXTURE_2D,
				0,
				GLES20.GL_LUMINANCE,
				displayFrame.data_width / 2,
				displayFrame.data_height / 2,
				0,
				GLES20.GL_LUMINANCE,
				GLES20.GL_UNSIGNED_BYTE,
				displayFrame.u);

		//bank v
		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		GLES20.glGenTextures(1, glSamplerId_v, 0);
		GLES20.glBindTexture(GL10.GL_TEXTURE_2D, glSamplerId_v[0]);
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1);
		GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        displayFrame.v.position(0);
		gl.glTexImage2D(
				GL10.GL_TEXTURE_2D,
				0,
				GLES20.GL_LUMINANCE,
				displayFrame.data_width / 2,
				displayFrame.data_height / 2,
				0,
				GLES20.GL_LUMINANCE,
				GLES20.GL_UNSIGNED_BYTE,
				displayFrame.v);

		// The program is bound after the uploads; the attribute pointers take the caller's
		// client-side buffers, 2 floats per vertex, stride 0 meaning tightly packed.
		GLES20.glUseProgram(mDrawYuv420Program);
		GLES20.glVertexAttribPointer(maDrawYuv420PositionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
		GLES20.glVertexAttribPointer(maDrawYuv420TexturePosHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
		GLES20.glEnableVertexAttribArray(maDrawYuv420PositionHandle);
		GLES20.glEnableVertexAttribArray(maDrawYuv420TexturePosHandle);

        // Sampler values are unit numbers, not texture ids: 0, 1 and 2 match the GL_TEXTURE0 to
        // GL_TEXTURE2 units activated above, and both sides must change together.
        GLES20.glUniform1i(maDrawYuv420SamplerYHandle, 0);
        GLES20.glUniform1i(maDrawYuv420SamplerUHandle, 1);
        GLES20.glUniform1i(maDrawYuv420SamplerVHandle, 2);


		// Six vertices read from the 12-float buffers form two triangles covering the whole
		// surface.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

		//release all
		GLES20.glDeleteTextures(1,glSamplerId_y,0);
		GLES20.glDeleteTextures(1,glSamplerId_u,0);
		GLES20.glDeleteTextures(1,glSamplerId_v,0);
		// This unbinds only the active unit, which is GL_TEXTURE2 at this point; unbinding the
		// program leaves later GL code starting from no program.
		GLES20.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		GLES20.glUseProgram(0);
	}

    //all planes are full size
    private void prog_do_draw_yuv444_ex(GL10 gl, StreamDecodeFrame displayFrame, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // Same sequence as prog_do_draw_yuv420_ex, except that U and V are uploaded at the full
        // data_width by data_height, so every plane must hold width times height bytes.
        int[] glSamplerId_y = new int[1];
        int[] glSamplerId_u = new int[1];
        int[] glSamplerId_v = new int[1];

        //bank y
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glGenTextures(1, glSamplerId_y, 0);
        GLES20.glBindTexture(GL10.GL_TEXTURE_2D, glSamplerId_y[0]);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        displayFrame.y.position(0);
        gl.glTexImage2D(
                GL10.GL_TEXTURE_2D,
                0,
                GLES20.GL_LUMINANCE,
                displayFrame.data_width ,
                displayFrame.data_height,
                0,
                GLES20.GL_LUMINANCE,
                GLES20.GL_UNSIGNED_BYTE,
                displayFrame.y);

        //bank u
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glGenTextures(1, glSamplerId_u, 0);
        GLES20.glBindTexture(GL10.GL_TEXTURE_2D, glSamplerId_u[0]);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        displayFrame.u.position(0);
        // Full-size chroma: for a 1920x1080 frame, U and V are each read as 2,073,600 bytes.
        gl.glTexImage2D(
                GL10.GL_TEXTURE_2D,
                0,
                GLES20.GL_LUMINANCE,
                displayFrame.data_width,
                displayFrame.data_height,
                0,
                GLES20.GL_LUMINANCE,
                GLES20.GL_UNSIGNED_BYTE,
                displayFrame.u);

        //bank v
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glGenTextures(1, glSamplerId_v, 0);
        GLES20.glBindTexture(GL10.GL_TEXTURE_2D, glSamplerId_v[0]);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        displayFrame.v.position(0);
        gl.glTexImage2D(
                GL10.GL_TEXTURE_2D,
                0,
                GLES20.GL_LUMINANCE,
                displayFrame.data_width,
                displayFrame.data_height,
                0,
                GLES20.GL_LUMINANCE,
                GLES20.GL_UNSIGNED_BYTE,
                displayFrame.v);

        // Uses the 4:4:4 program and its own cached handles; locations belong to the program they
        // were queried from, so the 4:2:0 handles are not used here even though the shader text is
        // the same.
        GLES20.glUseProgram(mDrawYuv444Program);
        GLES20.glVertexAttribPointer(maDrawYuv444PositionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(maDrawYuv444TexturePosHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(maDrawYuv444PositionHandle);
        GLES20.glEnableVertexAttribArray(maDrawYuv444TexturePosHandle);

        // Units 0, 1 and 2 again match the active-texture calls for Y, U and V above.
        GLES20.glUniform1i(maDrawYuv444SamplerYHandle, 0);
        GLES20.glUniform1i(maDrawYuv444SamplerUHandle, 1);
        GLES20.glUniform1i(maDrawYuv444SamplerVHandle, 2);


        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        //release all
        GLES20.glDeleteTextures(1,glSamplerId_y,0);
        GLES20.glDeleteTextures(1,glSamplerId_u,0);
        GLES20.glDeleteTextures(1,glSamplerId_v,0);
        GLES20.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Planar RGB stored in the y, u and v fields in the order G, B, R; they go to units 0, 1 and 2
     * and the shader puts them back in RGB order. Unpack alignment is set to 1 here because the
     * planes are tightly packed.
     */
    private void prog_do_draw_gbrp_ex(GL10 gl, StreamDecodeFrame displayFrame, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // Texture names are generated fresh for each call and deleted at the end, as in the YUV
        // paths.
        int[] glSamplerId_g = new int[1];
        int[] glSamplerId_b = new int[1];
        int[] glSamplerId_r = new int[1];
        //bank g
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glGenTextures(1, glSamplerId_g, 0);
        GLES20.glBindTexture(GL10.GL_TEXTURE_2D, glSamplerId_g[0]);
        // Pixel-store settings are context state rather than per texture, so the unpack alignment
        // of 1 set here still applies when the B and R planes are uploaded.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // The y field holds the G plane and goes to unit 0, the unit gTexSampler is set to.
        displayFrame.y.position(0);
        gl.glTexImage2D(
                GL10.GL_TEXTURE_2D,
                0,
                GLES20.GL_LUMINANCE,
                displayFrame.data_width,
                displayFrame.data_height,
                0,
                GLES20.GL_LUMINANCE,
                GLES20.GL_UNSIGNED_BYTE,
                displayFrame.y);

        //bank b
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glGenTextures(1, glSamplerId_b, 0);
        GLES20.glBindTexture(GL10.GL_TEXTURE_2D, glSamplerId_b[0]);
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // The u field holds the B plane, uploaded at full size to unit 1.
        displayFrame.u.position(0);
        gl.glTexImage2D(
                GL10.GL_TEXTURE_2D,
                0,
                GLES20.GL_LUMINANCE,
                displayFrame.data_width,
                displayFrame.data_height,
                0,
                GLES20.GL_LUMINANCE,
                GLES20.GL_UNSIGNED_BYTE,
                displayFrame.u);

        //bank r
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glGenTextures(1, glSamplerId_r, 0);
        GLES20.glBindTexture(GL10.GL_TEXTURE_2D, glSamplerId_r[0]);
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // The v field holds the R plane, uploaded at full size to unit 2.
        displayFrame.v.position(0);
        gl.glTexImage2D(
                GL10.GL_TEXTURE_2D,
                0,
                GLES20.GL_LUMINANCE,
                displayFrame.data_width,
                displayFrame.data_height,
                0,
                GLES20.GL_LUMINANCE,
                GLES20.GL_UNSIGNED_BYTE,
                displayFrame.v);

        // Binds the planar RGB program and points its attributes at the shared coordinate buffers,
        // 2 floats per vertex.
        GLES20.glUseProgram(mDrawGbrpProgram);
        GLES20.glVertexAttribPointer(maDrawGbrpPositionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(maDrawGbrpTexturePosHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(maDrawGbrpPositionHandle);
        GLES20.glEnableVertexAttribArray(maDrawGbrpTexturePosHandle);

        // The G, B and R samplers read units 0, 1 and 2, matching the order in which the y, u and
        // v fields were uploaded.
        GLES20.glUniform1i(maDrawGbrpSamplerGHandle, 0);
        GLES20.glUniform1i(maDrawGbrpSamplerBHandle, 1);
        GLES20.glUniform1i(maDrawGbrpSamplerRHandle, 2);


        // Two triangles from six vertices cover the surface, each fragment taking its colour
        // straight from the three planes.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        //release all
        GLES20.glDeleteTextures(1, glSamplerId_g, 0);
        GLES20.glDeleteTextures(1, glSamplerId_b, 0);
        GLES20.glDeleteTextures(1, glSamplerId_r, 0);
        GLES20.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Writes two triangles covering clip space from (-1,-1) to (1,1), ordered top-left,
     * bottom-left, bottom-right, then top-left, bottom-right, top-right;
     * glc_prog_draw_prepare_param writes the texture coordinates in this same corner order.
     * Absolute puts leave the buffer position at 0 for glVertexAttribPointer, and the buffer needs
     * dst_vertex_offset + 12 floats or put throws IndexOutOfBoundsException.
     */
    void glc_init_vertex_data_altas(int width, int height, FloatBuffer mVerticeData, int dst_vertex_offset) {
        float[] vertex_data = {
                -1.f, 1.f,
                -1.f, -1.f,
                1.f, -1.f,

                -1.f, 1.f,
                1.f, -1.f,
                1.f, 1.f
        };

        mVerticeData.put(dst_vertex_offset + 0, vertex_data[0]);
        mVerticeData.put(dst_vertex_offset + 1, vertex_data[1]);
        mVerticeData.put(dst_vertex_offset + 2, vertex_data[2]);
        mVerticeData.put(dst_vertex_offset + 3, vertex_data[3]);
        mVerticeData.put(dst_vertex_offset + 4, vertex_data[4]);
        mVerticeData.put(dst_vertex_offset + 5, vertex_data[5]);

        mVerticeData.put(dst_vertex_offset + 6, vertex_data[6]);
        mVerticeData.put(dst_vertex_offset + 7, vertex_data[7]);
        mVerticeData.put(dst_vertex_offset + 8, vertex_data[8]);
        mVerticeData.put(dst_vertex_offset + 9, vertex_data[9]);
        mVerticeData.put(dst_vertex_offset + 10, vertex_data[10]);
        mVerticeData.put(dst_vertex_offset + 11, vertex_data[11]);
    }

    /**
     * Fills rectT from the next four ints in left, top, right, bottom order using relative gets,
     * so the buffer position advances by 4; with fewer than 4 ints remaining,
     * BufferUnderflowException is thrown and rectT is left partly written.
     */
    void ReadRectFromBuffer(IntBuffer IntegerBuffer, Rect rectT) {
        rectT.left = IntegerBuffer.get();
        rectT.top = IntegerBuffer.get();
        rectT.right = IntegerBuffer.get();
        rectT.bottom = IntegerBuffer.get();
    }

    /**
     * The parameters shadow the fields of the same names, so it writes whichever buffers the
     * caller passes. Left and right are divided by refreshWidth and later multiplied by
     * refreshWidth / data_width, so for non-zero sizes they come out as 0 and about 1; for example
     * data_width 1920 and refresh_width 1280 give right 1.5, times 0.667, which is 1.0.
     */
    void glc_prog_draw_prepare_param(StreamDecodeFrame displayFrame ,FloatBuffer mDrawVertexBuffer ,FloatBuffer mDrawTextureCoordBuffer) {
        float left = 0;
        float top = 0;
        float right = 0;
        float bottom = 0;
        float refreshWidth;
        float refreshHeight;
        float ratioUVx = 0;
        float ratioUVy = 0;
        float verCoord_tmp_left = 0;
        float verCoord_tmp_top=0;
        float verCoord_tmp_right=0;
        float verCoord_tmp_bottom =0;

        Rect rectT = new Rect();


        //参考表面大小
        refreshWidth = displayFrame.refresh_width;
        // Both refresh sizes and both data sizes act as divisors below; a zero gives infinite or
        // NaN coordinates.
        refreshHeight = displayFrame.refresh_height;

        //第一组顶点坐标，渲染表面x方向为[-1f,1f] y方向为[1f,-1f]
        glc_init_vertex_data_altas(displayFrame.refresh_width,
                displayFrame.refresh_height,
                mDrawVertexBuffer,
                0);

        //第二组纹理坐标，帧x方向为[0,data_width] y方向为[0,data_height]
        rectT.left=0;
        // The rectangle always spans the whole frame, from (0,0) to (data_width, data_height).
        rectT.top=0;
        rectT.right=displayFrame.data_width;
        rectT.bottom=displayFrame.data_height;

        left = rectT.left;
        right = rectT.right;
        left /= refreshWidth;
        right /= refreshWidth;

        // Flag 1 flips the vertical coordinates: with refresh_height equal to data_height, top
        // becomes 1 and bottom 0 after scaling, so the first uploaded row is drawn at the bottom
        // edge; any other value gives top 0 and bottom 1.
        if (displayFrame.top_down_flag == 1) {
            //纹理是自顶向下
            top = 1.0f - rectT.top / refreshHeight;
            // When the heights differ, the flipped pair is shifted, not just reversed:
            // refresh_height 540 and data_height 1080 give top 0.5 and bottom -0.5 after the
            // ratio, and clamp-to-edge repeats the edge row over the negative part.
            bottom = 1.0f - rectT.bottom / refreshHeight;
        } else {
            //自底向上
            top = rectT.top;
            bottom = rectT.bottom;
            top /= refreshHeight;
            bottom /= refreshHeight;
        }

        //UV坐标做等比变换
        ratioUVx = refreshWidth / displayFrame.data_width;
        ratioUVy = refreshHeight / displayFrame.data_height;

        //纹理坐标变换
        verCoord_tmp_left = left * ratioUVx;
        verCoord_tmp_top = top * ratioUVy;
        verCoord_tmp_right = right * ratioUVx;
        verCoord_tmp_bottom = bottom * ratioUVy;

        //左上角
        mDrawTextureCoordBuffer.put(0 * 2 + 0, verCoord_tmp_left);
        mDrawTextureCoordBuffer.put(0 * 2 + 1, verCoord_tmp_top);

        //左下角
        mDrawTextureCoordBuffer.put(0 * 2 + 2, verCoord_tmp_left);
        mDrawTextureCoordBuffer.put(0 * 2 + 3, verCoord_tmp_bottom);

        //右下角
        mDrawTextureCoordBuffer.put(0 * 2 + 4, verCoord_tmp_right);
        mDrawTextureCoordBuffer.put(0 * 2 + 5, verCoord_tmp_bottom);

        //左上角
        mDrawTextureCoordBuffer.put(0 * 2 + 6, verCoord_tmp_left);
        mDrawTextureCoordBuffer.put(0 * 2 + 7, verCoord_tmp_top);

        //右下角
        mDrawTextureCoordBuffer.put(0 * 2 + 8, verCoord_tmp_right);
        mDrawTextureCoordBuffer.put(0 * 2 + 9, verCoord_tmp_bottom);

        //右上角
        mDrawTextureCoordBuffer.put(0 * 2 + 10, verCoord_tmp_right);
        mDrawTextureCoordBuffer.put(0 * 2 + 11, verCoord_tmp_top);
    }

    /**
     * Fills the shared coordinate buffers before any draw routine reads them. Format 1 draws 4:2:0
     * YUV, format 2 draws planar G/B/R, and every other value, including unknown codes, takes the
     * 4:4:4 path. It must run on the GL thread, and because the buffers are shared, concurrent
     * calls on one instance interfere.
     */
    public void RenderStreamFrame(GL10 gl, StreamDecodeFrame displayFrame) {
        glc_prog_draw_prepare_param(displayFrame, this.mDrawVertexBuffer, this.mDrawTextureCoordBuffer);
        if (displayFrame.format == 1) {
            prog_do_draw_yuv420_ex(gl, displayFrame, this.mDrawVertexBuffer, this.mDrawTextureCoordBuffer);
        }
        else if(displayFrame.format == 2) {
            prog_do_draw_gbrp_ex(gl, displayFrame, this.mDrawVertexBuffer, this.mDrawTextureCoordBuffer);
        }
        else
        {
            prog_do_draw_yuv444_ex(gl, displayFrame, this.mDrawVertexBuffer, this.mDrawTextureCoordBuffer);
        }
    }
}
