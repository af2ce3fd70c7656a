/*
 * A message-only VpnException; its tracker name is its own simple class name.
 */
package unified.vpn.sdk

class VpnPermissionRevokedException(message: String) : VpnException(message)
