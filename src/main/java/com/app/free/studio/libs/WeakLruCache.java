/*
 * Caches values in a strong, access-ordered map of at most maxSize entries, backed by weak
 * references to every value put. Values pushed out of the strong map stay reachable through get
 * until the garbage collector clears them. Cleared references land on the queue and are swept on
 * each put and get. Every public method synchronizes on the cache.
 */
package com.app.free.studio.libs;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class WeakLruCache<K, V>
{
  private final HashMap<K, WeakEntry<K, V>> weakEntries = new HashMap();
  private final HashMap<K, V> lruMap;
  private ReferenceQueue<V> referenceQueue = new ReferenceQueue();

  public WeakLruCache(final int maxSize)
  {
    this.lruMap = new LinkedHashMap<K, V>(
            maxSize, 0.75F, true) {
        @Override
        protected final boolean removeEldestEntry(Map.Entry<K, V> eldest)
        {
            // Evicts the least recently accessed entry once a put pushes the map past maxSize;
            // gets count as access.
            return size() > maxSize;
        }
    };
  }

  private void expungeStaleEntries() {
    WeakEntry staleEntry = (WeakEntry)this.referenceQueue.poll();
    while (staleEntry != null)
    {
      // A later put of the same key has replaced the stale entry; its live entry stays.
      if (this.weakEntries.get(staleEntry.key) == staleEntry) {
        this.weakEntries.remove(staleEntry.key);
      }
      staleEntry = (WeakEntry)this.referenceQueue.poll();
    }
  }

  public final synchronized V put(K key, V value)
  {
    expungeStaleEntries();
    this.lruMap.put(key, value);
    WeakEntry<K, V> previous = this.weakEntries.put(key, new WeakEntry<K, V>(key, value, this.referenceQueue));

    if (previous == null)
    {
      return null;
    }
    // Gives the previous value only if it has not yet been collected.
    return previous.get();
  }

  public final synchronized void clear()
  {
    this.lruMap.clear();
    this.weakEntries.clear();
    // With a new queue, references cleared for the dropped entries are never polled against the
    // new maps.
    this.referenceQueue = new ReferenceQueue();
  }

  public final synchronized V get(K key)
  {
    expungeStaleEntries();

    V value = this.lruMap.get(key);

    // A miss in the strong map falls back to the weak entry, which yields null once its value has
    // been collected.
    if (value == null)
    {
      WeakEntry<K, V> entry = this.weakEntries.get(key);
      if (entry == null)
      {
        value = null;
      }
      else
      {
        value = entry.get();
      }
    }
    return value;
  }

  static final class WeakEntry<K, V> extends WeakReference<V>
  {
    K key;

    public WeakEntry(K key, V referent, ReferenceQueue<V> queue)
    {
      super(referent, queue);
      this.key = key;
    }
  }
}
