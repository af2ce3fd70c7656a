/*
 * Passes every register and remove call straight on to the ClientNotifier given at construction
 * and keeps no state of its own. It covers fireshield errors, VPN state, traffic, server messages
 * and data callbacks. Fireshield error listeners can be added here but have no matching remove
 * method.
 */
package unified.vpn.sdk

class UnifiedVpnListener(
    private val clientNotifier: ClientNotifier
) {

    fun listenFireshieldError(fireshieldErrorListener: IRemoteFireshieldErrorListener){
        clientNotifier.listenFireshieldError(fireshieldErrorListener)
    }

    fun listenVpnState(stateListener: IRemoteVpnStateListener) {
        clientNotifier.listenVpnState(stateListener)
    }

    fun listenTraffic(trafficListener: IRemoteTrafficListener) {
        clientNotifier.listenTraffic(trafficListener)
    }

    fun listenMessages(messageListener: IRemoteServerMessageListener) {
        clientNotifier.listenMessages(messageListener)
    }

    fun listenVpnCallback(vpnCallback: IRemoteVpnDataCallback) {
        clientNotifier.listenVpnCallback(vpnCallback)
    }

    /**
     * Each remove call only forwards the listener it is given.
     */
    fun removeVpnStateListener(stateListener: IRemoteVpnStateListener) {
        clientNotifier.removeVpnStateListener(stateListener)
    }

    fun removeTrafficListener(trafficListener: IRemoteTrafficListener) {
        clientNotifier.removeTrafficListener(trafficListener)
    }

    fun removeMessageListener(messageListener: IRemoteServerMessageListener) {
        clientNotifier.removeMessageListener(messageListener)
    }

    fun removeVpnCallback(vpnCallback: IRemoteVpnDataCallback) {
        clientNotifier.removeVpnCallback(vpnCallback)
    }
}
