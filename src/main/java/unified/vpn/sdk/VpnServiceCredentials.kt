package unified.vpn.sdk

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * What a credentials load hands the transport.
 */
@Parcelize
data class VpnServiceCredentials(val virtualLocation: String, val reason: String) : Parcelable
