package unified.vpn.sdk

/**
 * Which apps go through the VPN; passed along to the credentials source.
 */
class AppPolicy
