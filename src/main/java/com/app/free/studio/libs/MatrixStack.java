/*
 * Keeps process-wide static matrix state for the renderers: a model matrix with a push and pop
 * stack, plus one projection and one view matrix. Callers set the projection with setOrtho or
 * setFrustum and the view with setLookAt. They change the model with translate and rotate between
 * pushMatrix and popMatrix, and read the product through getMvpMatrix. The model matrix starts
 * null, so resetModel must run before any push, translate or rotate.
 */
package com.app.free.studio.libs;

import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Stack;

public final class MatrixStack
{
  private static FloatBuffer eyeBuffer;
  private static float[] currentMatrix;
  private static float[] projectionMatrix = new float[16];
  private static float[] viewMatrix = new float[16];
  private static float[] vector = {
          0.0F, 0.0F, 0.0F };
  private static Stack<float[]> matrixStack = new Stack();

  public static void resetModel()
  {
    currentMatrix = new float[16];

    Matrix.setRotateM(currentMatrix, 0, 0.0F, 1.0F, 0.0F, 0.0F);
  }

  public static void pushMatrix() {
    // Saves a copy, so later translate or rotate calls leave the saved matrix untouched; each push
    // needs a matching pop.
    matrixStack.push(currentMatrix.clone());
  }

  public static void popMatrix() {
    currentMatrix = matrixStack.pop();
  }

  public static void translate(float x, float y, float z) {
    Matrix.translateM(currentMatrix, 0, x, y, z);
  }

  public static void rotate(float angle, float x, float y, float z) {
    Matrix.rotateM(currentMatrix, 0, angle, x, y, z); }

  public static void setLookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY, float upZ) { Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
    // Also stores the eye position as three native-order floats in a direct buffer, rewound to the
    // start.
    float[] eye = { eyeX, eyeY, eyeZ };

    // 3 floats, 4 bytes each
    ByteBuffer buffer = ByteBuffer.allocateDirect(12);
    buffer.order(ByteOrder.nativeOrder());
    eyeBuffer = buffer.asFloatBuffer();
    eyeBuffer.put(eye);
    ((Buffer) eyeBuffer).position(0);
  }

  public static void setFrustum(float left, float right, float bottom, float top, float near, float far) {
    Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, near, far); }

  public static void setOrtho(float left, float right, float bottom, float top, float near, float far) {
    Matrix.orthoM(projectionMatrix, 0, left, right, bottom, top, near, far); }

  public static float[] getModelMatrix() {
    return currentMatrix;
  }

  /**
   * Computes projection × view × model in that order and returns it as a new array on each call.
   */
  public static float[] getMvpMatrix() {
    float[] mvp = new float[16];
    Matrix.multiplyMM(mvp, 0, viewMatrix, 0, currentMatrix, 0);
    Matrix.multiplyMM(mvp, 0, projectionMatrix, 0,
            mvp, 0);
    return mvp;
  }

  /**
   * Maps the clip-space point (1, 1, 0.95) back to world space and doubles its x and y. Example:
   * after setOrtho(-0.5625, 0.5625, -1, 1, 1, 10), an eye at z=3 and an identity model, x is 1.125
   * and z is -6.775.
   */
  public static float[] getProjectedPoint() {
    float[] mvp = new float[16];
    Matrix.multiplyMM(mvp, 0, viewMatrix, 0, currentMatrix, 0);
    Matrix.multiplyMM(mvp, 0, projectionMatrix, 0,
            mvp, 0);

    float[] inverse = new float[16];
    Matrix.invertM(inverse, 0, mvp, 0);

    float[] point = new float[4];
    Matrix.multiplyMV(point, 0, inverse, 0, new float[] { 1.0F, 1.0F, 0.95F, 1.0F }, 0);

    float[] result = new float[3];
    result[0] = (point[0] / point[3] * 2.0F);

    result[1] = (point[1] / point[3] * 2.0F);

    result[2] = (point[2] / point[3]);
    return result;
  }
}
