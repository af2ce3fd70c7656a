/*
 * Builds a one-line debug string from a bolts Task's state, result and error, plus the name of the
 * calling thread.
 */
package unified.vpn.sdk

import com.anchorfree.bolts.Task

fun <T> Task<T>.dump(): String {
    // Values are read at call time, so the thread name is the caller's, not necessarily the thread
    // that ran the task.
    return StringBuilder()
        .append(this)
        .append(" completed: ")
        .append(isCompleted)
        .append(" cancelled: ")
        .append(isCancelled)
        .append(" result: ")
        .append(result)
        .append(" error: ")
        .append(error)
        .append(" thread: ")
        .append(Thread.currentThread().name)
        .toString()
}
