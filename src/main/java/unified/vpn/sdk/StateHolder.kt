/*
 * Keeps the shared VPN session state: the current VpnState, traffic counters, fireshield error
 * status, connect time, a stopping flag and the attempt id. getState and setState lock on the
 * instance, while the other members are written through plain or volatile fields without locking.
 * startConnection begins an attempt with a fresh id and cleared counters. stopConnection marks a
 * stop, and that mark lasts until setState enters a connecting, connected or paused state.
 */
package unified.vpn.sdk

class StateHolder @JvmOverloads constructor(
    private val logger: Logger,
    state: VpnState = VpnState.IDLE,
) {
    /**
     * Volatile so the unlocked checks such as isStarting see the latest value written under the
     * lock in setState.
     */
    @Volatile
    private var state: VpnState = state

    @Volatile
    var trafficStats: TrafficStats = TrafficStats(0, 0)
        private set

    /**
     * Starts at 100, the same value resetFireshieldError restores.
     */
    var fireshieldErrorStatus: FireshieldErrorStatus = FireshieldErrorStatus(100)
        private set

    @Volatile
    var startVpnTimestamp: Long = 0
        private set

    @Volatile
    var isStopping: Boolean = false
        private set

    var connectionAttemptId: ConnectionAttemptId = ConnectionAttemptId.NULL
        private set


    fun getState(): VpnState {
        synchronized(this) {
            return state
        }
    }

    fun setState(vpnState: VpnState) {
        synchronized(this) {
            logger.info("StateHolder update state to $vpnState")
            state = vpnState

            // Example: after stopConnection, setState(CONNECTING_VPN) makes isStopping false
            // again, while setState(IDLE) leaves it true.
            if (isStarting() || isStarted() || isPaused()) {
                isStopping = false
            }
        }
    }

    private fun resetTraffic() {
        trafficStats = TrafficStats(0, 0)
    }

    private fun resetFireshieldError() {
        fireshieldErrorStatus = FireshieldErrorStatus(100)
    }

    fun updateTraffic(bytesTx: Long, bytesRx: Long) {
        trafficStats = TrafficStats(bytesTx, bytesRx)
    }

    fun updateFireshieldError(error: Int) {
        fireshieldErrorStatus = FireshieldErrorStatus(error)
    }

    fun onVpnConnected() {
        logger.info("StateHolder onVpnConnected")
        startVpnTimestamp = System.currentTimeMillis()
    }

    fun resetTimer() {
        logger.info("StateHolder resetTimer")
        startVpnTimestamp = 0
    }

    fun startConnection() {
        logger.info("StateHolder startConnection")
        isStopping = false
        // Each call makes a new id, and updateConnectionId can replace it later.
        connectionAttemptId = ConnectionAttemptId.generateId()
        resetTraffic()
        resetFireshieldError()
    }

    fun updateConnectionId(attemptId: ConnectionAttemptId) {
        connectionAttemptId = attemptId
    }

    fun isStarting(): Boolean {
        // True for any of the three connecting phases.
        return listOf(VpnState.CONNECTING_VPN, VpnState.CONNECTING_PERMISSIONS, VpnState.CONNECTING_CREDENTIALS)
            .contains(state)
    }

    private fun isPaused(): Boolean = (state == VpnState.PAUSED)

    fun isStarted(): Boolean = (state == VpnState.CONNECTED)

    fun isIdleOrPaused(): Boolean = listOf(VpnState.PAUSED, VpnState.IDLE).contains(state)

    fun stopConnection() {
        logger.info("StateHolder stopConnection")
        isStopping = true
        // Traffic counters are kept here and are cleared only by startConnection.
        resetFireshieldError()
    }
}
