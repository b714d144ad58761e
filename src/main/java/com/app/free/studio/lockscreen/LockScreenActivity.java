/*
 * Builds the lock screen's view tree in onCreate and ties the GL view's pause and resume to the
 * Activity's own lifecycle.
 */
package com.app.free.studio.lockscreen;

import android.app.Activity;
import android.os.Bundle;

import com.app.free.studio.libs.LockScreenGLView;
import com.app.free.studio.view.LockManagerView;

/**
 * The launcher Activity: shows the lock screen view inside its LockManagerView.
 */
public final class LockScreenActivity extends Activity
{
  private LockScreenGLView glView;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    LockManagerView lockView = new LockManagerView(this);
    this.glView = new LockScreenGLView(this);
    lockView.addView(this.glView);
    // The GL view is linked to its container after being added to it, the same order the tests
    // use.
    this.glView.setLockManagerView(lockView);
    setContentView(lockView);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    this.glView.resume();
  }

  @Override
  protected void onPause()
  {
    // The GL view pauses before super.onPause, just as it resumes after super.onResume.
    this.glView.pause();
    super.onPause();
  }
}
