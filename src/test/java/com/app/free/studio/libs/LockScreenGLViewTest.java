/*
 * Robolectric tests of LockScreenGLView through its touch handling, its SceneRenderer surface
 * callbacks and its LockController calls, reading package-private state directly and private
 * fields by reflection. Settings are written to default SharedPreferences before each view is
 * built. The static RippleRenderer pool and pass are shared by every view and test, which is why
 * ripples are reset between steps.
 */
package com.app.free.studio.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.view.LockManagerView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockScreenGLViewTest
{
  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * The pool is static, so without this, ripples started by an earlier test would still count as
   * active.
   */
  @Before
  public void endRipples()
  {
    RippleRenderer.reset();
  }

  /** A view with these settings in a LockManagerView laid out at 1080x1920, as the Activity joins them. */
  private LockScreenGLView view(boolean mirrored, int mode, boolean wake, boolean animation)
  {
    // commit writes synchronously, so the settings are stored before the view is constructed;
    // measure and layout then give the lock view its 1920 height.
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(LockSettings.KEY_MIRRORED, mirrored)
            .putInt(LockSettings.KEY_EFFECT_MODE, mode).putBoolean("key_enable_wake", wake)
            .putBoolean("key_enable_animation", animation).commit();
    LockScreenGLView view = new LockScreenGLView(context);
    LockManagerView lockView = new LockManagerView(context);
    lockView.addView(view);
    view.setLockManagerView(lockView);
    lockView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    lockView.layout(0, 0, 1080, 1920);
    return view;
  }

  private static LockScreenGLView.SceneRenderer start(LockScreenGLView view)
  {
    // SceneRenderer is an inner class bound to this view; the surface callbacks get null GL
    // arguments and a 1080x1920 size, and each call to start stands for a fresh context.
    LockScreenGLView.SceneRenderer renderer = view.new SceneRenderer();
    renderer.onSurfaceCreated(null, null);
    renderer.onSurfaceChanged(null, 1080, 1920);
    return renderer;
  }

  private static Object field(Object owner, String name) throws Exception
  {
    // getDeclaredField sees only fields declared on the owner's own class, not inherited ones.
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  private static MotionEvent touch(float x, float y)
  {
    // An ACTION_DOWN at view coordinates x, y, with down and event times of 0 and no meta state.
    return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
  }

  private static void assertRipple(int index, float x, float y)
  {
    RippleRenderer.Ripple ripple = RippleRenderer.pool.ripples.get(index);
    assertTrue(ripple.active);
    assertEquals(x, ripple.x, 1e-6);
    assertEquals(y, ripple.y, 1e-6);
  }

  @Test
  public void touchesStartThePooledRipplesInTurn() throws Exception
  {
    LockScreenGLView view = view(false, 0, true, true);
    // 270, 480 on a 1080x1920 view is a quarter of each side, so the first pooled ripple starts at
    // 0.25, 0.25.
    assertTrue(view.onTouchEvent(touch(270, 480)));
    assertRipple(0, 0.25F, 0.25F);
    view.onTouchEvent(touch(540, 960));
    assertFalse("within 100 ms", RippleRenderer.pool.ripples.get(1).active);
    // Ten touches 110 ms apart at i tenths of each side take the pool in turn: i = 1 to 9 fill
    // slots 1 to 9, and i = 10 wraps to slot 0 at 1.0, 1.0.
    for (int i = 1; i <= 10; i++) {
      Thread.sleep(110);
      view.forwardTouchEvent(touch(108 * i, 192 * i));
    }
    assertRipple(9, 0.9F, 0.9F);
    assertRipple(0, 1.0F, 1.0F);

    RippleRenderer.reset();
    // Mirrored, the same touch maps to 1 - 0.25 = 0.75 on both axes.
    view(true, 0, true, true).onTouchEvent(touch(270, 480));
    assertRipple(0, 0.75F, 0.75F);

    RippleRenderer.reset();
    // With wake off, the touch starts no ripple.
    view(false, 0, false, true).onTouchEvent(touch(270, 480));
    assertFalse(RippleRenderer.pool.ripples.get(0).active);
  }

  @Test
  public void wallpaperModeDrawsRipplesAndTheSpinningOverlay() throws Exception
  {
    LockScreenGLView view = view(false, 0, true, true);
    LockScreenGLView.SceneRenderer renderer = start(view);
    // The two scene textures must be distinct GL names, and the glow texture must exist too.
    assertTrue(view.sceneTexA > 0 && view.sceneTexB > 0 && view.glowTexture > 0);
    assertNotEquals(view.sceneTexA, view.sceneTexB);
    assertNull("background released after upload", field(view, "background"));
    assertNotNull(view.overlayRenderer);
    renderer.onDrawFrame(null);
    renderer.onDrawFrame(null);
    assertEquals(2.0F, view.rotationAngle, 0.0F);
    RippleRenderer ripples = view.effectRenderer;
    // A resize within the same context keeps the same ripple renderer object.
    renderer.onSurfaceChanged(null, 720, 1280);
    assertSame(ripples, view.effectRenderer);
    renderer.onDrawFrame(null);
    assertEquals("no overlay until the lock view is laid out at the new height", 2.0F, view.rotationAngle, 0.0F);

    LockScreenGLView still = view(false, 0, true, false);
    start(still);
    assertNull(still.overlayRenderer);

    // With the system's AssetManager in place of the app's, the view still ends up with a glow
    // texture.
    LockScreenGLView noGlowArt = new LockScreenGLView(new ContextWrapper(context) {
      @Override
      public AssetManager getAssets()
      {
        return Resources.getSystem().getAssets();
      }
    });
    start(noGlowArt);
    assertTrue(noGlowArt.glowTexture > 0);
  }

  @Test
  public void mirroredModesDrawTheirScenes() throws Exception
  {
    LockScreenGLView particles = view(true, 6, true, true);
    LockScreenGLView.SceneRenderer renderer = start(particles);
    ParticleRenderer particleRenderer = particles.particleRenderer;
    RippleRenderer ripples = particles.effectRenderer;
    assertTrue(particles.startTexture > 0);
    // Resumed in a new GL context at the same size: everything is built again in it.
    start(particles);
    assertNotSame(particleRenderer, particles.particleRenderer);
    assertNotSame(ripples, particles.effectRenderer);
    // The frame is drawn through the first SceneRenderer object, after the second start rebuilt
    // the view's renderers.
    renderer.onDrawFrame(null);
    assertEquals(1000, field(field(particles.particleRenderer, "particles"), "count"));
    assertEquals(0, RippleRenderer.pass);

    LockScreenGLView twoPass = view(true, 7, true, true);
    renderer = start(twoPass);
    renderer.onDrawFrame(null);
    assertTrue((Boolean) field(twoPass, "overlayReady"));
    // A taller surface clears overlayReady until the next frame sets it again; mode 7 leaves the
    // rotation angle at 0.
    renderer.onSurfaceChanged(null, 1080, 2400);
    assertFalse((Boolean) field(twoPass, "overlayReady"));
    renderer.onDrawFrame(null);
    assertTrue((Boolean) field(twoPass, "overlayReady"));
    assertEquals(0.0F, twoPass.rotationAngle, 0.0F);
    PassRenderer scene = twoPass.sceneRenderer;
    start(twoPass);
    assertNotSame(scene, twoPass.sceneRenderer);

    // pass is static and earlier draws left it at 0, so it is set back to -1 before checking that
    // a wake-off view leaves it there.
    RippleRenderer.setPass(-1);
    LockScreenGLView onePass = view(true, 0, false, true);
    start(onePass).onDrawFrame(null);
    assertNotNull(onePass.sceneRenderer);
    assertEquals("no ripple pass with wake off", -1, RippleRenderer.pass);
  }

  @Test
  public void lockControllerCalls() throws Exception
  {
    LockScreenGLView view = view(true, 0, true, true);
    start(view);
    view.onTouchEvent(touch(270, 480));
    long before = view.sceneRenderer.startTime;
    // The sleep makes the restarted clock read strictly later than the value saved before.
    Thread.sleep(5);
    // resume ends the ripple started by the touch and restarts the scene clock.
    view.resume();
    assertFalse(RippleRenderer.pool.ripples.get(0).active);
    assertTrue(view.sceneRenderer.startTime > before);
    // In mirrored mode setScale leaves ripple strength at 2.0 and scales the overlay; in wallpaper
    // mode further down, it sets the strength to 0.5.
    view.setScale(0.5F);
    assertEquals(2.0F, view.effectRenderer.params[1], 0.0F);
    assertEquals(0.5F, view.overlayRenderer.scale, 0.0F);
    view.hide(0);
    assertEquals(View.GONE, view.getVisibility());

    LockScreenGLView particles = view(true, 6, true, true);
    start(particles);
    long particleStart = (Long) field(particles.particleRenderer, "startTime");
    Thread.sleep(5);
    particles.resume();
    assertTrue((Long) field(particles.particleRenderer, "startTime") > particleStart);

    LockScreenGLView wallpaper = view(false, 0, true, true);
    start(wallpaper);
    wallpaper.setScale(0.5F);
    assertEquals(0.5F, wallpaper.effectRenderer.params[1], 0.0F);
  }
}
