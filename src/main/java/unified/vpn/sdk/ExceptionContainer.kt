/*
 * Wraps a VpnException as a Parcelable so state listeners can receive it.
 */
package unified.vpn.sdk

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
class ExceptionContainer(
        var exception: VpnException
) : Parcelable {
    fun exception(): VpnException = exception
}
