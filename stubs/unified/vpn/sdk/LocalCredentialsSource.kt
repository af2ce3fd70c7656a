/*
 * Stand-in for the backend that hands out VPN credentials, a server that cannot be had here:
 * it builds the credentials from what it is asked.
 */
package unified.vpn.sdk

import android.content.Context
import android.os.Bundle

class LocalCredentialsSource(context: Context) : CredentialsSource {
    override fun load(
        virtualLocation: String,
        reason: String,
        connectionAttemptId: ConnectionAttemptId,
        appPolicy: AppPolicy,
        extra: Bundle
    ): VpnServiceCredentials = VpnServiceCredentials(virtualLocation, reason)
}
