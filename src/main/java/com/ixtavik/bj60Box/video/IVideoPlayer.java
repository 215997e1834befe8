package com.ixtavik.bj60Box.video;

/**
 * The player that a VideoController drives; times are in ms.
 */
public interface IVideoPlayer {
    void play();

    void pause();

    void seek(int ms);

    int getPts();

    int getDuation();
}
