/*
 * Draws a texture on a unit quad using the vertex shader it shares with PassRenderer. The program
 * is compiled once in the constructor. Each draw sets the matrix, scale and sampler uniforms,
 * binds the texture to unit 0 and hands the quad to PassRenderer.drawQuad.
 */
package com.app.free.studio.libs;

import android.opengl.GLES20;

import com.app.free.studio.crop.ShaderCompiler;

/**
 * Draws the glow texture on a square of half size scale, with MatrixStack's MVP.
 */
public final class OverlayRenderer
{
  private static final String FRAGMENT_SHADER = "precision mediump float;\n"
          + "uniform sampler2D u_Texture;\n"
          + "varying vec2 v_TexCoord;\n"
          + "void main() {\n"
          + "  gl_FragColor = texture2D(u_Texture, v_TexCoord);\n"
          + "}\n";

  /**
   * Public and read again on every draw, so a change shows on the next frame.
   */
  public float scale;
  private final int program;
  /**
   * Half sizes 1 by 1 at depth 0, unflipped; with scale 0.5 the shader shrinks it to corners at
   * plus or minus 0.5.
   */
  private final VertexUploader quad = PassRenderer.quad(1.0F, 1.0F, 0.0F, false);

  public OverlayRenderer(LockScreenGLView view, float scale)
  {
    this.scale = scale;
    // Needs the current GL context; if compiling or linking fails, program holds 0.
    this.program = ShaderCompiler.Loader.createProgram(PassRenderer.VERTEX_SHADER, FRAGMENT_SHADER);
  }

  public final void draw(int texture)
  {
    GLES20.glUseProgram(this.program);
    GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(this.program, "u_MVPMatrix"), 1, false, MatrixStack.getMvpMatrix(), 0);
    GLES20.glUniform1f(GLES20.glGetUniformLocation(this.program, "u_Scale"), this.scale);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
    GLES20.glUniform1i(GLES20.glGetUniformLocation(this.program, "u_Texture"), 0);
    PassRenderer.drawQuad(this.quad, this.program);
  }
}
