package com.ixtavik.bjcastsdk;

/**
 * What BJCastSdk hands on from the cast core and the cast server, on the main thread.
 */
public interface BJCastListener {
    void onCreateChannelFailed(String reason);

    void onWifiConnectError();

    void onEthernetChange();

    void onRefreshPin();

    void onRefreshDeviceCode();

    void onRename();

    void onWebSocketDisCon();

    void onWebSocketOnCon();

    void onReStart();

    void onWallPagerChange(String url);

    void onActiveState(String type, int state, int day);
}
