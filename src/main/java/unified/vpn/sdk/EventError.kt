/*
 * Holds a reported error as a string, an int code and details.
 */
package unified.vpn.sdk

data class EventError(val error: String, val code: Int, val details: String)
