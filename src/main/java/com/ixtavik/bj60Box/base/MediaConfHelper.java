/*
 * Reads two on/off switches for channels, channel statistics and dropping audio, from the assets
 * conf through UtilTool on each call; a switch is on only when its value is "true", with case
 * ignored.
 */
package com.ixtavik.bj60Box.base;

import com.ixtavik.bj60Box.util.UtilTool;
import com.ixtavik.bjcastsdk.BJCastSdk;

/**
 * The channels' media switches, read from the assets conf.
 */
public class MediaConfHelper {
    private static MediaConfHelper instance;

    public static MediaConfHelper getInstance() {
        if (instance == null) {
            synchronized (MediaConfHelper.class) {
                instance = new MediaConfHelper();
            }
        }
        return instance;
    }

    public boolean isEnableChannelStat() {
        return UtilTool.getAssetsBooleanValue(BJCastSdk.getInstance().getContext(), "conf.channel.stat");
    }

    public boolean isEnableChannelDropAudio() {
        return UtilTool.getAssetsBooleanValue(BJCastSdk.getInstance().getContext(), "conf.channel.dropaudio");
    }
}
