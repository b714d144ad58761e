/*
 * Launches LockScreenActivity under Robolectric and checks the view tree it sets.
 */
package com.app.free.studio.lockscreen;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.app.free.studio.libs.LockScreenGLView;
import com.app.free.studio.view.LockManagerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest
{
  @Test
  public void launcherShowsTheLockViewHoldingTheGlView()
  {
    // setup runs the lifecycle through resume; the extra pause and resume then call the GL view's
    // pause and resume once more.
    LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().pause().resume().get();
    ViewGroup content = activity.findViewById(android.R.id.content);
    LockManagerView lockView = (LockManagerView) content.getChildAt(0);
    assertTrue(lockView.getChildAt(0) instanceof LockScreenGLView);
    // The lock view is the direct child of the content view.
    assertSame(content, lockView.getParent());
  }
}
