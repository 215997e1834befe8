package com.ixtavik.bj60Box.video.monostate;

import android.os.Handler;
import android.os.Looper;

/**
 * Idle or busy: trigger() makes it busy, and it turns idle again after IDLE_TIME ms with no
 * further trigger; that timer runs on the main looper.
 */
public class VideoCtrlState {
    /** ms without a trigger before going back to idle. */
    private static final int IDLE_TIME = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable idleTask = new Runnable() {
        @Override
        public void run() {
            toIdle();
        }
    };
    private StateNotify notify;

    public void setNotify(StateNotify notify) {
        this.notify = notify;
    }

    /** Idle now. */
    public void toIdle() {
        handler.removeCallbacks(idleTask);
        notify.onIdle();
    }

    /** Busy now, and idle again IDLE_TIME ms after the last trigger. */
    public void trigger() {
        handler.removeCallbacks(idleTask);
        notify.onBusy();
        handler.postDelayed(idleTask, IDLE_TIME);
    }
}
