/*
 * Draws a fixed-size set of indexed points with a shader program whose sources come from Native.
 * drawParticles advances the trail buffer, selects the program, and sets the time, texture and
 * resolution uniforms and the index attribute. prepareFrame then clears the bound target, turns on
 * additive blending and draws the points. Both must run on the GL thread in that order, as
 * LockScreenGLView does, since the draw uses the state set by drawParticles.
 */
package com.app.free.studio.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.app.free.studio.crop.ShaderCompiler;

public final class ParticleRenderer
{
  private int program;
  private final int indexLocation;
  private final int timeLocation;
  private final int unitLocation;
  private final int resolutionLocation;
  private long startTime;
  private TrailBuffer particles;

  /**
   * Must run with a current GL context; the start time set here is the zero point of u_Time.
   */
  public ParticleRenderer(Context context)
  {
    this.program = ShaderCompiler.Loader.createProgram(Native.getLegalParv(context), Native.getLegalParf(context));

    this.timeLocation = GLES20.glGetUniformLocation(this.program, "u_Time");

    this.unitLocation = GLES20.glGetUniformLocation(this.program, "u_Unit");

    this.resolutionLocation = GLES20.glGetUniformLocation(this.program, "resolution");

    this.indexLocation = GLES20.glGetAttribLocation(this.program, "a_Index");

    this.startTime = System.nanoTime();
    this.particles = new TrailBuffer(10000);
  }

  /**
   * Returns 0 when no texture name was generated or the resource failed to decode; in the second
   * case the generated name is deleted. With inScaled off, the bitmap keeps its pixel size.
   * Mipmaps are generated because the minifying filter samples them.
   */
  public static int loadTexture(Context context, int resourceId) {
    int textureId = 0;
    int[] handles = new int[1];
    GLES20.glGenTextures(1, handles, 0);
    if (handles[0] != 0)
    {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inScaled = false;
      Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
      if (bitmap == null) {
        GLES20.glDeleteTextures(1, handles, 0);
      } else {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handles[0]);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        bitmap.recycle();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        textureId = handles[0];
      }
    }
    return textureId;
  }

  public final void drawParticles(int textureID, int screenWidth, int screenHeight) {
    GLES20.glUseProgram(this.program);

    // Seconds since construction or since the last resetTime.
    float time = (System.nanoTime() - this.startTime) / 1.0E9F;
    // 1000 steps per call over 10000 slots, so the write position returns to its start every ten
    // frames.
    for (int i = 0; i < 1000; i++)
    {
      this.particles.advance();
    }
    GLES20.glUniform1f(this.timeLocation, time);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
    GLES20.glUniform1i(this.unitLocation, 0);
    GLES20.glUniform2f(this.resolutionLocation, screenWidth, screenHeight);

    this.particles.uploadTo(this);
  }

  public final void resetTime() {
    this.startTime = System.nanoTime();
  }

  public final void prepareFrame(int width, int height) {
    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    GLES20.glViewport(0, 0, width, height);

    GLES20.glEnable(GLES20.GL_BLEND);
    // Additive blending, so overlapping points add their colors.
    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);

    this.particles.draw();
    GLES20.glDisable(GLES20.GL_BLEND);
  }

  public final int getIndexLocation() {
    return this.indexLocation;
  }
}
