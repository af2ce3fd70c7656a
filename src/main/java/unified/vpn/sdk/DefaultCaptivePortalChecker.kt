package unified.vpn.sdk

import android.content.Context
import android.os.Bundle

import com.anchorfree.bolts.Task

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL

/**
 * Sends one plain HTTP GET to a check URL, past the tunnel. A 204 means no portal; any other answer
 * means a portal stands in the way. When the URL cannot be reached, no portal is assumed.
 */
class DefaultCaptivePortalChecker : CaptivePortalChecker {

    override fun checkCaptivePortal(
        context: Context,
        vpnRouter: VpnRouter,
        callback: CompletableCallback,
        extra: Bundle
    ) {
        val url = URL(extra.getString(EXTRA_CHECK_URL, DEFAULT_CHECK_URL))
        Task.BACKGROUND_EXECUTOR.execute {
            val statusLine = try {
                statusLine(url, vpnRouter)
            } catch (e: IOException) {
                null
            }
            // "HTTP/1.1 204 No Content": the code is the second word.
            if (statusLine == null || statusLine.split(" ").getOrNull(1) == "204") {
                callback.complete()
            } else {
                callback.error(CaptivePortalException("$url answered \"$statusLine\" instead of 204"))
            }
        }
    }

    /**
     * The first line of the answer, or null when the server closes without one.
     */
    private fun statusLine(url: URL, vpnRouter: VpnRouter): String? {
        Socket().use { socket ->
            vpnRouter.bypassSocket(socket)
            val port = if (url.port == -1) url.defaultPort else url.port
            socket.connect(InetSocketAddress(url.host, port), TIMEOUT_MS)
            socket.soTimeout = TIMEOUT_MS
            val path = url.file.ifEmpty { "/" }
            socket.getOutputStream().write(
                "GET $path HTTP/1.1\r\nHost: ${url.host}\r\nConnection: close\r\n\r\n".toByteArray()
            )
            return socket.getInputStream().bufferedReader().readLine()
        }
    }

    companion object {
        /**
         * Key of the extra Bundle under which a caller may give its own check URL.
         */
        const val EXTRA_CHECK_URL = "captive_portal_check_url"
        const val DEFAULT_CHECK_URL = "http://connectivitycheck.gstatic.com/generate_204"
        private const val TIMEOUT_MS = 10_000
    }
}
