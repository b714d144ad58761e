/*
 * Checks MatrixStack's static model, view and projection state by projecting points through
 * getMvpMatrix. Each test calls resetModel first because the state is shared. pushMatrix and
 * popMatrix must leave the model at identity.
 */
package com.app.free.studio.libs;

import static org.junit.Assert.assertArrayEquals;

import android.opengl.Matrix;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatrixStackTest
{
  private static float[] project(float x, float y, float z)
  {
    // Multiplies the point as a column vector and divides by w to reach normalized device
    // coordinates.
    float[] clip = new float[4];
    Matrix.multiplyMV(clip, 0, MatrixStack.getMvpMatrix(), 0, new float[] {x, y, z, 1.0F}, 0);
    return new float[] {clip[0] / clip[3], clip[1] / clip[3], clip[2] / clip[3]};
  }

  @Test
  public void orthoAndFrustumViewsOfA1080x1920Screen()
  {
    float aspect = 1080.0F / 1920.0F;
    MatrixStack.resetModel();
    MatrixStack.setOrtho(-aspect, aspect, -1.0F, 1.0F, 1.0F, 10.0F);
    MatrixStack.setLookAt(0.0F, 0.0F, 3.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
    // The eye at z = 3 sees the origin 3 units ahead. With ortho near 1 and far 10, that depth
    // gives -2 * (-3) / 9 - 11 / 9 = -5/9, and x = aspect, y = 1 is the top right corner.
    assertArrayEquals(new float[] {1.0F, 1.0F, -5.0F / 9.0F}, project(aspect, 1.0F, 0.0F), 1e-5F);
    assertArrayEquals(new float[] {2 * aspect, 2.0F, -6.775F}, MatrixStack.getProjectedPoint(), 1e-4F);

    MatrixStack.pushMatrix();
    MatrixStack.setFrustum(-aspect, aspect, -1.0F, 1.0F, 5.0F, 100.0F);
    MatrixStack.setLookAt(0.0F, 0.0F, 10.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
    MatrixStack.translate(0.0F, 0.0F, -5.0F);
    MatrixStack.rotate(90.0F, 0.0F, 1.0F, 0.0F);
    // Turned a quarter about y, x points away from the eye: 20 units off, where 15 was the centre.
    assertArrayEquals(new float[] {0.0F, 5.0F / 15.0F}, Arrays.copyOf(project(0.0F, 1.0F, 0.0F), 2), 1e-5F);
    assertArrayEquals(new float[] {0.0F, 0.0F}, Arrays.copyOf(project(5.0F, 0.0F, 0.0F), 2), 1e-5F);
    // popMatrix restores the model saved at pushMatrix, which here is the identity from
    // resetModel.
    MatrixStack.popMatrix();
    float[] identity = new float[16];
    Matrix.setIdentityM(identity, 0);
    assertArrayEquals(identity, MatrixStack.getModelMatrix(), 0.0F);
  }

  @Test
  public void everyArgumentPlacesTheModelAndCamera()
  {
    // The camera at (1, 2, 5) looks down -z with its up along -x; the model is moved by
    // (0.5, -1, 2) and turned a quarter about x.
    MatrixStack.resetModel();
    MatrixStack.setLookAt(1.0F, 2.0F, 5.0F, 1.0F, 2.0F, 0.0F, -1.0F, 0.0F, 0.0F);
    MatrixStack.translate(0.5F, -1.0F, 2.0F);
    MatrixStack.rotate(90.0F, 1.0F, 0.0F, 0.0F);
    MatrixStack.setOrtho(-1.0F, 2.0F, -3.0F, 4.0F, 2.0F, 8.0F);
    // Turned and moved, this point ends at (-3, 4, -3), which the camera sees 2 along its x, 4
    // along its up and 8 ahead: the right, top, far corner of the ortho box.
    assertArrayEquals(new float[] {1.0F, 1.0F, 1.0F}, project(-3.5F, -5.0F, -5.0F), 1e-4F);
    MatrixStack.setFrustum(-1.0F, 2.0F, -3.0F, 4.0F, 2.0F, 8.0F);
    // This point ends at (-3, 4, 3), which is 2 along x, 4 up and 2 ahead on the near plane, so
    // the frustum maps it to 1, 1, -1.
    assertArrayEquals(new float[] {1.0F, 1.0F, -1.0F}, project(-3.5F, 1.0F, -5.0F), 1e-4F);
  }
}
