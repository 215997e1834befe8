/*
 * Gives a channel's video size in pixels; ViewHelper keeps it to fit the view to the video's
 * aspect and to scale cursor positions.
 */
package com.ixtavik.bj60Box.event;

public class VideoSizeEvent {
    private final int channelId;
    private final int width;
    private final int height;

    public VideoSizeEvent(int channelId, int width, int height) {
        this.channelId = channelId;
        this.width = width;
        this.height = height;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
