package com.ixtavik.cbox.module;

import android.view.Surface;

/**
 * Stand-in for the cast engine's media channel base class (the engine is the maker's native
 * library, which can't be had here). A channel belongs to one sender; the engine feeds it frames
 * through onVideoFrame, onAudioFrame and setAudioTrackCodecInfo. A new channel runs in the
 * background until it is given a surface.
 */
public abstract class MediaChannel {

    public enum MCState {
        MC_RUN_FRONT, MC_RUN_BACK, MC_DEAD
    }

    protected volatile MCState state = MCState.MC_RUN_BACK;
    protected int channelId;
    protected volatile Surface surface;
    private final MediaChannelInfo mediaInfo;
    private int ctrlFlag;
    private int volume = 100;

    public MediaChannel(MediaChannelInfo info) {
        this.mediaInfo = info;
        this.channelId = info.getChannelId();
    }

    public MediaChannelInfo getMediaInfo() {
        return mediaInfo;
    }

    public int getChannelId() {
        return channelId;
    }

    public MCState getState() {
        return state;
    }

    public void setState(MCState state) {
        this.state = state;
    }

    public void ctrl(int flag) {
        this.ctrlFlag = flag;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /** The AAC codec data of the sender's audio; channels that decode AAC override it. */
    public void setAudioTrackCodecInfo(byte[] info, String metaDscp) {
    }

    public abstract boolean open();

    public abstract void close();

    public abstract void setSurface(Surface surface);

    public abstract void onVideoFrame(byte[] data, int len, long ts);

    public abstract void onAudioFrame(byte[] data, int len, long ts);

    public abstract void onFrame(int w, int h, int size);

    public abstract void rotate(int angle);

    public abstract void hindCursor();

    public abstract void updateCursorShape(byte[] shape);

    public abstract void updateCursorPos(short x, short y);
}
