/*
 * Tells ViewHelper to rotate one channel's view; the angle becomes the view's rotation, in
 * degrees.
 */
package com.ixtavik.bj60Box.event;

public class VideoRotateEvent {
    private final int channelId;
    private final int angle;

    public VideoRotateEvent(int channelId, int angle) {
        this.channelId = channelId;
        this.angle = angle;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getAngle() {
        return angle;
    }
}
