/*
 * Defines the cross-process control contract for a VPN service and the Binder plumbing that
 * carries it: a client starts, restarts and stops the tunnel, registers and removes listener
 * binders, reads state and counters, and passes integer operation codes with Bundles.
 * Stub.asInterface gives a caller either the local Stub itself, when the service object lives in
 * the same process, or a Proxy that flattens each call into a Parcel. A Proxy writes the interface
 * token, then the arguments in a fixed order, then sends a transaction code and blocks on
 * transact. Stub.onTransact checks the token, reads the arguments back in the same order, calls
 * the service implementation and writes a no-exception header plus any result. _Parcel supplies
 * the null-aware object encoding both sides share, so every read on one side must mirror a write
 * on the other.
 */
package unified.vpn.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because through a Proxy it becomes a Binder transaction,
 * which can fail, for example when the service process has died; called on a local Stub, it is a
 * plain Java call.
 */
public interface IVpnControlService extends IInterface {
    /**
     * Used in four places that must agree: every Proxy call writes it as the interface token,
     * onTransact enforces it, INTERFACE_TRANSACTION returns it, and asInterface looks up a local
     * implementation by it. Changing it on one side only makes every call fail the token check.
     */
    String DESCRIPTOR = "unified.vpn.sdk.IVpnControlService";

    /**
     * Crosses the process boundary as an int, 1 for true and 0 for false; onTransact reads any
     * nonzero int back as true.
     */
    void loadState(boolean initial) throws RemoteException;

    /**
     * The notification object may be null; it then travels as a single 0 marker and the service
     * receives null.
     */
    void update(NotificationData notificationData) throws RemoteException;

    void performStartVpnAlwaysOn() throws RemoteException;

    void performReconnection() throws RemoteException;

    /**
     * The reply carries no result, so any outcome the service reports for a start must go through
     * the callback binder, which stays in the caller's process and is called back across the
     * boundary.
     */
    void start(Bundle bundle, IRemoteCompletableCallback iRemoteCompletableCallback) throws RemoteException;

    /**
     * Same wire layout as start (Bundle, then callback binder) but a different code, so the two
     * can be told apart only by transaction number.
     */
    void restart(Bundle bundle, IRemoteCompletableCallback iRemoteCompletableCallback) throws RemoteException;

    /**
     * A null reason survives the trip, because writeString and readString both keep null distinct
     * from an empty string.
     */
    void stop(String reason, IRemoteCompletableCallback iRemoteCompletableCallback) throws RemoteException;

    /**
     * Registration sends only the listener's binder; the service later calls back into the client
     * through it.
     */
    void listenVpnState(IRemoteVpnStateListener iRemoteVpnStateListener) throws RemoteException;

    void listenFireshieldError(IRemoteFireshieldErrorListener iRemoteFireshieldErrorListener) throws RemoteException;

    void listenTraffic(IRemoteTrafficListener iRemoteTrafficListener) throws RemoteException;

    void listenMessages(IRemoteServerMessageListener iRemoteServerMessageListener) throws RemoteException;

    void listenVpnCallback(IRemoteVpnDataCallback iRemoteVpnDataCallback) throws RemoteException;

    /**
     * Removal sends the same listener binder again, so the service can match it to an earlier
     * registration only by that binder.
     */
    void removeVpnStateListener(IRemoteVpnStateListener iRemoteVpnStateListener) throws RemoteException;

    void removeTrafficListener(IRemoteTrafficListener iRemoteTrafficListener) throws RemoteException;

    void removeMessageListener(IRemoteServerMessageListener iRemoteServerMessageListener) throws RemoteException;

    void removeVpnCallback(IRemoteVpnDataCallback iRemoteVpnDataCallback) throws RemoteException;

    /**
     * May return null; the reply then holds just the 0 marker and the Proxy returns null.
     */
    VpnState getState() throws RemoteException;

    /**
     * Returned as a raw 8-byte long with no null case.
     */
    long getStartVpnTimestamp() throws RemoteException;

    TrafficStats getTrafficStats() throws RemoteException;

    FireshieldErrorStatus getFireshieldErrorStatus() throws RemoteException;

    ConnectionStatus getConnectionStatus() throws RemoteException;

    void requestVpnPermission(IRemoteCompletableCallback iRemoteCompletableCallback) throws RemoteException;

    /**
     * The file name travels as a plain string and may be null.
     */
    int getScannedConnectionsCount(String fileName) throws RemoteException;

    int getSessionScannedConnectionsCount() throws RemoteException;

    void resetScannedConnectionsCount() throws RemoteException;

    void updateConfig(Bundle bundle, IRemoteCompletableCallback iRemoteCompletableCallback) throws RemoteException;

    String getLogDump() throws RemoteException;

    Bundle getLastStartCredentials() throws RemoteException;

    /**
     * The operation code is written before the Bundle and read back in that order; its meaning is
     * left to the service implementation.
     */
    void callVoidOperation(int opType, Bundle bundle) throws RemoteException;

    /**
     * Same layout as callVoidOperation but with a Bundle in the reply, which may come back null.
     */
    Bundle callBundleOperation(int opType, Bundle bundle) throws RemoteException;

    void startPerformanceTest(String ip, String config) throws RemoteException;

    void abortPerformanceTest() throws RemoteException;

    void crashVpn() throws RemoteException;

    /**
     * The descriptor is written into the Parcel; Binder gives the receiving process its own
     * descriptor for the same open socket, so the caller's copy stays open and separate.
     */
    boolean bypassSocket(ParcelFileDescriptor parcelFileDescriptor) throws RemoteException;

    /**
     * No-op implementation: void methods ignore their arguments, and queries answer null, 0 or
     * false. Because asBinder returns null, handing a Default to writeStrongInterface would send a
     * null binder rather than a callable object.
     */
    public static class Default implements IVpnControlService {
        @Override 
        public void loadState(boolean initial) throws RemoteException {
        }

        @Override 
        public void update(NotificationData notificationData) throws RemoteException {
        }

        @Override 
        public void performStartVpnAlwaysOn() throws RemoteException {
        }

        @Override 
        public void performReconnection() throws RemoteException {
        }

        @Override
        public void start(Bundle bundle, IRemoteCompletableCallback iRemoteCompletableCallback) throws RemoteException {
        }

        @Override
        public void restart(Bundle bundle, IRemoteCompletableCallback iRemoteCompletableCallback) throws RemoteException {
        }

        @Override
        public void stop(String reason, IRemoteCompletableCallback iRemoteCompletableCallback) throws RemoteException {
        }

        @Override
        public void listenVpnState(IRemoteVpnStateListener iRemoteVpnStateListener) throws RemoteException {
        }

        @Override
        public void listenFireshieldError(IRemoteFireshieldErrorListener iRemoteFireshieldErrorListener) throws RemoteException {
        }

        @Override
        public void listenTraffic(IRemoteTrafficListener iRemoteTrafficListener) throws RemoteException {
        }

        @Override
        public void listenMessages(IRemoteServerMessageListener iRemoteServerMessageListener) throws RemoteException {
        }

        @Override
        public void listenVpnCallback(IRemoteVpnDataCallback iRemoteVpnDataCallback) throws RemoteException {
        }

        @Override
        public void removeVpnStateListener(IRemoteVpnStateListener iRemoteVpnStateListener) throws RemoteException {
        }

        @Override
        public void removeTrafficListener(IRemoteTrafficListener iRemoteTrafficListener) throws RemoteException {
        }

        @Override
        public void removeMessageListener(IRemoteServerMessageListener iRemoteServerMessageListener) throws RemoteException {
        }

        @Override
        public void removeVpnCallback(IRemoteVpnDataCallback iRemoteVpnDataCallback) throws RemoteException {
        }

        @Override
        public VpnState getState() throws RemoteException {
            // Callers of a Default must cope with null here, just as they must with a null state
            // from a real service.
            return null;
        }

        @Override
        public long getStartVpnTimestamp() throws RemoteException {
            return 0;
        }

        @Override
        public TrafficStats getTrafficStats() throws RemoteException {
            return null;
        }

        @Override
        public FireshieldErrorStatus getFireshieldErrorStatus() throws RemoteException {
            return null;
        }

        @Override
        public ConnectionStatus getConnectionStatus() throws RemoteException {
            return null;
        }

        @Override
        public void requestVpnPermission(IRemoteCompletableCallback iRemoteCompletableCallback) throws RemoteException {
        }

        @Override
        public int getScannedConnectionsCount(String fileName) throws RemoteException {
            return 0;
        }

        @Override
        public int getSessionScannedConnectionsCount() throws RemoteException {
            return 0;
        }

        @Override
        public void resetScannedConnectionsCount() throws RemoteException {
        }

        @Override
        public void updateConfig(Bundle bundle, IRemoteCompletableCallback iRemoteCompletableCallback) throws RemoteException {
        }

        @Override
        public String getLogDump() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getLastStartCredentials() throws RemoteException {
            return null;
        }

        @Override
        public void callVoidOperation(int opType, Bundle bundle) throws RemoteException {
        }

        @Override
        public Bundle callBundleOperation(int opType, Bundle bundle) throws RemoteException {
            return null;
        }

        @Override
        public void startPerformanceTest(String ip, String config) throws RemoteException {
        }

        @Override
        public void abortPerformanceTest() throws RemoteException {
        }

        @Override
        public void crashVpn() throws RemoteException {
        }

        @Override
        public boolean bypassSocket(ParcelFileDescriptor parcelFileDescriptor) throws RemoteException {
            // Reports the socket as not bypassed, the same answer a Proxy gives when the reply int
            // is 0.
            return false;
        }

        @Override
        public IBinder asBinder() {
            // Unlike Stub and Proxy, a Default has no binder behind it.
            return null;
        }
    }

    /**
     * Service-side base: a subclass supplies the interface methods, and the Binder framework calls
     * onTransact for each incoming transaction, on its own binder threads, so implementations may
     * be entered by several calls at once.
     */
    abstract class Stub extends Binder implements IVpnControlService {
        /**
         * These codes are the wire contract between the client and service processes. A client
         * built with other numbers sends calls to the wrong method with misread arguments. All of
         * them must stay inside the user call range checked at the top of onTransact.
         */
        static final int TRANSACTION_abortPerformanceTest = 32;
        static final int TRANSACTION_bypassSocket = 34;
        static final int TRANSACTION_callBundleOperation = 30;
        static final int TRANSACTION_callVoidOperation = 29;
        static final int TRANSACTION_crashVpn = 33;
        static final int TRANSACTION_getConnectionStatus = 21;
        static final int TRANSACTION_getFireshieldErrorStatus = 20;
        static final int TRANSACTION_getLastStartCredentials = 28;
        static final int TRANSACTION_getLogDump = 27;
        static final int TRANSACTION_getScannedConnectionsCount = 23;
        static final int TRANSACTION_getSessionScannedConnectionsCount = 24;
        static final int TRANSACTION_getStartVpnTimestamp = 18;
        static final int TRANSACTION_getState = 17;
        static final int TRANSACTION_getTrafficStats = 19;
        static final int TRANSACTION_listenFireshieldError = 9;
        static final int TRANSACTION_listenMessages = 11;
        static final int TRANSACTION_listenTraffic = 10;
        static final int TRANSACTION_listenVpnCallback = 12;
        static final int TRANSACTION_listenVpnState = 8;
        /**
         * The codes run from 1 to 34 with none skipped and follow the order of the interface
         * methods; 1 is FIRST_CALL_TRANSACTION. Giving a new method a code already in use would
         * route both methods to one case.
         */
        static final int TRANSACTION_loadState = 1;
        static final int TRANSACTION_performReconnection = 4;
        static final int TRANSACTION_performStartVpnAlwaysOn = 3;
        static final int TRANSACTION_removeMessageListener = 15;
        static final int TRANSACTION_removeTrafficListener = 14;
        static final int TRANSACTION_removeVpnCallback = 16;
        static final int TRANSACTION_removeVpnStateListener = 13;
        static final int TRANSACTION_requestVpnPermission = 22;
        static final int TRANSACTION_resetScannedConnectionsCount = 25;
        static final int TRANSACTION_restart = 6;
        static final int TRANSACTION_start = 5;
        static final int TRANSACTION_startPerformanceTest = 31;
        static final int TRANSACTION_stop = 7;
        static final int TRANSACTION_update = 2;
        static final int TRANSACTION_updateConfig = 26;

        /**
         * attachInterface stores this object under DESCRIPTOR, so queryLocalInterface on this
         * binder returns it. Without it, asInterface in the same process would wrap the Stub in a
         * Proxy and parcel every call.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a binder received from a connection into a callable interface, choosing between a
         * direct object and a Proxy; a null binder gives null rather than a Proxy around nothing.
         */
        public static IVpnControlService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // Returns non-null only when the binder is a local object that called attachInterface
            // with this descriptor; a remote binder gives null.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check keeps a local object registered under the same descriptor but
            // of another type from being cast; such a binder, like any remote one, gets a Proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IVpnControlService)) {
                return new Proxy(iBinder);
            }
            // Same-process case: calls go straight to the implementation, with no parceling and no
            // copying of arguments.
            return (IVpnControlService) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for every code handled here; a code outside the switch goes to
         * Binder.onTransact. Each case calls the implementation before writeNoException, so the
         * no-exception header is written only when that call returned normally.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes (FIRST_CALL_TRANSACTION..LAST_CALL_TRANSACTION) carry the interface token
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // enforceInterface reads the token the Proxy wrote first and throws when it names
                // another interface, so no argument of a mismatched call is read.
                data.enforceInterface(DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION: answer with the descriptor
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_loadState:
                    // The Proxy writes 1 or 0; any nonzero value, not only 1, counts as true.
                    loadState(0 != data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_update:
                    // readTypedObject consumes the marker int first and returns null without
                    // calling the creator when it is 0.
                    update(_Parcel.readTypedObject(data, NotificationData.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_performStartVpnAlwaysOn:
                    performStartVpnAlwaysOn();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_performReconnection:
                    performReconnection();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_start:
                    // Java evaluates arguments left to right, so the Bundle is read before the
                    // callback binder, matching Proxy.start's write order. Swapping them would
                    // parse binder data as a Bundle.
                    start(_Parcel.readTypedObject(data, Bundle.CREATOR), IRemoteCompletableCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_restart:
                    restart(_Parcel.readTypedObject(data, Bundle.CREATOR), IRemoteCompletableCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stop:
                    // The reason string comes before the callback binder, matching Proxy.stop.
                    stop(data.readString(), IRemoteCompletableCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_listenVpnState:
                    // The listener arrives as a binder owned by the client process; every call the
                    // service makes on it is another cross-process transaction.
                    listenVpnState(IRemoteVpnStateListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_listenFireshieldError:
                    listenFireshieldError(IRemoteFireshieldErrorListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_listenTraffic:
                    listenTraffic(IRemoteTrafficListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_listenMessages:
                    listenMessages(IRemoteServerMessageListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_listenVpnCallback:
                    listenVpnCallback(IRemoteVpnDataCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeVpnStateListener:
                    // The binder read here refers to the same remote object as at registration; a
                    // wrapper built around it need not be the same Java object.
                    removeVpnStateListener(IRemoteVpnStateListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeTrafficListener:
                    removeTrafficListener(IRemoteTrafficListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeMessageListener:
                    removeMessageListener(IRemoteServerMessageListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeVpnCallback:
                    removeVpnCallback(IRemoteVpnDataCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getState:
                    // The implementation result is taken before writeNoException so that an
                    // exception from getState leaves no header behind it.
                    VpnState state = getState();
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value for its
                    // writeToParcel. A null state is still sent, as a lone 0 marker.
                    _Parcel.writeTypedObject(reply, state, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_getStartVpnTimestamp:
                    long startVpnTimestamp = getStartVpnTimestamp();
                    reply.writeNoException();
                    // A long has no null marker, so the Proxy reads exactly 8 bytes after the
                    // header.
                    reply.writeLong(startVpnTimestamp);
                    return true;
                case TRANSACTION_getTrafficStats:
                    TrafficStats trafficStats = getTrafficStats();
                    reply.writeNoException();
                    // A null traffic object is sent as the 0 marker and the Proxy returns null.
                    _Parcel.writeTypedObject(reply, trafficStats, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_getFireshieldErrorStatus:
                    FireshieldErrorStatus fireshieldErrorStatus = getFireshieldErrorStatus();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, fireshieldErrorStatus, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_getConnectionStatus:
                    ConnectionStatus connectionStatus = getConnectionStatus();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, connectionStatus, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_requestVpnPermission:
                    // Only the callback binder is read, so any result of the permission request
                    // must come back through it.
                    requestVpnPermission(IRemoteCompletableCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getScannedConnectionsCount:
                    // The file name may be null; readString returns null for a null written
                    // string.
                    int scannedConnectionsCount = getScannedConnectionsCount(data.readString());
                    reply.writeNoException();
                    // Ints carry no marker; the Proxy reads this value directly after the header.
                    reply.writeInt(scannedConnectionsCount);
                    return true;
                case TRANSACTION_getSessionScannedConnectionsCount:
                    int sessionScannedConnectionsCount = getSessionScannedConnectionsCount();
                    reply.writeNoException();
                    reply.writeInt(sessionScannedConnectionsCount);
                    return true;
                case TRANSACTION_resetScannedConnectionsCount:
                    resetScannedConnectionsCount();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updateConfig:
                    // Bundle then callback, the same order as start and restart.
                    updateConfig(_Parcel.readTypedObject(data, Bundle.CREATOR), IRemoteCompletableCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getLogDump:
                    String logDump = getLogDump();
                    reply.writeNoException();
                    // A null log dump is written as a null string and read back as null.
                    reply.writeString(logDump);
                    return true;
                case TRANSACTION_getLastStartCredentials:
                    Bundle lastStartCredentials = getLastStartCredentials();
                    reply.writeNoException();
                    // Uses the return-value flag like every other result object; a null Bundle is
                    // the lone 0 marker.
                    _Parcel.writeTypedObject(reply, lastStartCredentials, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_callVoidOperation:
                    // The operation code is read before the Bundle because Java evaluates
                    // arguments left to right, matching the Proxy's write order.
                    callVoidOperation(data.readInt(), _Parcel.readTypedObject(data, Bundle.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_callBundleOperation:
                    // Both inputs are read before the call, and the result Bundle is written only
                    // after the header.
                    Bundle callBundleOperation = callBundleOperation(data.readInt(), _Parcel.readTypedObject(data, Bundle.CREATOR));
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, callBundleOperation, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_startPerformanceTest:
                    // The two strings are read in argument order, ip first, so swapping the
                    // Proxy's writes would swap the values silently.
                    startPerformanceTest(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_abortPerformanceTest:
                    abortPerformanceTest();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_crashVpn:
                    crashVpn();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_bypassSocket:
                    // The file descriptor read here belongs to this process, separate from the one
                    // the caller wrote.
                    boolean bypassSocket = bypassSocket(_Parcel.readTypedObject(data, ParcelFileDescriptor.CREATOR));
                    reply.writeNoException();
                    // The boolean goes back as 1 or 0, which the Proxy turns into true for any
                    // nonzero value.
                    reply.writeInt(bypassSocket ? 1 : 0);
                    return true;
                default:
                    // Binder.onTransact handles the system codes it knows and returns false for
                    // the rest, which tells the framework the code was not recognized.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IVpnControlService {
            /**
             * The only state a Proxy holds; every method sends its transaction through this
             * binder.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder itself, so passing a Proxy to writeStrongInterface
                // sends the original binder, not a wrapper.
                return this.mRemote;
            }

            /**
             * Not part of the interface; it always returns the descriptor this Proxy writes as its
             * token.
             */
            public String getInterfaceDescriptor() {
                return IVpnControlService.DESCRIPTOR;
            }

            @Override
            public void loadState(boolean initial) throws RemoteException {
                // Parcel.obtain takes Parcels from a pool; the finally block returns both even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come before every argument, because onTransact's
                    // enforceInterface reads it first.
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    data.writeInt(initial ? 1 : 0);
                    // Flags 0 makes a two-way call: transact returns only after onTransact has run
                    // and filled the reply.
                    this.mRemote.transact(TRANSACTION_loadState, data, reply, 0);
                    // Reads the header written by writeNoException; if the service wrote an
                    // exception instead, it is raised here in the caller.
                    reply.readException();
                } finally {
                    // After recycle the Parcels go back to the pool and must not be touched again.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void update(NotificationData notificationData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    // Flags 0 because this is an argument; a null notification becomes the 0
                    // marker.
                    _Parcel.writeTypedObject(data, notificationData, 0);
                    this.mRemote.transact(TRANSACTION_update, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void performStartVpnAlwaysOn() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_performStartVpnAlwaysOn, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void performReconnection() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_performReconnection, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void start(Bundle bundle, IRemoteCompletableCallback iRemoteCompletableCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, bundle, 0);
                    // writeStrongInterface writes the callback's binder, or a null binder when the
                    // callback is null, and it is read after the Bundle.
                    data.writeStrongInterface(iRemoteCompletableCallback);
                    this.mRemote.transact(TRANSACTION_start, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void restart(Bundle bundle, IRemoteCompletableCallback iRemoteCompletableCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, bundle, 0);
                    // Identical layout to start; only the transaction code differs.
                    data.writeStrongInterface(iRemoteCompletableCallback);
                    this.mRemote.transact(TRANSACTION_restart, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop(String reason, IRemoteCompletableCallback iRemoteCompletableCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    // Written before the callback binder, the order onTransact reads them.
                    data.writeString(reason);
                    data.writeStrongInterface(iRemoteCompletableCallback);
                    this.mRemote.transact(TRANSACTION_stop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void listenVpnState(IRemoteVpnStateListener iRemoteVpnStateListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    // If the listener is a local Stub, it stays in this process and receives the
                    // service's calls on binder threads.
                    data.writeStrongInterface(iRemoteVpnStateListener);
                    this.mRemote.transact(TRANSACTION_listenVpnState, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void listenFireshieldError(IRemoteFireshieldErrorListener iRemoteFireshieldErrorListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    data.writeStrongInterface(iRemoteFireshieldErrorListener);
                    this.mRemote.transact(TRANSACTION_listenFireshieldError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void listenTraffic(IRemoteTrafficListener iRemoteTrafficListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    data.writeStrongInterface(iRemoteTrafficListener);
                    this.mRemote.transact(TRANSACTION_listenTraffic, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void listenMessages(IRemoteServerMessageListener iRemoteServerMessageListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    data.writeStrongInterface(iRemoteServerMessageListener);
                    this.mRemote.transact(TRANSACTION_listenMessages, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void listenVpnCallback(IRemoteVpnDataCallback iRemoteVpnDataCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    data.writeStrongInterface(iRemoteVpnDataCallback);
                    this.mRemote.transact(TRANSACTION_listenVpnCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeVpnStateListener(IRemoteVpnStateListener iRemoteVpnStateListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    // Only the binder crosses the boundary, so the service matches this removal by
                    // binder identity.
                    data.writeStrongInterface(iRemoteVpnStateListener);
                    this.mRemote.transact(TRANSACTION_removeVpnStateListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeTrafficListener(IRemoteTrafficListener iRemoteTrafficListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    data.writeStrongInterface(iRemoteTrafficListener);
                    this.mRemote.transact(TRANSACTION_removeTrafficListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeMessageListener(IRemoteServerMessageListener iRemoteServerMessageListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    data.writeStrongInterface(iRemoteServerMessageListener);
                    this.mRemote.transact(TRANSACTION_removeMessageListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeVpnCallback(IRemoteVpnDataCallback iRemoteVpnDataCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    data.writeStrongInterface(iRemoteVpnDataCallback);
                    this.mRemote.transact(TRANSACTION_removeVpnCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public VpnState getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getState, data, reply, 0);
                    reply.readException();
                    // The return expression is evaluated before the finally block runs, so the
                    // object is fully read before the reply is recycled.
                    return _Parcel.readTypedObject(reply, VpnState.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getStartVpnTimestamp() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getStartVpnTimestamp, data, reply, 0);
                    reply.readException();
                    // Reads the 8-byte value that follows the no-exception header.
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public TrafficStats getTrafficStats() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getTrafficStats, data, reply, 0);
                    reply.readException();
                    // Reads the marker; a 0 gives null without calling the CREATOR.
                    return _Parcel.readTypedObject(reply, TrafficStats.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public FireshieldErrorStatus getFireshieldErrorStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getFireshieldErrorStatus, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, FireshieldErrorStatus.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ConnectionStatus getConnectionStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getConnectionStatus, data, reply, 0);
                    reply.readException();
                    // The CREATOR used here must read exactly the fields the service's
                    // writeToParcel wrote, or later reads land on the wrong bytes.
                    return _Parcel.readTypedObject(reply, ConnectionStatus.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void requestVpnPermission(IRemoteCompletableCallback iRemoteCompletableCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    // Only the callback is sent; the call returns as soon as the service method
                    // returns.
                    data.writeStrongInterface(iRemoteCompletableCallback);
                    this.mRemote.transact(TRANSACTION_requestVpnPermission, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getScannedConnectionsCount(String fileName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    // Written after the token and read back by onTransact as the only argument.
                    data.writeString(fileName);
                    this.mRemote.transact(TRANSACTION_getScannedConnectionsCount, data, reply, 0);
                    reply.readException();
                    // Reads the int that follows the header; there is no null case.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getSessionScannedConnectionsCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getSessionScannedConnectionsCount, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resetScannedConnectionsCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    // No arguments follow the token; the reply holds only the header.
                    this.mRemote.transact(TRANSACTION_resetScannedConnectionsCount, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateConfig(Bundle bundle, IRemoteCompletableCallback iRemoteCompletableCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, bundle, 0);
                    // Callback written after the Bundle, the order onTransact reads them.
                    data.writeStrongInterface(iRemoteCompletableCallback);
                    this.mRemote.transact(TRANSACTION_updateConfig, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getLogDump() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getLogDump, data, reply, 0);
                    reply.readException();
                    // Returns null when the service wrote a null string.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getLastStartCredentials() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getLastStartCredentials, data, reply, 0);
                    reply.readException();
                    // The result Bundle is read with its marker, so a null answer comes back as
                    // null.
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void callVoidOperation(int opType, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    // The operation code goes first, then the Bundle, matching onTransact's
                    // left-to-right reads.
                    data.writeInt(opType);
                    _Parcel.writeTypedObject(data, bundle, 0);
                    this.mRemote.transact(TRANSACTION_callVoidOperation, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle callBundleOperation(int opType, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    data.writeInt(opType);
                    _Parcel.writeTypedObject(data, bundle, 0);
                    this.mRemote.transact(TRANSACTION_callBundleOperation, data, reply, 0);
                    reply.readException();
                    // Reads the marker, then the Bundle the service wrote with the return-value
                    // flag.
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startPerformanceTest(String ip, String config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    // ip before config; onTransact reads them in this order.
                    data.writeString(ip);
                    data.writeString(config);
                    this.mRemote.transact(TRANSACTION_startPerformanceTest, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void abortPerformanceTest() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    // Only the token is sent; the reply holds just the header.
                    this.mRemote.transact(TRANSACTION_abortPerformanceTest, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void crashVpn() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    // Blocks until the service method returns; if the service process dies during
                    // the call, transact throws a RemoteException instead of filling the reply.
                    this.mRemote.transact(TRANSACTION_crashVpn, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean bypassSocket(ParcelFileDescriptor parcelFileDescriptor) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IVpnControlService.DESCRIPTOR);
                    // A null descriptor becomes the 0 marker, and the service then receives null.
                    _Parcel.writeTypedObject(data, parcelFileDescriptor, 0);
                    this.mRemote.transact(TRANSACTION_bypassSocket, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true, matching onTransact's 1 or 0 write.
                    return 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Shared by Stub and Proxy so both sides use one null-marker encoding for objects.
     */
    class _Parcel {
        /**
         * Reads the marker int first: 0 gives null and consumes only that int; any other value
         * hands the Parcel to the creator, which reads the object's fields. The creator type must
         * match the type the writer used.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            // Any nonzero marker counts as present, though the writer only ever sends 1.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            // Nothing past the marker is read, so the next read starts right after it.
            return null;
        }

        /**
         * Writes a marker 1 followed by the object's own fields, or a lone 0 for null. A null
         * argument therefore takes four bytes, and the reader must consume exactly that one int
         * for it. The flags go straight to writeToParcel: every call argument here uses 0 and
         * every return value uses PARCELABLE_WRITE_RETURN_VALUE.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                // The object writes its own fields after the marker; its CREATOR on the other side
                // must read exactly those.
                value.writeToParcel(parcel, parcelableFlags);
                return;
            }
            // The 0 marker is the whole encoding of null; readTypedObject stops after it.
            parcel.writeInt(0);
        }
    }
}
