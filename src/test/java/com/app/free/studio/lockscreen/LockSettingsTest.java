/*
 * Robolectric tests of LockSettings: one checks that its preference readers return defaults on an
 * empty store and then whatever is written to the default shared preferences; the other checks
 * that its bitmap helpers return a new Bitmap per call, a same-size background, and null for an
 * absent asset.
 */
package com.app.free.studio.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest
{
  /**
   * Robolectric resets application state between tests, so this context starts with empty
   * preferences and the defaults are observed first.
   */
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void readsTheDefaultPreferencesOrTheirDefaults()
  {
    assertFalse(LockSettings.isMirrored(context));
    assertEquals(0, LockSettings.getEffectMode(context));
    assertTrue(LockSettings.getBoolean(context, "key_enable_wake", true));
    // commit writes synchronously, so the reads that follow see the new values.
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(LockSettings.KEY_MIRRORED, true)
            .putInt(LockSettings.KEY_EFFECT_MODE, 7).putBoolean("key_enable_wake", false).commit();
    assertTrue(LockSettings.isMirrored(context));
    assertEquals(7, LockSettings.getEffectMode(context));
    assertFalse(LockSettings.getBoolean(context, "key_enable_wake", true));
  }

  @Test
  public void bitmapsAreNewEachCallAndAMissingAssetIsNull()
  {
    Bitmap wallpaper = LockSettings.loadWallpaper(context);
    // Compared by identity: returning a cached Bitmap would fail here.
    assertNotSame(wallpaper, LockSettings.loadWallpaper(context));
    Bitmap background = LockSettings.createBackground(wallpaper, context);
    assertNotSame(wallpaper, background);
    // The background must keep the wallpaper's exact dimensions.
    assertEquals(wallpaper.getWidth(), background.getWidth());
    assertEquals(wallpaper.getHeight(), background.getHeight());
    assertTrue(LockSettings.loadAssetBitmap(context, "text3.dat").getWidth() > 0);
    // An asset name that does not exist yields null rather than throwing.
    assertNull(LockSettings.loadAssetBitmap(context, "missing.dat"));
  }
}
