/*
 * Delivers VPN events to remote listeners, with one RemoteCallbackList for each event kind:
 * traffic, state, server messages, data callbacks and Fireshield errors. Traffic counters and
 * Fireshield errors are first recorded in the StateHolder and then broadcast. A newly registered
 * state listener is sent the current state at once. Each broadcast runs beginBroadcast,
 * getBroadcastItem and finishBroadcast while holding the object lock. A RemoteException from one
 * listener is logged, and the remaining listeners are still called.
 */
package unified.vpn.sdk

import android.os.Bundle
import android.os.Parcelable
import android.os.RemoteCallbackList
import android.os.RemoteException

class ClientNotifier(
        private val logger: Logger,
        private val stateHolder: StateHolder
) {

    /**
     * RemoteCallbackList tracks each binder callback and drops it when its remote process dies, so
     * these lists need no manual cleanup for dead clients.
     */
    private val trafficListeners = RemoteCallbackList<IRemoteTrafficListener>()
    private val stateListeners = RemoteCallbackList<IRemoteVpnStateListener>()
    private val messageListeners = RemoteCallbackList<IRemoteServerMessageListener>()
    private val fireshieldErrorListeners = RemoteCallbackList<IRemoteFireshieldErrorListener>()
    private val callbackListeners = RemoteCallbackList<IRemoteVpnDataCallback>()


    fun listenFireshieldError(fireshieldErrorListener: IRemoteFireshieldErrorListener) {
        fireshieldErrorListeners.register(fireshieldErrorListener)
    }

    fun listenVpnState(stateListener: IRemoteVpnStateListener) {
        stateListeners.register(stateListener)
        try {
            // Sends the current state with a null exception, so a new listener does not have to
            // wait for the next change to learn the state.
            stateListener.vpnStateChanged(stateHolder.getState(), null)
        } catch (e: RemoteException) {
            logger.error(e)
        }
    }

    fun listenTraffic(trafficListener: IRemoteTrafficListener) {
        trafficListeners.register(trafficListener)
    }

    fun listenMessages(messageListener: IRemoteServerMessageListener) {
        messageListeners.register(messageListener)
    }

    fun listenVpnCallback(vpnCallback: IRemoteVpnDataCallback) {
        callbackListeners.register(vpnCallback)
    }

    fun removeVpnStateListener(stateListener: IRemoteVpnStateListener) {
        stateListeners.unregister(stateListener)
    }

    fun removeTrafficListener(trafficListener: IRemoteTrafficListener) {
        trafficListeners.unregister(trafficListener)
    }

    fun removeMessageListener(messageListener: IRemoteServerMessageListener) {
        messageListeners.unregister(messageListener)
    }

    fun removeVpnCallback(vpnCallback: IRemoteVpnDataCallback) {
        callbackListeners.unregister(vpnCallback)
    }

    /**
     * RemoteCallbackList allows only one active broadcast per list, and a nested beginBroadcast
     * throws IllegalStateException. The shared lock on this object serializes broadcasts across
     * all five lists.
     */
    @Synchronized
    fun onTrafficUpdate(bytesTx: Long, bytesRx: Long) {
        // The holder is updated before any listener is called, so it keeps the latest counters
        // even when no listener is registered.
        stateHolder.updateTraffic(bytesTx, bytesRx)
        val listenerCount = trafficListeners.beginBroadcast()
        for (i in 0 until listenerCount) {
            try {
                trafficListeners.getBroadcastItem(i)
                        .onTrafficUpdate(bytesTx, bytesRx)
            } catch (e: RemoteException) {
                logger.error(e)
            }
        }
        // This must follow the loop, or the next beginBroadcast on this list fails.
        trafficListeners.finishBroadcast()
    }

    @Synchronized
    fun onServerMessage(message: String) {
        val listenerCount = messageListeners.beginBroadcast()
        for (i in 0 until listenerCount) {
            try {
                messageListeners.getBroadcastItem(i)
                        .onServerMessage(message)
            } catch (e: RemoteException) {
                logger.error(e)
            }
        }
        messageListeners.finishBroadcast()
    }

    @Synchronized
    fun notifyStateChanged(state: VpnState, handledException: VpnException?) {
        val listenerCount = stateListeners.beginBroadcast()
        for (i in 0 until listenerCount) {
            try {
                stateListeners.getBroadcastItem(i)
                        .vpnStateChanged(
                                state,
                                handledException?.let {
                                    // The exception is wrapped so it can cross the binder as a
                                    // Parcelable. With no exception, null is sent.
                                    ExceptionContainer(it)
                                }
                        )
            } catch (e: RemoteException) {
                logger.error(e)
            }
        }
        stateListeners.finishBroadcast()
    }

    @Synchronized
    fun onVpnCall(argument: Parcelable) {
        val outBundle = Bundle()
        // Every listener receives the same Bundle, which holds the argument under the key "arg".
        outBundle.putParcelable("arg", argument)
        val listenerCount = callbackListeners.beginBroadcast()
        for (i in 0 until listenerCount) {
            try {
                callbackListeners.getBroadcastItem(i).onVpnCall(outBundle)
            } catch (e: RemoteException) {
                logger.error(e)
            }
        }
        callbackListeners.finishBroadcast()
    }

    @Synchronized
    fun onFireshieldError(error: Int) {
        // The error is stored before the broadcast, matching the order used for traffic updates.
        stateHolder.updateFireshieldError(error)
        val listenerCount = fireshieldErrorListeners.beginBroadcast()
        for (i in 0 until listenerCount) {
            try {
                fireshieldErrorListeners.getBroadcastItem(i)
                    .onFireshieldError(error)
            } catch (e: RemoteException) {
                logger.error(e)
            }
        }
        fireshieldErrorListeners.finishBroadcast()
    }
}
