package com.app.free.studio.lockscreen;

import android.view.MotionEvent;

import com.app.free.studio.view.LockManagerView;

/**
 * What the lock screen's host calls on the view that draws it.
 */
public interface LockController
{
  void pause();

  void resume();

  void clearTouchState(boolean state);

  void setLockManagerView(LockManagerView view);

  void forwardTouchEvent(MotionEvent event);

  void hide(int reason);
}
