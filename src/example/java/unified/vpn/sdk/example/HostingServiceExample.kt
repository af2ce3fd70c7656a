/*
 * Takes one connection through each of its steps in order under Robolectric and prints each
 * result. It registers state and traffic listeners, starts an attempt, gets VPN consent, loads
 * credentials for it, moves to CONNECTED and feeds traffic. It then builds a notification and ends
 * in IDLE with a timeout error. One StateHolder is shared by ClientNotifier and moveTo, so the
 * state that moveTo sets is held where the notifier can see it.
 */
package unified.vpn.sdk.example

import android.app.Notification
import android.os.Bundle
import com.anchorfree.bolts.CancellationTokenSource
import java.net.Socket
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import unified.vpn.sdk.AppPolicy
import unified.vpn.sdk.ClientNotifier
import unified.vpn.sdk.ConnectionTimeoutException
import unified.vpn.sdk.CredentialsSourceAdapter
import unified.vpn.sdk.DefaultCaptivePortalChecker
import unified.vpn.sdk.ExceptionContainer
import unified.vpn.sdk.IRemoteTrafficListener
import unified.vpn.sdk.IRemoteVpnStateListener
import unified.vpn.sdk.LocalCredentialsSource
import unified.vpn.sdk.Logger
import unified.vpn.sdk.NotificationData
import unified.vpn.sdk.ReportingExceptionHandlerImpl
import unified.vpn.sdk.ServiceCredentials
import unified.vpn.sdk.ServiceNotification
import unified.vpn.sdk.ServicePermissions
import unified.vpn.sdk.StartVPNServiceShadowActivity
import unified.vpn.sdk.StateHolder
import unified.vpn.sdk.UnifiedVpnListener
import unified.vpn.sdk.VpnException
import unified.vpn.sdk.VpnRouter
import unified.vpn.sdk.VpnState

/**
 * The module at work, under Robolectric, as the VPN service that hosts it uses it: each step
 * prints what it gives back. Run with `mvn -B test -Pexample`.
 */
@RunWith(RobolectricTestRunner::class)
class HostingServiceExample {

    private val context = RuntimeEnvironment.getApplication()
    private val logger = Logger("VpnService")
    private val stateHolder = StateHolder(logger)
    private val clientNotifier = ClientNotifier(logger, stateHolder)

    /**
     * Sets the held state before notifying, so the state stored and the state announced match; the
     * error goes only to the notification.
     */
    private fun moveTo(state: VpnState, error: VpnException? = null) {
        stateHolder.setState(state)
        clientNotifier.notifyStateChanged(state, error)
    }

    @Test
    fun run() {
        val vpnListener = UnifiedVpnListener(clientNotifier)
        vpnListener.listenVpnState(object : IRemoteVpnStateListener.Stub() {
            override fun vpnStateChanged(state: VpnState?, container: ExceptionContainer?) {
                println("state listener: $state ${container?.exception()?.message ?: ""}")
            }
        })
        vpnListener.listenTraffic(object : IRemoteTrafficListener.Stub() {
            override fun onTrafficUpdate(bytesTx: Long, bytesRx: Long) {
                println("traffic listener: tx=$bytesTx rx=$bytesRx")
            }
        })

        // The attempt id printed next is the one handed to the credentials load below.
        stateHolder.startConnection()
        println("connection attempt: ${stateHolder.connectionAttemptId}")

        moveTo(VpnState.CONNECTING_PERMISSIONS)
        // The user gave the VPN consent before.
        ShadowVpnService.setPrepareResult(null)
        val permission = ServicePermissions(context).start(CancellationTokenSource().token)
        // Robolectric records a started activity instead of launching it. Building the shadow
        // activity from that recorded intent runs onCreate, which with a null prepare result
        // settles the consent task at once and finishes.
        Robolectric.buildActivity(StartVPNServiceShadowActivity::class.java,
            shadowOf(context).nextStartedActivity).setup()
        println("permission: completed=${permission.isCompleted} error=${permission.error}")

        moveTo(VpnState.CONNECTING_CREDENTIALS)
        // The hosting VpnService would protect the socket here.
        val router = object : VpnRouter {
            override fun bypassSocket(socket: Socket) = true
        }
        // CredentialsSourceAdapter reads this key and builds the named class through its Context
        // constructor.
        val extra = Bundle().apply {
            putString(CredentialsSourceAdapter.EXTRA_CREDENTIALS_SOURCE, LocalCredentialsSource::class.java.name)
        }
        val credentials = ServiceCredentials(context, router, DefaultCaptivePortalChecker())
            .loadCredentials("us", "connect", stateHolder.connectionAttemptId, AppPolicy(), extra, false, null)
        // Blocks this thread until the load task ends, so the printed result is final.
        credentials.waitForCompletion()
        println("credentials: ${credentials.result}")

        moveTo(VpnState.CONNECTING_VPN)
        moveTo(VpnState.CONNECTED)
        stateHolder.onVpnConnected()
        clientNotifier.onTrafficUpdate(1024, 4096)
        // The StateHolder keeps the figures passed to onTrafficUpdate, here tx 1024 and rx 4096.
        println("traffic kept: ${stateHolder.trafficStats}")

        // The arguments are channel id, title, text and small icon resource, in that order; the
        // print reads the title back from the notification extras.
        val notification = ServiceNotification(context)
            .create(NotificationData("vpn", "VPN connected", "Location: us", android.R.drawable.stat_sys_warning))
        println("notification: channel=${notification.channelId} title=${notification.extras.getString(Notification.EXTRA_TITLE)}")

        stateHolder.stopConnection()
        val error = ConnectionTimeoutException(30)
        // The error travels with the IDLE state to the listeners, and the next line maps it to an
        // EventError.
        moveTo(VpnState.IDLE, error)
        println("event error: ${ReportingExceptionHandlerImpl().handle(error)}")
    }
}
