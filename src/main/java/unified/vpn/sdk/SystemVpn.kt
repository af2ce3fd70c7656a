package unified.vpn.sdk

import android.content.Context
import android.content.Intent

/**
 * Platform VPN queries: the consent intent needed before building a tunnel, plus always-on and
 * lockdown checks.
 */
interface SystemVpn {
    /**
     * Returns intent which user must acknowledge to establish VPN tunnel
     */
    fun prepareIntent(context: Context): Intent?

    /**
     * Whether the always-on VPN feature is enabled
     */
    fun isAlwaysOnCompat(): Boolean

    /**
     * Whether the always-on VPN lockdown is enabled
     */
    fun isLockdownEnabledCompat(): Boolean
}
