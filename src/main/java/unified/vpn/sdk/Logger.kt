package unified.vpn.sdk

import android.util.Log

/**
 * Writes to android.util.Log under the tag that its creator gives.
 */
class Logger(private val tag: String) {

    fun info(message: String) {
        Log.i(tag, message)
    }

    fun error(e: Throwable) {
        Log.e(tag, e.message, e)
    }
}
