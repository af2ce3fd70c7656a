/*
 * Holds two byte counters, bytesTx and bytesRx, as a Parcelable value.
 */
package unified.vpn.sdk

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class TrafficStats(val bytesTx: Long, val bytesRx: Long) : Parcelable
