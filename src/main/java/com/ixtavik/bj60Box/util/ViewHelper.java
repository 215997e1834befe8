package com.ixtavik.bj60Box.util;

import android.content.Context;

import com.ixtavik.cbox.module.MediaChannel;

public class ViewHelper {
    public void setContext(Context context) {
    }

    public void addChannel(MediaChannel channel) {
    }

    public void removeChannel(MediaChannel channel) {
    }

    public void destroy() {
    }
}
