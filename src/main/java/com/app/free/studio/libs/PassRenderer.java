package com.app.free.studio.libs;

import android.opengl.GLES20;

import com.app.free.studio.crop.ShaderCompiler;

/**
 * Draws an animated scene on a quad that fills the ortho view, with one program per pass: -1 the
 * single-pass scene, 0 the first pass of mode 7 (a still star field) and 1 its second pass, which
 * animates the texture pass 0 was drawn into.
 */
public final class PassRenderer
{
  static final String VERTEX_SHADER = "uniform mat4 u_MVPMatrix;\n"
          + "uniform float u_Scale;\n"
          + "attribute vec4 a_Position;\n"
          + "attribute vec2 a_TexCoord;\n"
          + "varying vec2 v_TexCoord;\n"
          + "void main() {\n"
          + "  v_TexCoord = a_TexCoord;\n"
          + "  gl_Position = u_MVPMatrix * vec4(a_Position.xyz * u_Scale, 1.0);\n"
          + "}\n";
  private static final String FRAGMENT_HEADER = "precision mediump float;\n"
          + "uniform float u_Time;\n"
          + "uniform vec2 u_Resolution;\n"
          + "uniform sampler2D u_Texture;\n"
          + "varying vec2 v_TexCoord;\n";
  private static final String[] FRAGMENT_SHADERS = {
          "void main() {\n"
                  + "  vec2 p = v_TexCoord - 0.5;\n"
                  + "  p.x *= u_Resolution.x / u_Resolution.y;\n"
                  + "  float wave = 0.5 + 0.5 * sin(12.0 * length(p) - u_Time * 2.0);\n"
                  + "  gl_FragColor = vec4(0.1, 0.3 + 0.3 * wave, 0.6 + 0.4 * wave, 1.0);\n"
                  + "}\n",
          "void main() {\n"
                  + "  vec2 cell = floor(v_TexCoord * u_Resolution / 4.0);\n"
                  + "  float n = fract(sin(dot(cell, vec2(12.9898, 78.233))) * 43758.5453);\n"
                  + "  gl_FragColor = vec4(vec3(step(0.98, n)), 1.0);\n"
                  + "}\n",
          "void main() {\n"
                  + "  vec4 stars = texture2D(u_Texture, fract(v_TexCoord + vec2(u_Time * 0.01, 0.0)));\n"
                  + "  float twinkle = 0.6 + 0.4 * sin(u_Time * 3.0 + v_TexCoord.y * 40.0);\n"
                  + "  gl_FragColor = vec4(stars.rgb * twinkle + vec3(0.0, 0.02, 0.08), 1.0);\n"
                  + "}\n"};

  public long startTime = System.nanoTime();
  private final boolean flipped;
  private final int[] programs = new int[FRAGMENT_SHADERS.length];
  private int pass = -1;
  private VertexUploader quad;
  private int width;
  private int height;

  /**
   * When flipped, the quad samples its texture upside down.
   */
  public PassRenderer(LockScreenGLView view, boolean flipped)
  {
    this.flipped = flipped;
    for (int i = 0; i < this.programs.length; i++) {
      this.programs[i] = ShaderCompiler.Loader.createProgram(VERTEX_SHADER, FRAGMENT_HEADER + FRAGMENT_SHADERS[i]);
    }
    resize(1, 1);
  }

  public final void setPass(int pass)
  {
    this.pass = pass;
  }

  /**
   * Uses the pass's program and sets its uniforms; a texture of -1 binds none.
   */
  public final void prepare(float[] mvp, int texture)
  {
    int program = this.programs[this.pass + 1];
    GLES20.glUseProgram(program);
    GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_MVPMatrix"), 1, false, mvp, 0);
    GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "u_Scale"), 1.0F);
    GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "u_Time"), (System.nanoTime() - this.startTime) / 1.0E9F);
    GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "u_Resolution"), this.width, this.height);
    if (texture != -1) {
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
      GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_Texture"), 0);
    }
  }

  public final void draw()
  {
    drawQuad(this.quad, this.programs[this.pass + 1]);
  }

  public final void resize(int width, int height)
  {
    this.width = width;
    this.height = height;
    this.quad = quad((float) width / height, 1.0F, 0.0F, this.flipped);
  }

  /**
   * A quad of the given half sizes at depth z, as x, y, z, u, v per corner for a triangle strip,
   * with v = 0 at the top as bitmaps are uploaded.
   */
  static VertexUploader quad(float halfWidth, float halfHeight, float z, boolean flipped)
  {
    float top = flipped ? 1.0F : 0.0F;
    return new VertexUploader(new float[] {
            -halfWidth, halfHeight, z, 0.0F, top,
            -halfWidth, -halfHeight, z, 0.0F, 1.0F - top,
            halfWidth, halfHeight, z, 1.0F, top,
            halfWidth, -halfHeight, z, 1.0F, 1.0F - top});
  }

  static void drawQuad(VertexUploader quad, int program)
  {
    quad.bindAttribute(0, GLES20.glGetAttribLocation(program, "a_Position"), 3, 20);
    quad.bindAttribute(3, GLES20.glGetAttribLocation(program, "a_TexCoord"), 2, 20);
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
  }
}
