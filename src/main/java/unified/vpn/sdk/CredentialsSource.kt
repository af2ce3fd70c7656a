package unified.vpn.sdk

import android.os.Bundle

/**
 * The backend that hands out VPN credentials. CredentialsSourceAdapter makes it from the class
 * that the extra Bundle names, through a constructor that takes a Context.
 */
interface CredentialsSource {
    fun load(
        virtualLocation: String,
        reason: String,
        connectionAttemptId: ConnectionAttemptId,
        appPolicy: AppPolicy,
        extra: Bundle
    ): VpnServiceCredentials
}
