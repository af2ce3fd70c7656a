/*
 * Puts a captive-portal check and a credentials source adapter behind Bolts tasks for the VPN
 * connect flow. The captive-portal check turns a callback into a task. Credential loads run on the
 * background executor and can be stopped through a cancellation token or through cancelLoad.
 * Preloading after a connect asks the adapter to preload and then hands back the caller's task
 * unchanged.
 */
package unified.vpn.sdk

import android.content.Context
import android.os.Bundle

import androidx.annotation.VisibleForTesting

import com.anchorfree.bolts.CancellationToken
import com.anchorfree.bolts.Task
import com.anchorfree.bolts.TaskCompletionSource
import com.anchorfree.toolkit.clz.ClassSpec

import java.util.concurrent.Callable

class ServiceCredentials constructor(
    private val context: Context,
    private val vpnRouter: VpnRouter,
    captivePortalChecker: CaptivePortalChecker
) {

    /**
     * The init block always replaces this default with the constructor's checker.
     */
    private var captivePortalChecker: CaptivePortalChecker = DefaultCaptivePortalChecker()

    private val credentialsSourceAdapter: CredentialsSourceAdapter = CredentialsSourceAdapter(context)

    init {
        this.captivePortalChecker = captivePortalChecker
    }

    fun checkCaptivePortal(extra: Bundle, token: CancellationToken): Task<Void> {
        var task: Task<Void>

        val tcs = TaskCompletionSource<Void>()
        // Cancelling the token cancels the task. Because each completion uses a try* call,
        // whichever of cancel, result or error comes first wins, and later ones are ignored.
        token.register { tcs.trySetCancelled() }
        try {
            captivePortalChecker.checkCaptivePortal(context, vpnRouter, object : CompletableCallback {
                override fun complete() {
                    tcs.trySetResult(null)
                }

                override fun error(e: VpnException) {
                    tcs.trySetError(e)
                }
            }, extra)
            task = tcs.task
        } catch (e: Throwable) {
            // A failing checker is treated as if no captive portal was found
            task = Task.forResult(null)
        }
        return task
    }

    fun cancelLoad() {
        credentialsSourceAdapter.cancelLoad()
    }

    @VisibleForTesting
    @Suppress("LongParameterList")
    fun loadCredentialsTest(virtualLocation: String, reason: String, connectionAttemptId:
    ConnectionAttemptId, appPolicy: AppPolicy, extra: Bundle, fromCache: Boolean, cancellationToken:
    CancellationToken?): Task<ClassSpec<out VpnServiceCredentials>> {
        // Does the same load as loadCredentials, but wraps the result in a ClassSpec of
        // VpnServiceCredentials.
        return Task.call(Callable {
            ClassSpec.createClassSpec(VpnServiceCredentials::class.java,
                    credentialsSourceAdapter.loadCredentials(virtualLocation, reason,
                            connectionAttemptId, appPolicy, extra, fromCache))
        }, Task.BACKGROUND_EXECUTOR, cancellationToken)
    }

    @Suppress("LongParameterList")
    fun loadCredentials(virtualLocation: String, reason: String, connectionAttemptId:
    ConnectionAttemptId, appPolicy: AppPolicy, extra: Bundle, fromCache: Boolean, cancellationToken:
    CancellationToken?): Task<VpnServiceCredentials> {
        // The load runs on the background executor. An exception from the adapter faults the
        // returned task, and a token cancelled before the load starts cancels it.
        return Task.call(Callable {
            credentialsSourceAdapter.loadCredentials(
                virtualLocation, reason, connectionAttemptId, appPolicy, extra, fromCache)
        }, Task.BACKGROUND_EXECUTOR, cancellationToken)
    }

    fun requestPreloadCredentialsAfterSuccessfulConnect(startVpnTask: Task<VpnServiceCredentials>?,
                                                        virtualLocation: String, extra: Bundle)
    : Task<VpnServiceCredentials>? {
        // The preload is requested whatever state startVpnTask is in, even when it is null.
        credentialsSourceAdapter.preloadCredentials(virtualLocation, extra)
        return startVpnTask
    }

    fun handleReportingException(extra: Bundle, error: Exception?): Task<Exception> {
        // With no executor given, Task.call runs the callable on the calling thread. The result is
        // the exception that the adapter builds from extra and error.
        return Task.call(Callable { credentialsSourceAdapter.getReportingParams(extra, error) })
    }
}
