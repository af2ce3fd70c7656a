/*
 * An empty Parcelable with no fields to write or read.
 */
package unified.vpn.sdk

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
class ConnectionStatus : Parcelable
