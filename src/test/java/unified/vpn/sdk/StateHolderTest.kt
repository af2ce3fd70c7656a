/*
 * Checks StateHolder's bookkeeping across connection attempts: startConnection opens an attempt
 * with a new ConnectionAttemptId and zeroes traffic and Fireshield status, stopConnection raises
 * the stopping flag and resets only the Fireshield status, setState clears that flag for some
 * states, and onVpnConnected and resetTimer set and clear the start timestamp. JUnit makes a new
 * test instance per method, so each test starts from a fresh holder.
 */
package unified.vpn.sdk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StateHolderTest {

    private val stateHolder = StateHolder(Logger("test"))

    @Test
    fun newAttemptZeroesTrafficAndFireshieldAndChangesId() {
        stateHolder.startConnection()
        val firstId = stateHolder.connectionAttemptId
        stateHolder.updateTraffic(10, 20)
        stateHolder.updateFireshieldError(3)

        stateHolder.startConnection()

        assertNotEquals(ConnectionAttemptId.NULL, firstId)
        assertNotEquals(firstId, stateHolder.connectionAttemptId)
        assertEquals(TrafficStats(0, 0), stateHolder.trafficStats)
        // After a new attempt the status is expected to be FireshieldErrorStatus(100), not the 3
        // set before.
        assertEquals(FireshieldErrorStatus(100), stateHolder.fireshieldErrorStatus)
    }

    @Test
    fun stoppingResetsOnlyFireshieldStatus() {
        stateHolder.startConnection()
        val id = stateHolder.connectionAttemptId
        stateHolder.updateTraffic(10, 20)
        stateHolder.updateFireshieldError(3)

        stateHolder.stopConnection()

        assertTrue(stateHolder.isStopping)
        assertEquals(FireshieldErrorStatus(100), stateHolder.fireshieldErrorStatus)
        // Traffic 10 and 20 and the attempt id survive a stop.
        assertEquals(TrafficStats(10, 20), stateHolder.trafficStats)
        assertEquals(id, stateHolder.connectionAttemptId)
    }

    @Test
    fun startingConnectedOrPausedClearsStopFlagAndIdleDoesNot() {
        // IDLE keeps the flag raised, while CONNECTING_PERMISSIONS, CONNECTED and PAUSED each
        // clear it; stopConnection is repeated per state so each starts with the flag up.
        stateHolder.stopConnection()
        stateHolder.setState(VpnState.IDLE)
        assertTrue(stateHolder.isStopping)

        for (state in listOf(VpnState.CONNECTING_PERMISSIONS, VpnState.CONNECTED, VpnState.PAUSED)) {
            stateHolder.stopConnection()
            stateHolder.setState(state)
            assertFalse(state.name, stateHolder.isStopping)
        }
    }

    @Test
    fun timerIsSetOnConnectAndClearedByReset() {
        // Zero is both the fresh value and what resetTimer restores.
        assertEquals(0, stateHolder.startVpnTimestamp)
        stateHolder.onVpnConnected()
        assertTrue(stateHolder.startVpnTimestamp > 0)
        stateHolder.resetTimer()
        assertEquals(0, stateHolder.startVpnTimestamp)
    }
}
