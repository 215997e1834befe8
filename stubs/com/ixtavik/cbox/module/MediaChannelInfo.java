package com.ixtavik.cbox.module;

/**
 * Stand-in for the cast engine's channel description (the engine is the maker's native library,
 * which can't be had here).
 */
public class MediaChannelInfo {
    private final int channelId;
    private final AudioTrackInfo audioTrack;

    public MediaChannelInfo(int channelId, AudioTrackInfo audioTrack) {
        this.channelId = channelId;
        this.audioTrack = audioTrack;
    }

    public int getChannelId() {
        return channelId;
    }

    public AudioTrackInfo getAudioTrack() {
        return audioTrack;
    }
}
