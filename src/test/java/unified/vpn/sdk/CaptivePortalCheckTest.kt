/*
 * Runs DefaultCaptivePortalChecker through ServiceCredentials against a local HTTP server. A 204
 * must end without error, and another status must give CaptivePortalException. An unreachable URL
 * must count as no portal, and a cancelled token must give a cancelled task. The router records
 * each socket it is asked to bypass.
 */
package unified.vpn.sdk

import android.os.Bundle
import com.anchorfree.bolts.CancellationTokenSource
import com.anchorfree.bolts.Task
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.Socket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CaptivePortalCheckTest {

    private val bypassed = mutableListOf<Socket>()
    private val router = object : VpnRouter {
        override fun bypassSocket(socket: Socket): Boolean = bypassed.add(socket)
    }
    private val credentials =
        ServiceCredentials(RuntimeEnvironment.getApplication(), router, DefaultCaptivePortalChecker())
    /**
     * Port 0 lets the system pick a free port, which answer() reads back into the check URL.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
    private val token = CancellationTokenSource()

    @After
    fun stopServer() = server.stop(0)

    private fun answer(status: Int): Bundle {
        server.createContext("/check") { exchange ->
            exchange.sendResponseHeaders(status, if (status == 204) -1 else 0)
            exchange.close()
        }
        return Bundle().apply {
            putString(DefaultCaptivePortalChecker.EXTRA_CHECK_URL, "http://127.0.0.1:${server.address.port}/check")
        }
    }

    @Test
    fun noContentMeansNoPortal() {
        val task = credentials.checkCaptivePortal(answer(204), token.token).waited()

        assertTrue(task.isCompleted)
        assertNull(task.error)
        // Exactly one socket went through the router: the one that the check opened.
        assertEquals(1, bypassed.size)
    }

    @Test
    fun loginPageMeansPortal() {
        val task = credentials.checkCaptivePortal(answer(200), token.token).waited()

        assertTrue(task.error is CaptivePortalException)
    }

    @Test
    fun unreachableUrlMeansNoPortal() {
        val extra = answer(204)
        // With the server stopped, the connect fails with IOException, which the checker treats as
        // no portal.
        server.stop(0)

        val task = credentials.checkCaptivePortal(extra, token.token).waited()

        assertNull(task.error)
    }

    @Test
    fun cancelledTokenCancelsCheck() {
        token.cancel()

        assertTrue(credentials.checkCaptivePortal(answer(204), token.token).isCancelled)
    }
}
