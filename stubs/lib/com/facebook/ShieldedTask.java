// Stand-in for a Facebook SDK internal (not served) whose one task TaskRunnable type 10 runs
// behind the crash shield.
package com.facebook;

public interface ShieldedTask {
    void k();
}
