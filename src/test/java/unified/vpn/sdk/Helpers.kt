package unified.vpn.sdk

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import com.anchorfree.bolts.Task

/**
 * A binder in front of [stub], as one from another process: asInterface on it gives a Proxy, so
 * every call is parceled.
 */
fun remote(stub: Binder): IBinder = object : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean =
        stub.transact(code, data, reply, flags)
}

/** The task, once it has ended. */
fun <T> Task<T>.waited(): Task<T> = apply { waitForCompletion() }
