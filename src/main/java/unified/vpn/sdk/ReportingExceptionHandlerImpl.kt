/*
 * Turns an exception into an EventError that holds a name, a numeric code and details. It also
 * decides whether a disconnect should trigger a network test. A null exception gives "ok" with
 * code 0 and empty details.
 */
package unified.vpn.sdk

import java.net.ConnectException

class ReportingExceptionHandlerImpl : ReportingExceptionHandler {

    override fun handle(e: Exception?): EventError {
        if (e is Exception) {
            var errorCode = VpnException.trackerErrorCode()
            val details = VpnException.formatErrorDetails(e)
            var error = VpnException.formatTrackerName(e)
            // Matches a ConnectException at the top level or at any depth in the cause chain.
            val isConnectException: () -> Boolean = {
                e is ConnectException ||
                        e.causeChain().any { it is ConnectException }
                // the ConnectException may be nested several causes deep
            }
            if (isConnectException()) {
                error = "NetworkRelatedException:ConnectException"
            }

            // Branches are checked in order. A VpnTransportException rejected by isTransportError
            // gives 1, otherwise it keeps trackerErrorCode. Network change and captive portal give
            // 4, cancellation gives 6, and everything else gives 1.
            errorCode = when (e) {
                is VpnTransportException -> {
                    if (!VpnTransportException.isTransportError(
                            e.code
                        )
                    ) {
                        1
                    } else {
                        errorCode
                    }
                }
                is NetworkChangeVpnException, is CaptivePortalException -> 4
                is ConnectionCancelledException -> 6
                is VpnException -> 1
                else -> 1
            }

            // A name shorter than five characters, such as "IO", is replaced with "UnknownError".
            if (error.isBlank() || error.length < 5) {
                error = "UnknownError"
            }

            return EventError(error, errorCode, details)

        } else {
            return EventError("ok", 0, "")
        }
    }

    override fun needNetworkTestOnDisconnect(e: Exception?): Boolean {
        return when (e) {
            is VpnPermissionDeniedException, is VpnPermissionRevokedException -> {
                false
            }
            is VpnException -> {
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * The sequence starts at the first cause, not the throwable itself, and ends at the first null
     * cause.
     */
    private fun Throwable.causeChain(): Sequence<Throwable> =
        generateSequence(cause) { it.cause }
}
