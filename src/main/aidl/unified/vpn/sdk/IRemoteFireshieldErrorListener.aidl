package unified.vpn.sdk;

interface IRemoteFireshieldErrorListener {
    void onFireshieldError(int error);
}
