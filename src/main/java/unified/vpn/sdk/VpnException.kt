package unified.vpn.sdk

open class VpnException @JvmOverloads constructor(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause) {

    /**
     * The name under which the tracker reports this exception: the runtime class's simple name.
     */
    open fun toTrackerName(): String = javaClass.simpleName

    companion object {
        /**
         * The code that the tracker keeps for a transport error.
         */
        const val TRACKER_TRANSPORT_ERROR_CODE = 2

        fun trackerErrorCode(): Int = TRACKER_TRANSPORT_ERROR_CODE

        fun formatErrorDetails(e: Throwable): String = e.message ?: ""

        fun formatTrackerName(e: Throwable): String =
            if (e is VpnException) e.toTrackerName() else e.javaClass.simpleName
    }
}
