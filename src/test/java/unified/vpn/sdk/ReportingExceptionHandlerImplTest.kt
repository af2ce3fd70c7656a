/*
 * Checks how ReportingExceptionHandlerImpl turns a throwable into an EventError of name, code and
 * message, and whether it asks for a network test after a disconnect. Each assertion feeds one
 * exception to a shared handler and compares the result, so the expected values pin down the
 * mapping for each exception kind.
 */
package unified.vpn.sdk

import java.net.ConnectException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ReportingExceptionHandlerImplTest {

    private val handler = ReportingExceptionHandlerImpl()

    @Test
    fun handleNamesAndCodesEachKind() {
        assertEquals(EventError("ok", 0, ""), handler.handle(null))
        // The ConnectException sits two causes down, under a RuntimeException, yet the expected
        // name ends with it while the message stays the outer "wrapped", so the handler must
        // search the whole cause chain.
        assertEquals(
            EventError("NetworkRelatedException:ConnectException", 1, "wrapped"),
            handler.handle(VpnException("wrapped", RuntimeException("mid", ConnectException("refused"))))
        )
        assertEquals(4, handler.handle(NetworkChangeVpnException("wifi lost")).code)
        assertEquals(
            EventError("CaptivePortalException", 4, "portal"),
            handler.handle(CaptivePortalException("portal"))
        )
        assertEquals(6, handler.handle(ConnectionCancelledException("cancelled")).code)
        // The expected message carries the 5 passed to the constructor.
        assertEquals(
            EventError("ConnectionTimeoutException", 1,
                "Vpn transport didn't establish connection in 5 seconds."),
            handler.handle(ConnectionTimeoutException(5))
        )
        // An exception type the handler does not know falls back to UnknownError, code 1 and an
        // empty message.
        assertEquals(EventError("UnknownError", 1, ""), handler.handle(Err()))
    }

    @Test
    fun transportExceptionKeepsTrackerCodeOnlyForTransportError() {
        // With transport code -5 the tracker code passes through; with 5, below, the reported code
        // is 1.
        assertEquals(
            EventError("VpnTransportException", VpnException.trackerErrorCode(), "tunnel down"),
            handler.handle(VpnTransportException(-5, "tunnel down"))
        )
        assertEquals(1, handler.handle(VpnTransportException(5, "bad config")).code)
    }

    @Test
    fun networkTestRunsOnDisconnectOnlyForOtherVpnExceptions() {
        // Only the transport exception expects true here; permission errors, a non-VPN exception
        // and null all skip the test.
        assertFalse(handler.needNetworkTestOnDisconnect(VpnPermissionDeniedException("denied")))
        assertFalse(handler.needNetworkTestOnDisconnect(VpnPermissionRevokedException("revoked")))
        assertTrue(handler.needNetworkTestOnDisconnect(VpnTransportException(-5, "tunnel down")))
        assertFalse(handler.needNetworkTestOnDisconnect(IllegalStateException()))
        assertFalse(handler.needNetworkTestOnDisconnect(null))
    }

    private class Err : Exception()
}
