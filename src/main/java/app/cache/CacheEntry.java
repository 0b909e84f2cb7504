/*
 * DiskCache.removeEntry finds this entry by key and subtracts its size from the cache total.
 */
package app.cache;

/**
 * One entry of a DiskCache: its key and the bytes it holds.
 */
public class CacheEntry {
    public final String key;
    public long size;

    public CacheEntry(String key, long size) {
        this.key = key;
        this.size = size;
    }
}
