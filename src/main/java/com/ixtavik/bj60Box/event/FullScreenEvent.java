package com.ixtavik.bj60Box.event;

/**
 * flag other than 0: the channel's view fills the screen; 0: it goes back to its cell.
 */
public class FullScreenEvent {
    private final int channelId;
    private final int flag;

    public FullScreenEvent(int channelId, int flag) {
        this.channelId = channelId;
        this.flag = flag;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getFlag() {
        return flag;
    }
}
