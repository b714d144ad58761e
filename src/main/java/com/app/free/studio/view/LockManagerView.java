/*
 * A FrameLayout whose getContentHeight reports its laid-out height, which is 0 before layout.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds the lock screen's GL view.
 */
public class LockManagerView extends FrameLayout
{
  public LockManagerView(Context context)
  {
    super(context);
  }

  public int getContentHeight()
  {
    return getHeight();
  }
}
