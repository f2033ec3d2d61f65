/*
 * Compiles vertex and fragment GLSL sources into a linked GL program, returning 0 on any failure
 * after logging the info log and deleting what was created. loadProgram calls loadShader once for
 * each stage. checkGlError logs every pending GL error under a caller-supplied label.
 */
package com.pelviza.maxviewer;

import android.opengl.GLES20;
import android.util.Log;

public class MaxviewerShaderHelp {
    private static String TAG = "VernierShaderHelp";

    public static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        // glCreateShader returns 0 on failure, and 0 is also what this method returns when
        // compiling fails, so callers test for 0.
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                Log.e(TAG, GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, pixelShader);
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] == 0) {
                Log.e(TAG, "Error linking program:");
                Log.e(TAG, GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            } else {
                // After a successful link the program keeps the shaders it needs, so the shader
                // objects can be deleted here.
                GLES20.glDeleteShader(vertexShader);
                GLES20.glDeleteShader(pixelShader);
            }
        }
        return program;
    }

    public static void checkGlError(String glOperation) {
        int error;
        // GL can hold several error flags at once, so it loops until GL_NO_ERROR to drain and log
        // them all.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, glOperation + ": glError " + error);
        }
    }
}
