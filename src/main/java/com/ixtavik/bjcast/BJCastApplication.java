package com.ixtavik.bjcast;

import android.app.Application;

import com.ixtavik.bj60Box.util.UtilTool;
import com.ixtavik.bjcastsdk.BJCastSdk;

/**
 * Starts the SDK on the licence path, with the user code and switches of the assets conf.
 */
public class BJCastApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        BJCastSdk.getInstance().initSdk(this,
                UtilTool.getAssetsValue(this, "conf.usercode"),
                UtilTool.getAssetsBooleanValue(this, "conf.paper.switch"),
                UtilTool.getAssetsBooleanValue(this, "conf.back.address"),
                UtilTool.getAssetsBooleanValue(this, "conf.online.player"),
                UtilTool.getAssetsBooleanValue(this, "conf.qrcode.switch"),
                UtilTool.getAssetsBooleanValue(this, "conf.pincode.lock"));
    }
}
