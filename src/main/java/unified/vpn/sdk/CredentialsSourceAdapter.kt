package unified.vpn.sdk

import android.content.Context
import android.os.Bundle

import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException

/**
 * The service's side of credentials: loads them through the CredentialsSource that the extra
 * names, and keeps the last ones loaded or preloaded for each virtual location.
 */
class CredentialsSourceAdapter(private val context: Context) {

    private val cache = ConcurrentHashMap<String, VpnServiceCredentials>()

    @Volatile
    private var loading: CompletableFuture<VpnServiceCredentials>? = null

    @Volatile
    private var lastError: Exception? = null

    @Suppress("LongParameterList")
    fun loadCredentials(virtualLocation: String, reason: String, connectionAttemptId:
    ConnectionAttemptId, appPolicy: AppPolicy, extra: Bundle, fromCache: Boolean): VpnServiceCredentials {
        if (fromCache) {
            cache[virtualLocation]?.let { return it }
        }
        val load = load(virtualLocation, reason, connectionAttemptId, appPolicy, extra)
        loading = load
        try {
            return load.get()
        } catch (e: CancellationException) {
            throw ConnectionCancelledException("Credentials load for $virtualLocation was cancelled")
                .also { lastError = it }
        } catch (e: ExecutionException) {
            throw (e.cause as? Exception ?: e).also { lastError = it }
        }
    }

    fun preloadCredentials(virtualLocation: String, extra: Bundle) {
        load(virtualLocation, PRELOAD_REASON, ConnectionAttemptId.NULL, AppPolicy(), extra)
    }

    fun cancelLoad() {
        loading?.cancel(true)
    }

    /**
     * The exception to report for a failed start: the given one, else that of the last failed
     * load.
     */
    fun getReportingParams(extra: Bundle, error: Exception?): Exception? = error ?: lastError

    private fun load(virtualLocation: String, reason: String, connectionAttemptId:
    ConnectionAttemptId, appPolicy: AppPolicy, extra: Bundle): CompletableFuture<VpnServiceCredentials> =
        // Not on Task.BACKGROUND_EXECUTOR: loadCredentials already holds one of its threads while
        // it waits for this, and on Android that pool has a fixed number of threads.
        CompletableFuture.supplyAsync {
            source(extra).load(virtualLocation, reason, connectionAttemptId, appPolicy, extra)
                .also { cache[virtualLocation] = it }
        }

    private fun source(extra: Bundle): CredentialsSource {
        val name = extra.getString(EXTRA_CREDENTIALS_SOURCE)
            ?: throw IllegalArgumentException("The extra names no credentials source under $EXTRA_CREDENTIALS_SOURCE")
        return Class.forName(name).getConstructor(Context::class.java)
            .newInstance(context) as CredentialsSource
    }

    companion object {
        /**
         * Key of the extra Bundle that names the CredentialsSource class.
         */
        const val EXTRA_CREDENTIALS_SOURCE = "credentials_source"
        const val PRELOAD_REASON = "preload"
    }
}
