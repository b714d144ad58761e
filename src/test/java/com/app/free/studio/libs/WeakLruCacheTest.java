/*
 * Checks WeakLruCache with a capacity of 2, using only put, get and clear.
 */
package com.app.free.studio.libs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class WeakLruCacheTest
{
  @Test
  public void strongNewestValuesWeakEvictedOnesAndClear()
  {
    WeakLruCache<String, Object> cache = new WeakLruCache<>(2);
    Object held = new Object();
    assertNull(cache.put("a", held));
    cache.put("b", new Object());
    // A third put pushes "a" out of the newest two; the test still holds it, so after gc, get
    // returns the same object.
    cache.put("c", new Object());
    System.gc();
    assertSame("evicted but still held elsewhere", held, cache.get("a"));
    assertNotNull(cache.get("b"));
    assertNotNull(cache.get("c"));
    Object newer = new Object();
    Object previous = cache.get("c");
    // put returns the value it replaced.
    assertSame(previous, cache.put("c", newer));
    assertSame(newer, cache.get("c"));
    cache.clear();
    assertNull(cache.get("a"));
    assertNull(cache.get("c"));
  }
}
