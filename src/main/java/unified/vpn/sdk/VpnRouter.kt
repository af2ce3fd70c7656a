package unified.vpn.sdk

import java.net.Socket

/**
 * Implemented by the service that owns the tunnel.
 */
interface VpnRouter {
    /**
     * Lets the socket's traffic go past the tunnel; false when it cannot.
     */
    fun bypassSocket(socket: Socket): Boolean
}
