/*
 * A message-only VpnException; formatTrackerName reports it under its simple class name.
 */
package unified.vpn.sdk

class VpnPermissionDeniedException(message: String) : VpnException(message)
