/*
 * Writes a task's result to the debug log on success, or a warning with the task's exception on
 * failure. Both are tagged "GiraApplication" and labelled with the kind.
 */
package listeners;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Logs the outcome of a background task. Kind 1 is the messaging token fetch started by
 * GiraApplication.
 */
public final class TaskCompleteListener implements OnCompleteListener<String> {
    public final int kind;

    public TaskCompleteListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onComplete(Task<String> task) {
        if (task.isSuccessful()) {
            // The result value itself goes into the log line after "result: ".
            Log.d("GiraApplication", "task " + kind + " result: " + task.getResult());
        } else {
            Log.w("GiraApplication", "task " + kind + " failed", task.getException());
        }
    }
}
