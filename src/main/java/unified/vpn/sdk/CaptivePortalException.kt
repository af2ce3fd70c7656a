/*
 * Reported when the portal check gets an answer other than 204.
 */
package unified.vpn.sdk

class CaptivePortalException(message: String) : VpnException(message)
