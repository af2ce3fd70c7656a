package unified.vpn.sdk

import java.util.UUID

/**
 * Tells one connection attempt from another; NULL stands for no attempt yet.
 */
data class ConnectionAttemptId(val id: String) {
    companion object {
        @JvmField
        val NULL = ConnectionAttemptId("")

        fun generateId(): ConnectionAttemptId = ConnectionAttemptId(UUID.randomUUID().toString())
    }
}
