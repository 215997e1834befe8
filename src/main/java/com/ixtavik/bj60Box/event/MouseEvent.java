package com.ixtavik.bj60Box.event;

import android.graphics.Bitmap;

/**
 * type is one of BJCastParams' MOUSEISSHOW (show or hide the cursor), MOUSEBITMAP (its new image)
 * and MOUSEISMOVE (move it to x, y of the video).
 */
public class MouseEvent {
    private boolean isShow;
    private Bitmap bitmap;
    private short x;
    private short y;
    private final int channelId;
    private final int type;

    public MouseEvent(boolean isShow, int channelId, int type) {
        this.isShow = isShow;
        this.channelId = channelId;
        this.type = type;
    }

    public MouseEvent(Bitmap bitmap, int channelId, int type) {
        this.isShow = true;
        this.bitmap = bitmap;
        this.channelId = channelId;
        this.type = type;
    }

    public MouseEvent(Bitmap bitmap, short x, short y, int channelId, int type) {
        this(bitmap, channelId, type);
        this.x = x;
        this.y = y;
    }

    public boolean isShow() {
        return isShow;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public short getX() {
        return x;
    }

    public short getY() {
        return y;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getType() {
        return type;
    }
}
