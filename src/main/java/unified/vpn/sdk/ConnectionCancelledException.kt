/*
 * Thrown by CredentialsSourceAdapter when its load in flight is cancelled.
 */
package unified.vpn.sdk

class ConnectionCancelledException(message: String) : VpnException(message)
