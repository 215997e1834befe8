package com.ixtavik.bj60Box.video.monostate;

public class VideoCtrlState {
    public void setNotify(StateNotify notify) {
    }

    public void toIdle() {
    }

    public void trigger() {
    }
}
