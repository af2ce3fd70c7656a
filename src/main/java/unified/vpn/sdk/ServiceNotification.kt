/*
 * Builds a notification from NotificationData, first creating its channel with a title,
 * description and importance read from resources.
 */
package unified.vpn.sdk

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

import unified.vpn.sdk.service.reconnect.R

class ServiceNotification(private val context: Context) {

    private fun createNotificationChannel(channelId: String) {
        val name: CharSequence =
                context.resources.getString(R.string.default_connect_channel_title)
        val description =
                context.resources.getString(R.string.default_connect_channel_description)
        val importance =
                context.resources.getInteger(R.integer.default_connect_channel_importance)
        // NotificationChannel and the channel-aware Notification.Builder require Android 8.0 (API
        // 26) or later.
        val channel = NotificationChannel(channelId, name, importance)
        channel.description = description
        val notificationManager = context.getSystemService(
                NotificationManager::class.java
        )
        // If a channel with this id already exists, only its name and description are updated. If
        // no NotificationManager is returned, channel creation is skipped.
        notificationManager?.createNotificationChannel(channel)
    }
    fun create(notificationData: NotificationData): Notification {
        // On API 26 and later, a notification posted to a channel that does not exist is not
        // shown, so the channel is created before building.
        createNotificationChannel(notificationData.channelId)
        return Notification.Builder(context, notificationData.channelId)
                .setContentTitle(notificationData.title)
                .setContentText(notificationData.text)
                .setSmallIcon(notificationData.smallIconRes)
                .build()
    }
}
