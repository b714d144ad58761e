package com.app.free.studio.libs;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A direct, native-order float buffer over an array, handed to GL as a vertex attribute.
 */
public final class VertexUploader
{
  private final FloatBuffer buffer;

  public VertexUploader(float[] data)
  {
    this.buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    this.buffer.put(data);
    ((Buffer) this.buffer).position(0);
  }

  public final void update(float[] data, int start, int count)
  {
    ((Buffer) this.buffer).position(start);
    this.buffer.put(data, start, count);
    ((Buffer) this.buffer).position(0);
  }

  /**
   * Points the attribute at the buffer from the float offset on and enables it.
   */
  public final void bindAttribute(int offset, int location, int componentCount, int strideBytes)
  {
    ((Buffer) this.buffer).position(offset);
    GLES20.glVertexAttribPointer(location, componentCount, GLES20.GL_FLOAT, false, strideBytes, this.buffer);
    GLES20.glEnableVertexAttribArray(location);
    ((Buffer) this.buffer).position(0);
  }
}
