/*
 * A Parcelable enum that lists the states the VPN can be in.
 */
package unified.vpn.sdk

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
enum class VpnState : Parcelable {
    IDLE,
    CONNECTING_PERMISSIONS,
    CONNECTING_CREDENTIALS,
    CONNECTING_VPN,
    CONNECTED,
    PAUSED
}
