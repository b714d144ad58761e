package com.app.free.studio.libs;

import android.opengl.GLES20;

import com.app.free.studio.crop.ShaderCompiler;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a texture displaced by the live ripples of a shared pool of ten, on a quad as wide as the
 * view at the depth the caller passes, with a second texture mixed in on the waves.
 */
public final class RippleRenderer
{
  private static final String FRAGMENT_SHADER = "precision mediump float;\n"
          + "uniform sampler2D u_TextureA;\n"
          + "uniform sampler2D u_TextureB;\n"
          + "uniform float u_MixB;\n"
          + "uniform float u_Highlight;\n"
          + "uniform float u_Aspect;\n"
          + "uniform vec3 u_Params;\n"
          + "uniform vec4 u_Ripples[10];\n"
          + "varying vec2 v_TexCoord;\n"
          + "void main() {\n"
          + "  vec2 offset = vec2(0.0);\n"
          + "  float wave = 0.0;\n"
          + "  for (int i = 0; i < 10; i++) {\n"
          + "    vec4 r = u_Ripples[i];\n"
          + "    vec2 d = (v_TexCoord - r.xy) * vec2(1.0, u_Aspect);\n"
          + "    float ring = length(d) - r.z * u_Params.x;\n"
          + "    float w = sin(ring * 60.0) * exp(-abs(ring) * 30.0) * r.w * max(0.0, 1.0 - r.z / u_Params.z);\n"
          + "    offset += normalize(d + 0.00001) * w;\n"
          + "    wave += abs(w);\n"
          + "  }\n"
          + "  vec2 uv = v_TexCoord + offset * u_Params.y * 0.01;\n"
          + "  vec4 color = mix(texture2D(u_TextureA, uv), texture2D(u_TextureB, uv), u_MixB * min(wave, 1.0));\n"
          + "  gl_FragColor = color + vec4(vec3(u_Highlight * wave * 0.2), 0.0);\n"
          + "}\n";

  static final Pool pool = new Pool();
  static int pass = -1;

  public final int program;
  /** Ripple speed in texture widths a second, strength, and lifetime in seconds. */
  public final float[] params = {0.4F, 2.0F, 2.0F};
  public final boolean mirrored;
  private VertexUploader quad;
  private float aspect;

  public RippleRenderer(LockScreenGLView view, int width, int height, float x, float z, boolean mirrored)
  {
    this.mirrored = mirrored;
    this.program = ShaderCompiler.Loader.createProgram(PassRenderer.VERTEX_SHADER, FRAGMENT_SHADER);
    resize(width, height, x, z);
  }

  /** Ends every ripple. */
  public static void reset()
  {
    for (Ripple ripple : pool.ripples) {
      ripple.active = false;
    }
  }

  /** Pass 0 is the pass over an offscreen scene, which lights the wave crests. */
  public static void setPass(int value)
  {
    pass = value;
  }

  /**
   * Samples texA displaced by the live ripples; texB, unless -1, is mixed in on the waves.
   */
  public final void draw(int texA, int texB, float[] mvp)
  {
    GLES20.glUseProgram(this.program);
    GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(this.program, "u_MVPMatrix"), 1, false, mvp, 0);
    GLES20.glUniform1f(GLES20.glGetUniformLocation(this.program, "u_Scale"), 1.0F);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texA);
    GLES20.glUniform1i(GLES20.glGetUniformLocation(this.program, "u_TextureA"), 0);
    if (texB != -1) {
      GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texB);
      GLES20.glUniform1i(GLES20.glGetUniformLocation(this.program, "u_TextureB"), 1);
    }
    GLES20.glUniform1f(GLES20.glGetUniformLocation(this.program, "u_MixB"), texB != -1 ? 1.0F : 0.0F);
    GLES20.glUniform1f(GLES20.glGetUniformLocation(this.program, "u_Highlight"), pass == 0 ? 1.0F : 0.0F);
    GLES20.glUniform1f(GLES20.glGetUniformLocation(this.program, "u_Aspect"), this.aspect);
    GLES20.glUniform3fv(GLES20.glGetUniformLocation(this.program, "u_Params"), 1, this.params, 0);
    GLES20.glUniform4fv(GLES20.glGetUniformLocation(this.program, "u_Ripples"), 10, pool.liveRipples(this.params[2]), 0);
    PassRenderer.drawQuad(this.quad, this.program);
  }

  /** Rebuilds the quad: x wide, at depth z, in the view's aspect. */
  public final void resize(int width, int height, float x, float z)
  {
    this.aspect = (float) height / width;
    this.quad = PassRenderer.quad(x / 2.0F, x / 2.0F * this.aspect, z, false);
  }

  static final class Pool
  {
    final List<Ripple> ripples = new ArrayList<>();

    Pool()
    {
      for (int i = 0; i < 10; i++) {
        this.ripples.add(new Ripple());
      }
    }

    /** x, y, age in seconds and 1 for each ripple started less than lifetime seconds ago. */
    float[] liveRipples(float lifetime)
    {
      float[] data = new float[40];
      long now = System.currentTimeMillis();
      for (int i = 0; i < 10; i++) {
        Ripple ripple = this.ripples.get(i);
        float age = (now - ripple.startTime) / 1000.0F;
        if (ripple.active && age < lifetime) {
          data[i * 4] = ripple.x;
          data[i * 4 + 1] = ripple.y;
          data[i * 4 + 2] = age;
          data[i * 4 + 3] = 1.0F;
        }
      }
      return data;
    }
  }

  static final class Ripple
  {
    float x;
    float y;
    long startTime;
    boolean active;

    public void start(float x, float y, long timeMillis)
    {
      this.x = x;
      this.y = y;
      this.startTime = timeMillis;
      this.active = true;
    }
  }
}
