package com.ixtavik.bj60Box.video;

/**
 * What the player tells its controller.
 */
public interface VideoListener {
    void onPerFrame();

    void onPause();

    void onStart();
}
