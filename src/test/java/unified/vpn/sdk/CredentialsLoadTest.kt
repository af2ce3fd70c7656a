/*
 * Tests loading credentials through ServiceCredentials with LocalCredentialsSource named in the
 * extra. It covers a plain load and a cache hit after a preload. It also covers cancelling a load
 * in flight, the class spec variant, and the error for an extra that names no source, which is
 * then reported.
 */
package unified.vpn.sdk

import android.content.Context
import android.os.Bundle
import com.anchorfree.bolts.Task
import java.net.Socket
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CredentialsLoadTest {

    private val credentials = ServiceCredentials(RuntimeEnvironment.getApplication(), object : VpnRouter {
        override fun bypassSocket(socket: Socket): Boolean = true
    }, DefaultCaptivePortalChecker())

    private val extra = Bundle().apply {
        putString(CredentialsSourceAdapter.EXTRA_CREDENTIALS_SOURCE, LocalCredentialsSource::class.java.name)
    }

    /**
     * Waits for the load to end; each call gets a fresh attempt id.
     */
    private fun load(location: String, fromCache: Boolean = false, extra: Bundle = this.extra) =
        credentials.loadCredentials(location, "connect", ConnectionAttemptId.generateId(), AppPolicy(),
            extra, fromCache, null).waited()

    @Test
    fun loadGivesCredentialsForLocation() {
        assertEquals(VpnServiceCredentials("us", "connect"), load("us").result)
    }

    @Test
    fun loadFromCacheGivesPreloaded() {
        val started = Task.forResult(VpnServiceCredentials("us", "connect"))
        // The started task comes back unchanged; the preload for de ends later, so the load below
        // polls.
        assertEquals(started, credentials.requestPreloadCredentialsAfterSuccessfulConnect(started, "de", extra))

        // An extra with no source fails every load but one that the cache answers.
        var cached = load("de", fromCache = true, extra = Bundle())
        // Tries up to 100 more times, 20 ms apart, about two seconds in all, until the preload has
        // filled the cache.
        for (i in 1..100) {
            if (cached.error == null) break
            Thread.sleep(20)
            cached = load("de", fromCache = true, extra = Bundle())
        }
        // The cached entry carries PRELOAD_REASON, so it came from the preload and not from a
        // connect load.
        assertEquals(VpnServiceCredentials("de", CredentialsSourceAdapter.PRELOAD_REASON), cached.result)
    }

    @Test
    fun cancelLoadEndsLoadInFlight() {
        // A fresh latch for each run; release is shared and never reset.
        BlockingSource.entered = CountDownLatch(1)
        val blocking = Bundle().apply {
            putString(CredentialsSourceAdapter.EXTRA_CREDENTIALS_SOURCE, BlockingSource::class.java.name)
        }
        val task = credentials.loadCredentials("us", "connect", ConnectionAttemptId.generateId(), AppPolicy(),
            blocking, false, null)
        // Waiting on entered makes sure the source is running, so the cancel hits a load in
        // flight.
        BlockingSource.entered.await()

        credentials.cancelLoad()

        assertTrue(task.waited().error is ConnectionCancelledException)
        // Frees the blocked thread, since cancel(true) on a CompletableFuture does not interrupt
        // the running supplier.
        BlockingSource.release.countDown()
    }

    @Test
    fun loadCredentialsTestGivesClassSpec() {
        val spec = credentials.loadCredentialsTest("us", "connect", ConnectionAttemptId.NULL, AppPolicy(),
            extra, false, null).waited().result

        assertEquals(VpnServiceCredentials::class.java, spec.clazz)
        assertEquals(VpnServiceCredentials("us", "connect"), spec.args.single())
    }

    @Test
    fun extraWithNoSourceFailsLoadAndIsReported() {
        val error = load("us", extra = Bundle()).error

        assertTrue(error.message, error.message!!.contains("names no credentials source"))
        // With no error given, the report falls back to the error of the last failed load.
        assertEquals(error, credentials.handleReportingException(extra, null).result)
    }

    /**
     * Built from its class name in the extra, so it needs the Context constructor that the adapter
     * looks up.
     */
    class BlockingSource(context: Context) : CredentialsSource {
        override fun load(virtualLocation: String, reason: String, connectionAttemptId: ConnectionAttemptId,
                          appPolicy: AppPolicy, extra: Bundle): VpnServiceCredentials {
            entered.countDown()
            release.await()
            return VpnServiceCredentials(virtualLocation, reason)
        }

        companion object {
            lateinit var entered: CountDownLatch
            val release = CountDownLatch(1)
        }
    }
}
