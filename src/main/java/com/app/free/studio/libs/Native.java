package com.app.free.studio.libs;

import android.content.Context;

/**
 * Shader sources of the particle program that ParticleRenderer builds.
 */
public final class Native
{
  /**
   * Each index is a particle on its own spiral arm; time moves it outwards and shrinks it, so the
   * ten thousand points stream from the centre.
   */
  public static String getLegalParv(Context context)
  {
    return "attribute float a_Index;\n"
            + "uniform float u_Time;\n"
            + "uniform vec2 resolution;\n"
            + "varying float v_Fade;\n"
            + "void main() {\n"
            + "  float t = fract(u_Time * 0.1 + a_Index / 10000.0);\n"
            + "  float angle = a_Index * 2.399963 + u_Time * 0.5;\n"
            + "  vec2 position = vec2(cos(angle), sin(angle)) * t * 1.2;\n"
            + "  position.x *= resolution.y / resolution.x;\n"
            + "  gl_Position = vec4(position, 0.0, 1.0);\n"
            + "  gl_PointSize = (1.0 - t) * resolution.x / 40.0;\n"
            + "  v_Fade = 1.0 - t;\n"
            + "}\n";
  }

  public static String getLegalParf(Context context)
  {
    return "precision mediump float;\n"
            + "uniform sampler2D u_Unit;\n"
            + "varying float v_Fade;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(u_Unit, gl_PointCoord) * v_Fade;\n"
            + "}\n";
  }
}
