/*
 * Runs all channel views in one overlay window that exists only while a channel is shown.
 * addChannel and removeChannel may be called from any thread and post their work to the main
 * looper, where a Cast holding the channel's SurfaceView and cursor ImageView is kept in the casts
 * map. Video size, rotation, cursor and full-screen events arrive through EventBus on the main
 * thread, update that Cast, and call layout() when sizes change. setContext must be called before
 * any channel is added, because the posted work uses its context and window manager. destroy ends
 * the cycle by unregistering, dropping queued posts and removing the window.
 */
package com.ixtavik.bj60Box.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixtavik.bj60Box.event.FullScreenEvent;
import com.ixtavik.bj60Box.event.MouseEvent;
import com.ixtavik.bj60Box.event.VideoRotateEvent;
import com.ixtavik.bj60Box.event.VideoSizeEvent;
import com.ixtavik.bjcastsdk.BJCastParams;
import com.ixtavik.cbox.module.MediaChannel;

import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows each cast channel in a SurfaceView of one overlay window, the screen shared in equal
 * cells, and follows the channels' size, rotation, cursor and full-screen events. Channels come
 * and go on the cast engine's threads; the views are only touched on the main thread.
 */
public class ViewHelper {
    /**
     * Bound to the main looper, so work posted by the engine's threads runs on the UI thread;
     * destroy empties its queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The channels shown, by id, in the order they came; main thread only. */
    private final Map<Integer, Cast> casts = new LinkedHashMap<>();
    private WindowManager windowManager;
    private Context context;
    /**
     * Null while no channel is shown; addChannel and removeChannel use it to tell whether the
     * window exists.
     */
    private FrameLayout root;

    /** One channel's views and what its events said. */
    private static class Cast {
        SurfaceView view;
        ImageView cursor;
        int videoWidth, videoHeight;
        boolean fullScreen;
    }

    public void setContext(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // EventBus throws if the same subscriber registers twice, so a second setContext only
        // swaps the context and window manager.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /** Gives the channel a view, adding the window with the first one. */
    public void addChannel(final MediaChannel channel) {
        handler.post(() -> {
            if (root == null) {
                root = new FrameLayout(context);
                root.setBackgroundColor(Color.BLACK);
                // From Android O on, an overlay needs TYPE_APPLICATION_OVERLAY, with TYPE_PHONE
                // before that; FLAG_NOT_FOCUSABLE keeps key input going to the windows behind the
                // overlay.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                                : WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT);
                windowManager.addView(root, lp);
            }
            Cast cast = new Cast();
            cast.view = new SurfaceView(context);
            // The channel renders into the view's Surface only between these callbacks, and is
            // handed null once the surface is gone.
            cast.view.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    channel.setSurface(holder.getSurface());
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    channel.setSurface(null);
                }
            });
            cast.cursor = new ImageView(context);
            cast.cursor.setVisibility(View.GONE);
            root.addView(cast.view);
            // Added after the video view, so the cursor draws above it.
            root.addView(cast.cursor, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            casts.put(channel.getChannelId(), cast);
            layout();
        });
    }

    /** Takes the channel's view away, and the window with the last one. */
    public void removeChannel(final MediaChannel channel) {
        handler.post(() -> {
            Cast cast = casts.remove(channel.getChannelId());
            // The channel is unknown or already removed, for example after destroy cleared the
            // map.
            if (cast == null) {
                return;
            }
            root.removeView(cast.view);
            root.removeView(cast.cursor);
            if (casts.isEmpty()) {
                // With the last channel gone the window is removed and root is reset, so the next
                // addChannel builds a fresh one.
                windowManager.removeView(root);
                root = null;
            } else {
                layout();
            }
        });
    }

    public void destroy() {
        EventBus.getDefault().unregister(this);
        // Drops queued adds and removes, so none of them runs against a window that is already
        // gone.
        handler.removeCallbacksAndMessages(null);
        if (root != null) {
            windowManager.removeView(root);
            root = null;
        }
        casts.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSize(VideoSizeEvent event) {
        // Events for channels that are not shown are ignored.
        Cast cast = casts.get(event.getChannelId());
        if (cast != null) {
            cast.videoWidth = event.getWidth();
            cast.videoHeight = event.getHeight();
            layout();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoRotate(VideoRotateEvent event) {
        Cast cast = casts.get(event.getChannelId());
        if (cast != null) {
            // Rotates the view about its centre; its layout size is left as it was.
            cast.view.setRotation(event.getAngle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFullScreen(FullScreenEvent event) {
        Cast cast = casts.get(event.getChannelId());
        if (cast != null) {
            cast.fullScreen = event.getFlag() != 0;
            layout();
        }
    }

    /** Shows, hides, redraws or moves the channel's cursor; x, y are in the video's pixels. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMouse(MouseEvent event) {
        Cast cast = casts.get(event.getChannelId());
        if (cast == null) {
            return;
        }
        // Every event sets visibility; the bitmap constructors set isShow to true, so a new cursor
        // image also shows the cursor.
        cast.cursor.setVisibility(event.isShow() ? View.VISIBLE : View.GONE);
        if (event.getType() == BJCastParams.MOUSEBITMAP) {
            cast.cursor.setImageBitmap(event.getBitmap());
        } else if (event.getType() == BJCastParams.MOUSEISMOVE) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cast.view.getLayoutParams();
            // Maps video pixels onto the view. For a 1920-wide video in a 960-wide view, scale is
            // 0.5, so x = 100 lands 50 px right of the view's left edge. Until the video size is
            // known, the scale is 1.
            float scale = cast.videoWidth > 0 ? lp.width / (float) cast.videoWidth : 1;
            cast.cursor.setTranslationX(lp.leftMargin + event.getX() * scale);
            cast.cursor.setTranslationY(lp.topMargin + event.getY() * scale);
        }
    }

    /**
     * Places every view in its cell (one fills the screen, two side by side, three or four in a 2x2
     * grid), or over the whole screen when full screen, at the largest size with its video's
     * aspect, centred.
     */
    private void layout() {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        // One channel gives a 1x1 grid, two give 2x1, and three or four give 2x2.
        int cols = casts.size() > 1 ? 2 : 1;
        int rows = casts.size() > 2 ? 2 : 1;
        int i = 0;
        for (Cast cast : casts.values()) {
            int cellWidth = dm.widthPixels / cols, cellHeight = dm.heightPixels / rows;
            // In a 2x2 grid, index 3 goes to column 3 % 2 = 1 and row 3 / 2 = 1, the bottom-right
            // cell.
            int x = i % cols * cellWidth, y = i / cols * cellHeight;
            i++;
            if (cast.fullScreen) {
                cellWidth = dm.widthPixels;
                cellHeight = dm.heightPixels;
                x = y = 0;
            }
            int width = cellWidth, height = cellHeight;
            if (cast.videoWidth > 0 && cast.videoHeight > 0) {
                // Compares the aspect ratios by cross-multiplying in long to avoid int overflow.
                // For a 960x1080 cell and a 1920x1080 video, 960*1080 is less than 1080*1920, so
                // the height becomes 960*1080/1920 = 540 and the top margin grows by (1080-540)/2
                // = 270.
                if ((long) cellWidth * cast.videoHeight > (long) cellHeight * cast.videoWidth) {
                    width = cellHeight * cast.videoWidth / cast.videoHeight;
                } else {
                    height = cellWidth * cast.videoHeight / cast.videoWidth;
                }
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            lp.leftMargin = x + (cellWidth - width) / 2;
            lp.topMargin = y + (cellHeight - height) / 2;
            cast.view.setLayoutParams(lp);
        }
        // Runs after every view has been sized, so full-screen views move to the end of the child
        // order and draw over the others, each with its cursor above it.
        for (Cast cast : casts.values()) {
            if (cast.fullScreen) {
                cast.view.bringToFront();
                cast.cursor.bringToFront();
            }
        }
    }
}
