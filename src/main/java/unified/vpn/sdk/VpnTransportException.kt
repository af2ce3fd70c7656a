package unified.vpn.sdk

open class VpnTransportException(val code: Int, message: String) : VpnException(message) {
    companion object {
        /**
         * The transport gives its own errors negative codes; zero and up are failures that it
         * only passes on.
         */
        fun isTransportError(code: Int): Boolean = code < 0
    }
}
