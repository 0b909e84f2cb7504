/*
 * Tracks the total size of its entries and counts redundant operations, so the journal can be
 * rebuilt once they pile up.
 */
package app.cache;

import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * Size-bounded cache whose entries are kept in least-recently-used order. TaskRunnable kind 15
 * trims it to maxSize by removing the oldest entries and compacts its journal when needed.
 */
public class DiskCache {
    public boolean initialized;
    public boolean closed;
    public long size;
    public long maxSize;
    public int redundantOpCount;
    /**
     * In access-order mode, reading an entry moves it to the end, so iteration starts with the
     * least recently used entry.
     */
    public final LinkedHashMap<String, CacheEntry> lruEntries = new LinkedHashMap<>(0, 0.75F, true);

    public DiskCache(long maxSize) {
        this.maxSize = maxSize;
    }

    public boolean removeEntry(CacheEntry entry) throws IOException {
        if (this.lruEntries.remove(entry.key) == null) {
            // An unknown key returns false and changes neither the size nor the count.
            return false;
        }
        this.size -= entry.size;
        this.redundantOpCount++;
        return true;
    }

    /** The journal is worth rebuilding once at least half of its operations are redundant. */
    public boolean journalRebuildRequired() {
        // With 2500 redundant operations and 3000 entries this gives false; with 2000 entries it
        // gives true.
        return this.redundantOpCount >= 2000 && this.redundantOpCount >= this.lruEntries.size();
    }

    public void rebuildJournal() throws IOException {
        this.redundantOpCount = 0;
    }
}
