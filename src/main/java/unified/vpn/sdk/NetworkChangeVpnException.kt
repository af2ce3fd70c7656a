/*
 * A VpnException subtype with only a message; its cause stays null.
 */
package unified.vpn.sdk

class NetworkChangeVpnException(message: String) : VpnException(message)
