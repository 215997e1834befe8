package com.ixtavik.cbox.module;

/**
 * Stand-in for the cast engine's audio track description (the engine is the maker's native
 * library, which can't be had here). Codec type 100 is PCM, 101 is AAC.
 */
public class AudioTrackInfo {
    private final int audioCodecType;
    private final int sampleRate;

    public AudioTrackInfo(int audioCodecType, int sampleRate) {
        this.audioCodecType = audioCodecType;
        this.sampleRate = sampleRate;
    }

    public int getAudioCodecType() {
        return audioCodecType;
    }

    public int getSampleRate() {
        return sampleRate;
    }
}
