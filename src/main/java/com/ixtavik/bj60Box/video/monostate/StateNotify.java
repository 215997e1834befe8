/*
 * Callback pair that VideoCtrlState calls when it goes idle or becomes busy.
 */
package com.ixtavik.bj60Box.video.monostate;

public interface StateNotify {
    void onIdle();

    void onBusy();
}
