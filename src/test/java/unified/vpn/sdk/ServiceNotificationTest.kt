/*
 * Checks under Robolectric that ServiceNotification.create registers a notification channel under
 * the id from NotificationData and builds the notification on that channel with the given title,
 * text and icon.
 */
package unified.vpn.sdk

import android.app.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServiceNotificationTest {

    @Test
    fun createRegistersChannelFromResourcesAndBuildsNotificationOnIt() {
        val context = RuntimeEnvironment.getApplication()
        val data = NotificationData("vpn", "Connected", "Traffic is protected", android.R.drawable.stat_sys_warning)

        val notification = ServiceNotification(context).create(data)

        // The channel is read back from the system NotificationManager, and its name, description
        // and low importance come from create itself, not from the data, so these exact strings
        // are fixed by the test.
        val channel = context.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("vpn")
        assertEquals("VPN connection", channel.name)
        assertEquals("Shows the state of the VPN connection", channel.description)
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.importance)
        assertEquals("vpn", notification.channelId)
        assertEquals("Connected", shadowOf(notification).contentTitle)
        assertEquals("Traffic is protected", shadowOf(notification).contentText)
        assertEquals(android.R.drawable.stat_sys_warning, notification.smallIcon.resId)
    }
}
