package unified.vpn.sdk;

import unified.vpn.sdk.ExceptionContainer;

/**
 * Remote form of CompletableCallback: how start, restart, stop, updateConfig and
 * requestVpnPermission ended.
 */
interface IRemoteCompletableCallback {
    void complete();

    void error(in ExceptionContainer exceptionContainer);
}
