/*
 * Ring of 10000 float slots, each holding the next write position. Slots are sent to the GPU one
 * at a time and drawn as that many points.
 */
package com.app.free.studio.libs;

import android.opengl.GLES20;

public final class TrailBuffer
{
  private final float[] times = new float[10000];
  private final VertexUploader writer = new VertexUploader(this.times);
  private int head;
  private int count;
  private final int capacity;

  public TrailBuffer(int size)
  {
    this.capacity = 10000;
  }

  public final void advance() {
    int i = this.head;
    this.head += 1;
    // The count stops at the capacity.
    if (this.count < this.capacity) {
      this.count += 1;
    }
    if (this.head == this.capacity) {
      this.head = 0;
    }
    // Example: writing slot 9999 stores 0 after the wrap.
    this.times[i] = this.head;
    this.writer.update(this.times, i, 1);
  }

  public final void uploadTo(ParticleRenderer renderer) {
    this.writer.bindAttribute(0, renderer.getIndexLocation(), 1, 4);
  }

  public final void draw() {
    GLES20.glDrawArrays(GLES20.GL_POINTS, 0, this.count);
  }
}
