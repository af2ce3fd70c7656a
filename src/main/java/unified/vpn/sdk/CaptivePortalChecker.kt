/*
 * Contract for a captive portal check that reports through a CompletableCallback.
 */
package unified.vpn.sdk

import android.content.Context
import android.os.Bundle

interface CaptivePortalChecker {
    fun checkCaptivePortal(
        context: Context,
        vpnRouter: VpnRouter,
        callback: CompletableCallback,
        extra: Bundle
    )
}
