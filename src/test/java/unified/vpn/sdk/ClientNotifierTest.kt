/*
 * Tests how ClientNotifier sends events to the listeners registered through UnifiedVpnListener.
 * Each of the five event kinds must reach its listener, and a removed listener must hear nothing
 * more. A listener that throws must not stop the next one. Traffic and fireshield errors must be
 * kept in the StateHolder when no one listens, and an exception must ride in the state event.
 * Overlapping broadcasts from two threads must all arrive. The StateHolder is shared with the
 * notifier, and its current state is the first event that a new state listener hears.
 */
package unified.vpn.sdk

import android.os.Bundle
import android.os.RemoteException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

/**
 * Listeners sit behind a binder proxy, so every event is parceled as between processes.
 */
@RunWith(RobolectricTestRunner::class)
class ClientNotifierTest {

    /**
     * Each listener appends one line here; the tests compare the whole list, order included.
     */
    private val events = mutableListOf<String>()
    private val stateHolder = StateHolder(Logger("test"))
    private val clientNotifier = ClientNotifier(Logger("test"), stateHolder)
    private val vpnListener = UnifiedVpnListener(clientNotifier)

    /**
     * Wraps the stub with remote() and asInterface, so each call goes through a Proxy; the message
     * part reads null when no exception came.
     */
    private fun stateListener(name: String) = IRemoteVpnStateListener.Stub.asInterface(remote(
        object : IRemoteVpnStateListener.Stub() {
            override fun vpnStateChanged(state: VpnState?, container: ExceptionContainer?) {
                events += "$name $state ${container?.exception()?.message}"
            }
        }))

    /**
     * With fails set, the listener throws RemoteException on each update, to show that the
     * broadcast goes on past it.
     */
    private fun trafficListener(name: String, fails: Boolean = false) =
        IRemoteTrafficListener.Stub.asInterface(remote(object : IRemoteTrafficListener.Stub() {
            override fun onTrafficUpdate(bytesTx: Long, bytesRx: Long) {
                if (fails) throw RemoteException("$name is gone")
                events += "$name $bytesTx/$bytesRx"
            }
        }))

    @Test
    fun everyListenerGetsItsEvent() {
        // Set before registering, so the first event that the new state listener hears is
        // CONNECTING_VPN.
        stateHolder.setState(VpnState.CONNECTING_VPN)
        vpnListener.listenVpnState(stateListener("state"))
        vpnListener.listenTraffic(trafficListener("traffic"))
        vpnListener.listenMessages(IRemoteServerMessageListener.Stub.asInterface(remote(
            object : IRemoteServerMessageListener.Stub() {
                override fun onServerMessage(message: String?) {
                    events += "message $message"
                }
            })))
        vpnListener.listenFireshieldError(IRemoteFireshieldErrorListener.Stub.asInterface(remote(
            object : IRemoteFireshieldErrorListener.Stub() {
                override fun onFireshieldError(error: Int) {
                    events += "fireshield $error"
                }
            })))
        vpnListener.listenVpnCallback(IRemoteVpnDataCallback.Stub.asInterface(remote(
            object : IRemoteVpnDataCallback.Stub() {
                override fun onVpnCall(bundle: Bundle) {
                    // A Bundle read back from a parcel needs the TrafficStats class loader before
                    // its arg can be unparceled.
                    bundle.classLoader = TrafficStats::class.java.classLoader
                    events += "call ${bundle.getParcelable("arg", TrafficStats::class.java)}"
                }
            })))

        clientNotifier.notifyStateChanged(VpnState.CONNECTED, null)
        clientNotifier.onTrafficUpdate(10, 20)
        clientNotifier.onServerMessage("hello")
        clientNotifier.onFireshieldError(3)
        clientNotifier.onVpnCall(TrafficStats(1, 2))

        assertEquals(listOf(
            "state CONNECTING_VPN null", // the current state at once
            "state CONNECTED null",
            "traffic 10/20",
            "message hello",
            "fireshield 3",
            "call TrafficStats(bytesTx=1, bytesRx=2)"
        ), events)
    }

    @Test
    fun removedListenerGetsNothingMore() {
        val state = stateListener("state")
        val traffic = trafficListener("traffic")
        vpnListener.listenVpnState(state)
        vpnListener.listenTraffic(traffic)
        vpnListener.removeVpnStateListener(state)
        vpnListener.removeTrafficListener(traffic)

        clientNotifier.notifyStateChanged(VpnState.CONNECTED, null)
        clientNotifier.onTrafficUpdate(10, 20)

        // Only the event sent on registering arrives, with IDLE as the StateHolder's starting
        // state; nothing follows the removals.
        assertEquals(listOf("state IDLE null"), events)
    }

    @Test
    fun failingListenerDoesNotStopTheNext() {
        vpnListener.listenTraffic(trafficListener("first", fails = true))
        vpnListener.listenTraffic(trafficListener("second"))

        clientNotifier.onTrafficUpdate(5, 6)

        // The failing first listener adds no line, and the second still gets 5/6.
        assertEquals(listOf("second 5/6"), events)
    }

    @Test
    fun trafficAndFireshieldErrorAreKeptWithNoListener() {
        // No listener is registered, so only the StateHolder can keep these values.
        clientNotifier.onTrafficUpdate(7, 8)
        clientNotifier.onFireshieldError(2)

        assertEquals(TrafficStats(7, 8), stateHolder.trafficStats)
        assertEquals(FireshieldErrorStatus(2), stateHolder.fireshieldErrorStatus)
    }

    @Test
    fun exceptionReachesRemoteStateListenerInContainer() {
        vpnListener.listenVpnState(stateListener("state"))

        clientNotifier.notifyStateChanged(VpnState.IDLE, ConnectionTimeoutException(30))

        // The timeout's message arrives through the ExceptionContainer as the listener reads it on
        // its side.
        assertEquals("state IDLE Vpn transport didn't establish connection in 30 seconds.", events.last())
    }

    @Test
    fun overlappingVpnCallsAndFireshieldErrorsAreAllDelivered() {
        // The first delivery of each kind sends the next one from another thread and waits for it
        // a while, so the two broadcasts on one list overlap unless they take turns.
        var next: Thread? = null
        // Starts the other thread only on the first delivery of a kind. join(300) waits at most
        // 300 ms, so a nested send that is held back cannot hang the outer one. An
        // IllegalStateException from the nested send becomes a failed line instead of a thread
        // crash.
        fun sendNextOnce(send: () -> Unit) {
            if (next == null) next = thread {
                try {
                    send()
                } catch (e: IllegalStateException) {
                    events += "failed: ${e.message}"
                }
            }.apply { join(300) }
        }
        vpnListener.listenFireshieldError(IRemoteFireshieldErrorListener.Stub.asInterface(remote(
            object : IRemoteFireshieldErrorListener.Stub() {
                override fun onFireshieldError(error: Int) {
                    events += "fireshield $error"
                    sendNextOnce { clientNotifier.onFireshieldError(error + 1) }
                }
            })))
        vpnListener.listenVpnCallback(IRemoteVpnDataCallback.Stub.asInterface(remote(
            object : IRemoteVpnDataCallback.Stub() {
                override fun onVpnCall(bundle: Bundle) {
                    bundle.classLoader = TrafficStats::class.java.classLoader
                    events += "call ${bundle.getParcelable("arg", TrafficStats::class.java)}"
                    sendNextOnce { clientNotifier.onVpnCall(TrafficStats(3, 4)) }
                }
            })))

        clientNotifier.onFireshieldError(1)
        // Waits for the nested fireshield send to end, then resets so that the VPN call round
        // starts its own thread.
        next!!.join()
        next = null
        clientNotifier.onVpnCall(TrafficStats(1, 2))
        next!!.join()

        // Each nested event follows the one that sent it, and no failed line appears.
        assertEquals(listOf(
            "fireshield 1",
            "fireshield 2",
            "call TrafficStats(bytesTx=1, bytesRx=2)",
            "call TrafficStats(bytesTx=3, bytesRx=4)"
        ), events)
    }
}
