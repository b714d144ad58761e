package com.app.free.studio.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.app.free.studio.earth.locker.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * The lock screen's settings, read from the app's default SharedPreferences, and the bitmaps the
 * GL view starts from.
 */
public final class LockSettings
{
  public static final String KEY_MIRRORED = "key_mirrored";
  public static final String KEY_EFFECT_MODE = "key_effect_mode";
  private static final int BLUR_RADIUS = 2;

  public static boolean getBoolean(Context context, String key, boolean defaultValue)
  {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
  }

  public static boolean isMirrored(Context context)
  {
    return getBoolean(context, KEY_MIRRORED, false);
  }

  public static int getEffectMode(Context context)
  {
    return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_EFFECT_MODE, 0);
  }

  /**
   * A new bitmap of the wallpaper the app ships on each call; the caller recycles it.
   */
  public static Bitmap loadWallpaper(Context context)
  {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inScaled = false;
    return BitmapFactory.decodeResource(context.getResources(), R.drawable.wallpaper, options);
  }

  /**
   * A new box-blurred copy of the source; the source is left to the caller.
   */
  public static Bitmap createBackground(Bitmap source, Context context)
  {
    int width = source.getWidth();
    int height = source.getHeight();
    int[] pixels = new int[width * height];
    source.getPixels(pixels, 0, width, 0, 0, width, height);
    int[] blurred = new int[pixels.length];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int[] sum = new int[4];
        int count = 0;
        for (int dy = Math.max(0, y - BLUR_RADIUS); dy <= Math.min(height - 1, y + BLUR_RADIUS); dy++) {
          for (int dx = Math.max(0, x - BLUR_RADIUS); dx <= Math.min(width - 1, x + BLUR_RADIUS); dx++) {
            int pixel = pixels[dy * width + dx];
            for (int c = 0; c < 4; c++) {
              sum[c] += (pixel >>> (c * 8)) & 0xFF;
            }
            count++;
          }
        }
        int color = 0;
        for (int c = 0; c < 4; c++) {
          color |= (sum[c] / count) << (c * 8);
        }
        blurred[y * width + x] = color;
      }
    }
    return Bitmap.createBitmap(blurred, width, height, Bitmap.Config.ARGB_8888);
  }

  /**
   * The asset decoded as a plain image, or null when it is missing or does not decode.
   */
  public static Bitmap loadAssetBitmap(Context context, String name)
  {
    try (InputStream in = context.getAssets().open(name)) {
      return BitmapFactory.decodeStream(in);
    } catch (IOException e) {
      return null;
    }
  }
}
