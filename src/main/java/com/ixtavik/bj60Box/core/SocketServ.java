package com.ixtavik.bj60Box.core;

import android.content.Context;

public class SocketServ {
    public SocketServ(Context context) {
    }

    public void startCastPinMode() {
    }

    public void cancelCastPinMode() {
    }

    public boolean isStarted() {
        return false;
    }

    public void toRegistToWs() {
    }
}
