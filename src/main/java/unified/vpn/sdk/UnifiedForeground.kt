/*
 * Lets a service start or stop foreground mode with a notification.
 */
package unified.vpn.sdk

import android.app.Notification

interface UnifiedForeground {

    fun stopForeground(removeNotification: Boolean)

    fun startForeground(notificationData: Notification)
}
