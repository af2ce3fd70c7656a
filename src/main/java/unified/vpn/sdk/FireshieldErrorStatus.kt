/*
 * Parcelable holder of one Int error code, kept by the StateHolder.
 */
package unified.vpn.sdk

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class FireshieldErrorStatus(val error: Int) : Parcelable
