/*
 * Delegates start and stop to StartVPNServiceShadowActivity with the held context. start passes
 * the cancellation token through and returns its Task.
 */
package unified.vpn.sdk

import android.content.Context

import com.anchorfree.bolts.CancellationToken
import com.anchorfree.bolts.Task

class ServicePermissions(private val context: Context) {
    fun start(cancellationToken: CancellationToken): Task<Void> {
        return StartVPNServiceShadowActivity.start(
            context, cancellationToken
        )
    }

    fun stop() {
        StartVPNServiceShadowActivity.stop(context)
    }
}
