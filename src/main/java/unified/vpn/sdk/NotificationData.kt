/*
 * Parcelable notification content: channel, title, text and a small icon resource id.
 */
package unified.vpn.sdk

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class NotificationData(
    val channelId: String,
    val title: String,
    val text: String,
    val smallIconRes: Int
) : Parcelable
