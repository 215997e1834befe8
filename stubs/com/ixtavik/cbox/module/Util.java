package com.ixtavik.cbox.module;

import android.os.Build;

/**
 * Stand-in for the cast engine's helpers (the engine is the maker's native library, which can't
 * be had here).
 */
public class Util {
    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    /** True when the buffer's Annex-B NAL units hold an IDR slice (type 5) or an SPS (type 7). */
    public static boolean isAvcKeyFrame(ComBuffer buf) {
        byte[] b = buf.buffer;
        for (int i = 0; i + 3 < buf.getLen(); i++) {
            if (b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1) {
                int type = b[i + 3] & 0x1f;
                if (type == 5 || type == 7) {
                    return true;
                }
            }
        }
        return false;
    }
}
