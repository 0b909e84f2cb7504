/*
 * Runs messages on the looper passed in and adds no handling of its own.
 */
package task;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler that TaskRunnable kinds 0 and 2 wake with message 1.
 */
public class TaskHandler extends Handler {
    public TaskHandler(Looper looper) {
        super(looper);
    }
}
