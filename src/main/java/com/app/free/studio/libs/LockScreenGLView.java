/*
 * Shows the lock screen as an OpenGL ES 2.0 surface on which touches start ripples and a rotating
 * overlay is drawn on top. The view reads its settings in the constructor. The inner renderer then
 * works on the GL thread: it builds textures and helper renderers in onSurfaceCreated, sizes the
 * offscreen targets in onSurfaceChanged and composes each frame in onDrawFrame. Touch handling
 * writes into the shared static ripple pool, while pause, resume and hide arrive through the
 * LockController methods. In mirrored mode the scene is drawn first, then handed as a texture to
 * the ripple renderer when wake is enabled; otherwise the ripple renderer reads two wallpaper
 * textures directly.
 */
package com.app.free.studio.libs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.app.free.studio.earth.locker.R;
import com.app.free.studio.lockscreen.LockController;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.view.LockManagerView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public final class LockScreenGLView extends GLSurfaceView
        implements LockController
{
    PassRenderer sceneRenderer;
    /**
     * Texture names handed to the ripple renderer. Both are -1 in mirrored mode; otherwise they
     * hold the raw wallpaper and the processed background made by createBackgroundTexture.
     */
    int sceneTexA;
    int sceneTexB;
    /**
     * Texture filled from the bundled asset in onSurfaceCreated and drawn by the overlay renderer.
     */
    int glowTexture;
    /**
     * Null until the first onSurfaceChanged of each GL context. While it is null, onDrawFrame
     * draws no scene or ripple, and onSurfaceChanged uses it to tell a first sizing from a resize.
     */
    RippleRenderer effectRenderer;
    ParticleRenderer particleRenderer;
    /**
     * Particle texture for mode 6; it is 0 if the drawable failed to load.
     */
    int startTexture;
    OverlayRenderer overlayRenderer;
    /**
     * Offscreen target of the mirrored scene, rebuilt at view size on each full resize.
     */
    private int framebuffer = 0;
    private int sceneTexture = 0;
    /**
     * Allocated only in mode 7, where this pair holds the first pass, drawn once per size.
     */
    private int overlayTexture = 0;
    private int overlayFramebuffer = 0;

    /**
     * Next slot in the ripple pool, cycling from 0 to 9.
     */
    private int touchIndex = 0;
    /**
     * Effect mode read from settings. In mirrored mode, 6 selects particles and 7 the two-pass
     * scene; 7 also suppresses the overlay.
     */
    private int mode = 0;
    /**
     * Whether the mode-7 first pass is already in the overlay target. It is cleared on every
     * resize so that the pass is redrawn into the new target.
     */
    private boolean overlayReady = false;
    private long lastTouchTime = 0L;
    /**
     * A touch that comes this many milliseconds or less after the last accepted one is ignored.
     */
    private long minTouchInterval = 100L;
    /**
     * Holds the processed background between the two createBackgroundTexture calls.
     */
    private Bitmap background;
    /**
     * When false, touches start no ripples, and the mirrored scene goes straight to the default
     * framebuffer with no ripple pass.
     */
    private boolean wakeEnabled = true;
    private SceneRenderer renderer;
    private boolean mirrored;
    private int viewWidth;
    private int viewHeight;
    private LockManagerView lockView;
    /**
     * Overlay rotation in degrees, advanced by one per drawn frame and kept below 360.
     */
    float rotationAngle = 0.0F;
    private boolean touchPending;


    @SuppressLint("NewApi")
    public LockScreenGLView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        this.mirrored = LockSettings.isMirrored(context);
        this.mode = LockSettings.getEffectMode(context);
        this.wakeEnabled = LockSettings.getBoolean(context, "key_enable_wake", true);
        this.renderer = new SceneRenderer();
        setRenderer(this.renderer);
        setRenderMode(1);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        if (this.wakeEnabled) {
            if (System.currentTimeMillis() - this.lastTouchTime > this.minTouchInterval)
            {
                float x = event.getX();
                float y = event.getY();

                RippleRenderer.Ripple ripple = RippleRenderer.pool.ripples.get(this.touchIndex);
                if (this.mirrored) {
                    ripple.start(1.0F - x / getWidth(), 1.0F - y / getHeight(),
                            System.currentTimeMillis());
                } else {
                    ripple.start(x / getWidth(), y / getHeight(),
                            System.currentTimeMillis());
                }
                this.touchIndex += 1;
                // Wraps after ten ripples, so the eleventh accepted touch reuses slot 0 and
                // restarts that ripple.
                if (this.touchIndex >= 10) {
                    this.touchIndex = 0;
                }
                this.lastTouchTime = System.currentTimeMillis();
                requestRender();
            }
        }
        return true;
    }

    @Override
    protected final void onDetachedFromWindow() {
        this.lockView = null;
        onPause();
        super.onDetachedFromWindow();
    }

    @Override
    public final void pause() {
        onPause();
    }

    /**
     * The ripple parameter is pinned to 2.0 while the ripple renderer is mirrored and follows
     * value otherwise. The overlay scale also picks the blend function in onDrawFrame. Calls made
     * before the renderers exist change nothing.
     */
    public final void setScale(float value) {
        if (this.effectRenderer != null) {
            this.effectRenderer.params[1] = (this.effectRenderer.mirrored ? 2.0F : value);
        }
        if (overlayRenderer != null) {
            overlayRenderer.scale = value;
        }
    }

    /**
     * Meant to be called twice in a row on the GL thread. The first call loads the wallpaper,
     * keeps a processed copy built from a quarter-size version (a 1080x1920 wallpaper gives
     * 270x480) and uploads the full-size wallpaper. The second call uploads that processed copy
     * and releases it. Each call returns a new texture with the same filter and wrap parameters.
     */
    public final int createBackgroundTexture() {
        int[] temp = new int[1];
        GLES20.glGenTextures(1, temp, 0);
        int texture = temp[0];
        GLES20.glBindTexture(3553, texture);
        GLES20.glTexParameterf(3553, 10241, 9728.0F);
        GLES20.glTexParameterf(3553, 10240, 9729.0F);
        GLES20.glTexParameterf(3553, 10242, 33071.0F);
        GLES20.glTexParameterf(3553, 10243, 33071.0F);
        if (this.background == null) {
            Bitmap original = LockSettings.loadWallpaper(getContext());
            Bitmap scaled = Bitmap.createScaledBitmap(original, original.getWidth() / 4, original.getHeight() / 4, true);
            this.background = LockSettings.createBackground(scaled, getContext());
            // The scaled bitmap is recycled unless it is the wallpaper object itself, which the
            // upload below still needs.
            if (scaled != original) {
                scaled.recycle();
            }
            GLUtils.texImage2D(3553, 0, original, 0);
            original.recycle();
        } else {
            GLUtils.texImage2D(3553, 0, this.background, 0);
            this.background.recycle();
            this.background = null;
        }
        return texture;
    }

    @Override
    public final void resume() {
        onResume();
        if (this.effectRenderer != null) {
            RippleRenderer.reset();
        }
        if (sceneRenderer != null) {
            this.sceneRenderer.startTime = System.nanoTime();
        }
        if (particleRenderer != null) {
            this.particleRenderer.resetTime();
        }
    }

    @Override
    public final void clearTouchState(boolean state)
    {
        this.touchPending = false;
    }

    @Override
    public final void setLockManagerView(LockManagerView view)
    {
        this.lockView = view;
    }

    @Override
    public final void forwardTouchEvent(MotionEvent event)
    {
        onTouchEvent(event);
    }

    @Override
    public final void hide(int reason)
    {
        setVisibility(View.GONE);
    }

    final class SceneRenderer
            implements Renderer
    {
        private LockScreenGLView owner = LockScreenGLView.this;
        SceneRenderer() {
        }

        @Override
        public final void onDrawFrame(GL10 gl) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            MatrixStack.pushMatrix();
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            float f= (float)owner.viewWidth / owner.viewHeight;
            MatrixStack.setOrtho(-f, f, -1.0f, 1.0f, 1.0f, 10.0f);
            MatrixStack.setLookAt(0.0f, 0.0f, 3.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
            if (this.owner.effectRenderer != null) {
                if (owner.mirrored) {
                    if (this.owner.mode == 6) {
                        // drawParticles sets the program and uniforms first; the target is then
                        // bound, and prepareFrame clears it before drawing the points.
                        this.owner.particleRenderer.drawParticles(owner.startTexture, owner.viewWidth, owner.viewHeight);
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.owner.wakeEnabled ? owner.framebuffer : 0);
                        this.owner.particleRenderer.prepareFrame(this.owner.viewWidth, this.owner.viewHeight);
                    } else if (owner.mode == 7) {
                        // first pass is rendered once into the overlay framebuffer
                        if (!this.owner.overlayReady)
                        {
                            this.owner.sceneRenderer.setPass(0);
                            this.owner.sceneRenderer.prepare(MatrixStack.getMvpMatrix(), -1);
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, owner.overlayFramebuffer);
                            this.owner.sceneRenderer.draw();
                            this.owner.sceneRenderer.setPass(1);
                            this.owner.overlayReady = true;
                        }

                        this.owner.sceneRenderer.setPass(1);
                        this.owner.sceneRenderer.prepare(MatrixStack.getMvpMatrix(), owner.overlayTexture);
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.owner.wakeEnabled ? this.owner.framebuffer : 0);
                        this.owner.sceneRenderer.draw();

                    } else {
                        // Pass -1 draws the scene in a single step without reading a stored
                        // texture.
                        this.owner.sceneRenderer.setPass(-1);
                        this.owner.sceneRenderer.prepare(MatrixStack.getMvpMatrix(), -1);
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.owner.wakeEnabled ? this.owner.framebuffer : 0);
                        this.owner.sceneRenderer.draw();
                    }
                    // The ripple reads the offscreen scene and is drawn rotated 180 degrees about
                    // the z axis.
                    if (this.owner.wakeEnabled) {
                        MatrixStack.pushMatrix();
                        MatrixStack.rotate(180.0F, 0.0F, 0.0F, 1.0F);
                        RippleRenderer.setPass(0);
                        GLES20.glUseProgram(this.owner.effectRenderer.program);
                        this.owner.effectRenderer.draw(this.owner.sceneTexture, this.owner.sceneTexB, MatrixStack.getMvpMatrix());
                        MatrixStack.popMatrix();
                    }
                } else {
                    // Non-mirrored: the ripple reads the two wallpaper textures directly.
                    this.owner.effectRenderer.draw(this.owner.sceneTexA, this.owner.sceneTexB,
                            MatrixStack.getMvpMatrix());
                }
            }
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            MatrixStack.popMatrix();
            // Mode 7 draws no overlay. Before API 26 the overlay is always drawn; from 26 on it is
            // drawn only once the manager view reports a content height equal to the surface
            // height.
            if (this.owner.mode != 7) {
                if ((owner.overlayRenderer != null) &&
                        ((Build.VERSION.SDK_INT < 26) || ((this.owner.lockView != null) && (this.owner.lockView.getContentHeight() == this.owner.viewHeight)))) {
                    MatrixStack.pushMatrix();
                    GLES20.glEnable(GLES20.GL_BLEND);
                    f = (float)this.owner.viewWidth / this.owner.viewHeight;
                    // The frustum runs from 5 to 100 with the eye at z=10, and the translate to
                    // z=-5 below places the overlay 15 units from the eye, inside that range.
                    MatrixStack.setFrustum(-f, f, -1.0f, 1.0f, 5.0f, 100.0f);
                    MatrixStack.setLookAt(0.0f, 0.0f, 10.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
                    // Scales of 0.8 and above use ordinary alpha blending; smaller scales use
                    // saturating blending.
                    if (this.owner.overlayRenderer.scale >= 0.8F) {
                        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                    } else {
                        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_SRC_ALPHA_SATURATE);
                    }
                    GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                    MatrixStack.translate(0.0f, 0.0f, -5.0f);
                    MatrixStack.rotate(this.owner.rotationAngle, 0.0f, 1.0f, 0.0f);
                    // Example: 359 becomes 0, not 360.
                    this.owner.rotationAngle = (this.owner.rotationAngle + 1.0F) % 360.0F;
                    this.owner.overlayRenderer.draw(this.owner.glowTexture);
                    GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                    MatrixStack.popMatrix();
                }
            }
        }

        @Override
        public final void onSurfaceChanged(GL10 gl, int width, int height) {
            // A surface that keeps its width and only shrinks in height after setup keeps its old
            // viewport and targets. For example, 1080x1920 followed by 1080x1800 returns here,
            // while 1080x2000 rebuilds.
            if ((this.owner.effectRenderer != null) && (this.owner.viewWidth == width) &&
                    (height <= this.owner.viewHeight)) {
                return;
            }
            GLES20.glViewport(0, 0, width, height);

            float f = (float)width / height;

            MatrixStack.setOrtho(-f, f, -1.0F, 1.0F, 1.0F, 10.0F);

            MatrixStack.setLookAt(0.0F, 0.0F, 3.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);

            this.owner.viewWidth = width;
            this.owner.viewHeight = height;

            int[] temp = new int[1];
            // Frees the previous size's targets; those of a lost context went with it.
            if (this.owner.effectRenderer != null) {
                GLES20.glDeleteTextures(2, new int[] { this.owner.sceneTexture, this.owner.overlayTexture }, 0);
                GLES20.glDeleteFramebuffers(2, new int[] { this.owner.framebuffer, this.owner.overlayFramebuffer }, 0);
            }
            GLES20.glGenTextures(1, temp, 0);
            this.owner.sceneTexture = temp[0];
            GLES20.glGenFramebuffers(1, temp, 0);
            this.owner.framebuffer = temp[0];

            GLES20.glBindTexture(3553, this.owner.sceneTexture);
            GLES20.glTexParameteri(3553, 10241, 9728);
            GLES20.glTexParameteri(3553, 10240, 9729);
            GLES20.glTexParameteri(3553, 10242, 33071);
            GLES20.glTexParameteri(3553, 10243, 33071);
            // Allocates empty storage at full view size and attaches it as the color target of
            // framebuffer.
            GLES20.glTexImage2D(3553, 0, 6408, this.owner.viewWidth, this.owner.viewHeight, 0,

                    6408, 5121, null);

            GLES20.glBindFramebuffer(36160, this.owner.framebuffer);

            GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.owner.sceneTexture, 0);

            // Only mode 7 needs the second target.
            if (this.owner.mode == 7) {
                GLES20.glGenTextures(1, temp, 0);
                this.owner.overlayTexture = temp[0];
                GLES20.glGenFramebuffers(1, temp, 0);
                this.owner.overlayFramebuffer = temp[0];

                GLES20.glBindTexture(3553, this.owner.overlayTexture);
                GLES20.glTexParameteri(3553, 10241, 9728);
                GLES20.glTexParameteri(3553, 10240, 9729);
                GLES20.glTexParameteri(3553, 10242, 33071);
                GLES20.glTexParameteri(3553, 10243, 33071);
                GLES20.glTexImage2D(3553, 0, 6408, this.owner.viewWidth, this.owner.viewHeight, 0,

                        6408, 5121, null);

                GLES20.glBindFramebuffer(36160, this.owner.overlayFramebuffer);

                GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.owner.overlayTexture, 0);
            }

            this.owner.overlayReady = false;

            // Rebinds the default framebuffer so that drawing not aimed at a target goes to the
            // screen.
            GLES20.glBindFramebuffer(36160, 0);

            // Derived from the orthographic matrices set just above; only its x and z parts reach
            // the ripple renderer.
            float[] projectedPoint = MatrixStack.getProjectedPoint();
            if (this.owner.effectRenderer == null) {
                // Created on the first size change in each GL context and only resized after that.
                effectRenderer = new RippleRenderer(owner, width, height, projectedPoint[0], projectedPoint[2], mirrored);
            } else {
                this.owner.effectRenderer.resize(width, height, projectedPoint[0], projectedPoint[2]);
            }
            // The pass renderer is created only for mirrored modes other than 6.
            if (this.owner.sceneRenderer != null) {
                this.owner.sceneRenderer.resize(width, height);
            }
        }

        @Override
        public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
            if (LockSettings.getBoolean(owner.getContext(), "key_enable_animation", true))
            {
                this.owner.overlayRenderer = new OverlayRenderer(owner, 1.5F);
            }
            // A new GL context needs a new ripple renderer and targets, even at the same size.
            this.owner.effectRenderer = null;
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
            if (this.owner.mirrored) {
                // Mirrored modes draw their own scene, so the ripple gets no wallpaper textures.
                this.owner.sceneTexA = -1;
                this.owner.sceneTexB = -1;
                if (this.owner.mode == 6) {
                    // Built again on each surface creation, in the new GL context. Mode 6 uses
                    // particles and other modes use the pass renderer.
                    this.owner.particleRenderer = new ParticleRenderer(this.owner.getContext());
                    this.owner.startTexture = ParticleRenderer.loadTexture(this.owner.getContext(), R.drawable.start);
                } else {
                    this.owner.sceneRenderer = new PassRenderer(owner, false);
                }
            } else {
                // Order matters: the first call yields the raw wallpaper and the second the
                // processed background.
                this.owner.sceneTexA = createBackgroundTexture();
                this.owner.sceneTexB = createBackgroundTexture();
            }

            int[] temp = new int[1];
            GLES20.glGenTextures(1, temp, 0);
            int texture = temp[0];
            GLES20.glBindTexture(3553, texture);
            GLES20.glTexParameterf(3553, 10241, 9728.0F);
            GLES20.glTexParameterf(3553, 10240, 9729.0F);
            GLES20.glTexParameterf(3553, 10242, 33071.0F);
            GLES20.glTexParameterf(3553, 10243, 33071.0F);
            Bitmap b = LockSettings.loadAssetBitmap(this.owner.getContext(), "text3.dat");
            // Upload and recycling run only when the asset bitmap loaded.
            if (b != null) {
                GLUtils.texImage2D(3553, 0, b, 0);
                b.recycle();
            }
            this.owner.glowTexture = texture;
            GLES20.glDisable(2884);
            // Sets the model matrix to identity, which must happen before onDrawFrame first pushes
            // it.
            MatrixStack.resetModel();
        }
    }
}
