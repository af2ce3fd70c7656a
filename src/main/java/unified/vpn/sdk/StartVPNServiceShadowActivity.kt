/*
 * Gets VPN consent through an activity with no screen and settles one shared consent task with the
 * outcome. start() stores a new TaskCompletionSource in a static field, links cancellation to it
 * and launches the activity. onCreate then settles at once when prepare needs no consent.
 * Otherwise it opens the system consent screen and settles in onActivityResult. The running
 * instance is kept statically so that cancellation can finish it.
 */
package unified.vpn.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Bundle

import com.anchorfree.bolts.CancellationToken
import com.anchorfree.bolts.Task
import com.anchorfree.bolts.TaskCompletionSource

/**
 * Has no screen of its own: it asks for the VPN consent when the system needs it and settles the
 * task that start() gave.
 */
class StartVPNServiceShadowActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recorded so that stop() can finish this instance when the token is cancelled.
        running = this
        val consentIntent = VpnService.prepare(this)
        if (consentIntent == null) {
            settle(true)
        } else {
            startActivityForResult(consentIntent, REQUEST_VPN_CONSENT)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_VPN_CONSENT) {
            settle(resultCode == RESULT_OK)
        }
    }

    override fun onDestroy() {
        // Clears only if this is still the recorded instance, so a newer instance stays reachable
        // by stop().
        if (running === this) {
            running = null
        }
        super.onDestroy()
    }

    /**
     * The trySet calls leave a task that is already cancelled or settled as it is, so a late
     * result after cancellation changes nothing.
     */
    private fun settle(granted: Boolean) {
        if (granted) {
            consent?.trySetResult(null)
        } else {
            consent?.trySetError(VpnPermissionDeniedException("VPN consent was not given"))
        }
        finish()
    }

    companion object {
        private const val REQUEST_VPN_CONSENT = 1

        @Volatile
        private var consent: TaskCompletionSource<Void>? = null

        @Volatile
        private var running: StartVPNServiceShadowActivity? = null

        fun start(context: Context, cancellationToken: CancellationToken): Task<Void> {
            val tcs = TaskCompletionSource<Void>()
            consent = tcs
            cancellationToken.register {
                tcs.trySetCancelled()
                stop(context)
            }
            context.startActivity(
                Intent(context, StartVPNServiceShadowActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            return tcs.task
        }

        fun stop(context: Context) {
            running?.finish()
        }
    }
}
