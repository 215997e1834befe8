package com.ixtavik.bj60Box.websocket;

/**
 * Defaults of the cast-server link, and the device code that the cast server gave this box.
 */
public class GlobalData {
    public static final String Default_Device_Name = "BJCast-";
    public static final String Server_Default = "cast-server.example";
    private static GlobalData instance;
    private volatile String deviceCode = "";

    public static GlobalData getDefault() {
        if (instance == null) {
            synchronized (GlobalData.class) {
                instance = new GlobalData();
            }
        }
        return instance;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }
}
