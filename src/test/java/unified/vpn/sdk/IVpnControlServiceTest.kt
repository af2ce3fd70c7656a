/*
 * Checks that IVpnControlService calls survive parceling. Arguments and a callback must reach the
 * Stub, and return values must come back. An IllegalStateException thrown by the service must
 * reach the client, and asInterface on the Stub itself must give the same object. A Default
 * implementation supplies the behavior, and an anonymous Stub delegates to it.
 */
package unified.vpn.sdk

import android.os.Bundle
import android.os.IBinder
import android.os.ParcelFileDescriptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The client reaches the service's Stub through a binder, as from another process, so every call
 * is parceled by the Proxy and read back by the Stub.
 */
@RunWith(RobolectricTestRunner::class)
class IVpnControlServiceTest {

    private val calls = mutableListOf<String>()

    /**
     * Default supplies the methods that are not overridden; getTrafficStats is left to it, and the
     * test expects null from it.
     */
    private val service = object : IVpnControlService.Default() {
        override fun start(bundle: Bundle?, callback: IRemoteCompletableCallback?) {
            calls += "start ${bundle?.getString("location")}"
            callback!!.complete()
        }

        override fun update(notificationData: NotificationData?) {
            calls += "update $notificationData"
        }

        override fun getState() = VpnState.CONNECTED

        override fun getStartVpnTimestamp() = 1234L

        // Returns the name's length, so "scan" gives 4.
        override fun getScannedConnectionsCount(fileName: String?) = fileName!!.length

        override fun getLogDump() = "log dump"

        // True only for a null descriptor, which is what resultsComeBack passes.
        override fun bypassSocket(parcelFileDescriptor: ParcelFileDescriptor?) = parcelFileDescriptor == null

        override fun crashVpn() = throw IllegalStateException("vpn crashed")
    }

    /**
     * Extends the Stub for transact handling and delegates each interface method to service;
     * asBinder returning itself makes the Stub its own binder.
     */
    private val stub = object : IVpnControlService.Stub(), IVpnControlService by service {
        override fun asBinder(): IBinder = this
    }

    /**
     * remote() hides the Stub, so asInterface gives a Proxy instead of the Stub.
     */
    private val client = IVpnControlService.Stub.asInterface(remote(stub))

    @Test
    fun argumentsAndCallbackReachTheStub() {
        val callback = object : IRemoteCompletableCallback.Stub() {
            override fun complete() {
                calls += "complete"
            }

            override fun error(exceptionContainer: ExceptionContainer?) {
                calls += "error"
            }
        }

        // The callback is also wrapped with remote(), so complete() crosses a Proxy before it
        // lands in calls.
        client.start(Bundle().apply { putString("location", "us") }, IRemoteCompletableCallback.Stub.asInterface(remote(callback)))
        client.update(NotificationData("vpn", "Connected", "to us", 7))

        assertEquals(listOf(
            "start us",
            "complete",
            "update NotificationData(channelId=vpn, title=Connected, text=to us, smallIconRes=7)"
        ), calls)
    }

    @Test
    fun resultsComeBack() {
        assertEquals(VpnState.CONNECTED, client.state)
        assertNull(client.trafficStats)
        assertEquals(1234L, client.startVpnTimestamp)
        assertEquals(4, client.getScannedConnectionsCount("scan"))
        assertEquals("log dump", client.logDump)
        assertTrue(client.bypassSocket(null))
    }

    @Test
    fun exceptionThrownByStubReachesClient() {
        try {
            // The service's exception is written into the reply, and the Proxy rethrows it on the
            // client side.
            client.crashVpn()
            fail()
        } catch (e: IllegalStateException) {
            assertEquals("vpn crashed", e.message)
        }
    }

    @Test
    fun asInterfaceOnStubGivesStub() {
        // On a local Stub, asInterface finds the interface by its descriptor and returns the Stub
        // itself, with no Proxy.
        assertSame(stub, IVpnControlService.Stub.asInterface(stub))
    }
}
