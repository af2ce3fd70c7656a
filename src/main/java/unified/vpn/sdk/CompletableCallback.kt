/*
 * Receives the end of an async step: complete, or a VpnException.
 */
package unified.vpn.sdk

interface CompletableCallback {
    fun complete()

    fun error(e: VpnException)
}
