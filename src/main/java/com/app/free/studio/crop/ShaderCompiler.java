/*
 * Builds OpenGL ES 2.0 programs from vertex and fragment source strings. Loader.createProgram
 * compiles each stage through compile and links only when both stages compiled. Any failure is
 * logged and reported to the caller as 0.
 */
package com.app.free.studio.crop;

import android.opengl.GLES20;
import android.util.Log;

public final class ShaderCompiler
{
  private static final String TAG = "ShaderCompiler";

  public static final class Loader
  {
    /**
     * Compiles both shaders and links them. Returns 0 when either fails to compile or the link
     * fails, after logging why.
     */
    public static int createProgram(String vertexSource, String fragmentSource)
    {
      int vertexShader = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
      int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
      // If either stage failed, the program is never created or linked, and 0 is returned.
      if (vertexShader == 0 || fragmentShader == 0) {
        return 0;
      }
      int program = GLES20.glCreateProgram();
      GLES20.glAttachShader(program, vertexShader);
      GLES20.glAttachShader(program, fragmentShader);
      GLES20.glLinkProgram(program);
      int[] status = new int[1];
      GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
      // A zero link status means the link failed, so the program is deleted and the caller gets 0
      // instead of an unusable name.
      if (status[0] == 0) {
        Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
        GLES20.glDeleteProgram(program);
        return 0;
      }
      return program;
    }

    /**
     * Returns the shader name on success. On a zero compile status it logs the info log under TAG,
     * deletes the shader and returns 0, which is the value createProgram checks.
     */
    private static int compile(int type, String source)
    {
      int shader = GLES20.glCreateShader(type);
      GLES20.glShaderSource(shader, source);
      GLES20.glCompileShader(shader);
      int[] status = new int[1];
      GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
      if (status[0] == 0) {
        Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        GLES20.glDeleteShader(shader);
        return 0;
      }
      return shader;
    }
  }
}
