/*
 * Checks the text Task.dump() gives: completed and cancelled flags, result or error with its
 * message, then the current thread's name at the end.
 */
package unified.vpn.sdk

import com.anchorfree.bolts.Task
import com.anchorfree.bolts.TaskCompletionSource
import org.junit.Assert.assertTrue
import org.junit.Test

class TaskExtTest {

    @Test
    fun dumpTellsResultOrError() {
        val done = Task.forResult("creds").dump()
        assertTrue(done, done.contains(" completed: true cancelled: false result: creds error: null thread: "))

        // Failing through TaskCompletionSource gives a completed task with an error and a null
        // result.
        val failed = TaskCompletionSource<String>().apply { trySetError(IllegalStateException("no route")) }
        val dump = failed.task.dump()
        assertTrue(dump, dump.contains(" result: null error: java.lang.IllegalStateException: no route thread: "))
        assertTrue(dump, dump.endsWith(Thread.currentThread().name))
    }
}
