/*
 * Maps a possibly null exception to an EventError and a network-test decision.
 */
package unified.vpn.sdk

interface ReportingExceptionHandler {
    fun handle(e: Exception?): EventError

    fun needNetworkTestOnDisconnect(e: Exception?): Boolean
}
