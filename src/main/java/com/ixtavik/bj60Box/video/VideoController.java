/*
 * Overlays playback controls on a video: play and pause buttons, a seek bar and a current/total
 * time label, all driving the IVideoPlayer passed to setVideoPlayer. Player events arrive through
 * VideoListener, where onPerFrame posts a UI refresh and onStart/onPause only record isPlaying for
 * that refresh. Seeks come from tapping the bar, swiping across the view or stepSeek, converting
 * between bar units and player time via unitTime. Each user action calls ctrlState.trigger(), and
 * VideoCtrlState reports back through onIdle/onBusy, which hide or show the controller panel.
 */
package com.ixtavik.bj60Box.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavik.bj60Box.log.DLog;
import com.ixtavik.bj60Box.util.DataUtil;
import com.ixtavik.bj60Box.video.monostate.StateNotify;
import com.ixtavik.bj60Box.video.monostate.VideoCtrlState;
import com.ixtavik.bjcastsdk.R;

public class VideoController extends RelativeLayout implements VideoListener, StateNotify {
    private static final String TAG = "VideoController";
    /**
     * One progress-bar unit equals this much player time; pts values are compared against
     * 3600*1000 as one hour, so this is 30 seconds.
     */
    protected int unitTime = 30*1000;
    protected RelativeLayout rlVideo;
    protected RelativeLayout rlController;
    protected ProgressBar progressBar;
    protected ImageView ivPlay;
    protected ImageView ivPause;
    protected TextView tvTimestmap;
    protected IVideoPlayer videoPlayer;
    protected VideoCtrlState ctrlState;
    protected boolean isPlaying;
    /**
     * -1 marks that no swipe is in progress; onTouchEvent sets it on ACTION_DOWN and resets it
     * after the seek on ACTION_UP.
     */
    protected float startX = -1;

    public VideoController(Context context) {
        super(context);
        initViews(context);
    }

    public VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    protected void initViews(Context context) {
        // Inflating with this as root attaches the layout to the controller, so the child lookups
        // below search inside it.
        rlVideo = (RelativeLayout)inflate(context, R.layout.video_controller, this);

        rlController = rlVideo.findViewById(R.id.rl_controller);
        progressBar = rlVideo.findViewById(R.id.pb_video_progress);
        ivPlay = rlVideo.findViewById(R.id.iv_play);
        ivPause = rlVideo.findViewById(R.id.iv_pause);
        tvTimestmap = rlVideo.findViewById(R.id.tv_timestmap);
        ivPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });

        ivPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });

        progressBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without a player, returning false lets the event fall through to other handlers.
                if (videoPlayer == null) {
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        DLog.d(TAG, "progress touch x: " + event.getX() + ", progress width: " + progressBar.getWidth());
                        if ((progressBar != null) && (progressBar.getWidth() > 0)) {
                            // Maps the tap position linearly onto the bar, e.g. max 10, width 500,
                            // x 250 gives 10*250/500 = 5.
                            int newProgress = (progressBar.getMax() * (int)event.getX()) / progressBar.getWidth();
                            if (newProgress > progressBar.getMax()) {
                                newProgress = progressBar.getMax();
                            }

                            progressBar.setProgress(newProgress);

                            // Bar units back to player time: progress 5 seeks to 150000.
                            int newPts = newProgress*unitTime;
                            videoPlayer.seek(newPts);
                            ctrlState.trigger();
                        }
                    } catch (Exception ex) {
                    }

                    // Consuming ACTION_DOWN keeps the tap from also reaching onTouchEvent as the
                    // start of a swipe.
                    return true;
                }

                return false;
            }
        });

        ctrlState = new VideoCtrlState();
        ctrlState.setNotify(this);
        // The controller starts hidden until the state object reports busy.
        ctrlState.toIdle();
    }

    public void setVideoPlayer(IVideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            DLog.d(TAG, "keycode: " + keyCode);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * A horizontal swipe anywhere on the view seeks relative to the current bar position, measured
     * only between DOWN and UP with no tracking of MOVE.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (startX != -1) {
                DLog.d(TAG, "touch x: " + event.getX() + ", start x: " + startX + ", progress width " + progressBar.getWidth() +
                             ", progress V " + progressBar.getVisibility());
                int delta = (int)(event.getX() - startX);
                if (progressBar.getWidth() == 0)
                    return true;

                // Swipe distance scaled to bar units, e.g. delta 100, max 10, width 500 gives
                // offset 2, so progress 5 becomes 7 before clamping to 0..max.
                int offset = delta*progressBar.getMax()/progressBar.getWidth();
                int newProgress = progressBar.getProgress() + offset;
                if (newProgress > progressBar.getMax()) {
                    newProgress = progressBar.getMax();
                } else if (newProgress < 0) {
                    newProgress = 0;
                }

                progressBar.setProgress(newProgress);

                int newPts = newProgress*unitTime;
                if (videoPlayer != null) {
                    videoPlayer.seek(newPts);
                }
                ctrlState.trigger();
                // Reset so a stray UP without a matching DOWN does not seek again.
                startX = -1;
            }

            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onPerFrame() {
        if (videoPlayer != null) {
            // Player callbacks may come off the UI thread, so view updates are posted to it.
            post(new Runnable() {
                @Override
                public void run() {
                    DLog.d(TAG, "current pts: " + videoPlayer.getPts() + ", duration: " + videoPlayer.getDuation());
                    // Bar length in 30-second units, e.g. duration 600000 gives max 20; a duration
                    // under 30 seconds gives max 0 and so progress 0.
                    int max = videoPlayer.getDuation() / unitTime;
                    // The long cast keeps pts*max from overflowing int: pts 150000 with max 20
                    // gives 3000000/600000 = 5.
                    int progress = (int) ((long) videoPlayer.getPts() * max / videoPlayer.getDuation());
                    progressBar.setMax(max);
                    progressBar.setProgress(progress);

                    // Hours are added to the format only once the time reaches one hour, chosen
                    // separately for duration and position.
                    String durationFormat = (videoPlayer.getDuation() < 3600*1000) ? "mm:ss" : "hh:mm:ss";
                    String ptsFormat = (videoPlayer.getPts() < 3600*1000) ? "mm:ss" : "hh:mm:ss";
                    String tsDuration = DataUtil.getTimeFormat(durationFormat, videoPlayer.getDuation());
                    String tsCurrent = DataUtil.getTimeFormat(ptsFormat, videoPlayer.getPts());
                    tvTimestmap.setText(tsCurrent + "/" + tsDuration);

                    setPlayPause();
                }
            });
        }
    }

    /**
     * Only the flag changes here; the buttons switch on the next onPerFrame refresh through
     * setPlayPause.
     */
    @Override
    public void onPause() {
        isPlaying = false;
    }

    @Override
    public void onStart() {
        isPlaying = true;
    }

    /**
     * Called back from VideoCtrlState; posted because the state change may come from a non-UI
     * thread.
     */
    @Override
    public void onIdle() {
        post(new Runnable() {
            @Override
            public void run() {
                rlController.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBusy() {
        post(new Runnable() {
            @Override
            public void run() {
                rlController.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Triggering the state after the command keeps the controller visible while the user
     * interacts.
     */
    protected void play() {
        if (videoPlayer != null) {
            videoPlayer.play();
            ctrlState.trigger();
        }
    }

    protected void pause() {
        if (videoPlayer != null) {
            videoPlayer.pause();
            ctrlState.trigger();
        }
    }

    /**
     * Shows whichever button performs the opposite of the current state, so exactly one of the two
     * is visible.
     */
    protected void setPlayPause() {
        if (isPlaying) {
            ivPause.setVisibility(View.VISIBLE);
            ivPlay.setVisibility(View.GONE);
        } else {
            ivPause.setVisibility(View.GONE);
            ivPlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves one unitTime forward or back from the player's own position rather than the bar's.
     */
    protected void stepSeek(boolean isStepOn) {
        if (videoPlayer != null) {
            int pts = 0;
            if (isStepOn) {
                pts = videoPlayer.getPts() + unitTime;
            } else {
                pts = videoPlayer.getPts() - unitTime;
            }

            // Clamps to 0..duration, e.g. pts 10000 stepping back gives -20000 and seeks to 0.
            if (pts < 0) {
                pts = 0;
            } else if (pts > videoPlayer.getDuation()) {
                pts = videoPlayer.getDuation();
            }

            videoPlayer.seek(pts);
            ctrlState.trigger();
        }
    }
}
