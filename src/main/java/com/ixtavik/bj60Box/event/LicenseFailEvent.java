package com.ixtavik.bj60Box.event;

/**
 * type: 0 BJCast, 1 DLNA, 2 AirPlay, 3 ChromeCast; code: the licence server's answer.
 */
public class LicenseFailEvent {
    public int type;
    public int code;

    public LicenseFailEvent(int type, int code) {
        this.type = type;
        this.code = code;
    }
}
