package unified.vpn.sdk

import java.util.Locale

/**
 * Exception thrown when time out is reached during connection.
 *
 * @param connectionDuration max seconds to wait for.
 */
class ConnectionTimeoutException(connectionDuration: Long) : VpnException(
    String.format(
        Locale.US, "Vpn transport didn't establish connection in %d seconds.",
        connectionDuration
    )
) {
    /**
     * Returns a fixed literal rather than the runtime class name, so renaming this class leaves it
     * unchanged.
     */
    override fun toTrackerName(): String {
        return "ConnectionTimeoutException"
    }
}
