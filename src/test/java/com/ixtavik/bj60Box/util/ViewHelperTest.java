/*
 * Tests the overlay window that shows cast channels on a 1920x1080 dp screen, set by the @Config
 * qualifiers. Each test starts the app and connects channels through CastManager's cast module. It
 * then finds the single TYPE_APPLICATION_OVERLAY FrameLayout in the window manager and checks the
 * margins and size of its child views. Surface callbacks, rotation, cursor moves, video size
 * events, full-screen control and leaving are driven by hand, and the layout is checked after each
 * one.
 */
package com.ixtavik.bj60Box.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.event.VideoSizeEvent;
import com.ixtavik.bjcast.AppTestBase;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannel.MCState;
import com.ixtavik.cbox.module.UserInfo;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@Config(qualifiers = "w1920dp-h1080dp")
public class ViewHelperTest extends AppTestBase {

    @Test
    public void surfaceCallbacksBringChannelToFrontAndBack() throws Exception {
        startApp();
        MediaChannel ch = connect();
        FrameLayout window = window();
        // One channel gives two children: its SurfaceView at index 0 and the cursor view at index
        // 1, which the next test uses as the cursor.
        assertEquals(2, window.getChildCount());
        SurfaceView view = (SurfaceView) window.getChildAt(0);
        // A lone channel fills the whole 1920x1080 screen.
        assertBox(view, 0, 0, 1920, 1080);
        // A Surface over a real SurfaceTexture, returned by the fake holder, so the callbacks get
        // a live surface.
        Surface live = new Surface(new SurfaceTexture(0));
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return live;
            }
        };
        // Robolectric creates no real surface, so every callback registered on the view's fake
        // holder is called by hand.
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        awaitState(ch, MCState.MC_RUN_FRONT);
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceDestroyed(holder);
        }
        awaitState(ch, MCState.MC_RUN_BACK);
    }

    @Test
    public void rotationAndCursorFollowChannel() throws Exception {
        startApp();
        MediaChannel ch = connect();
        View view = window().getChildAt(0), cursor = window().getChildAt(1);
        ch.rotate(90);
        assertEquals(90f, view.getRotation(), 0);
        // A 960x540 video shown in a 1920x1080 view scales by 2, so the cursor at (100, 50) is
        // expected at translation (200, 100).
        EventBus.getDefault().post(new VideoSizeEvent(ch.getChannelId(), 960, 540));
        ch.updateCursorPos((short) 100, (short) 50);
        assertEquals(View.VISIBLE, cursor.getVisibility());
        assertEquals(Arrays.asList(200f, 100f), Arrays.asList(cursor.getTranslationX(), cursor.getTranslationY()));
        ch.hindCursor();
        assertEquals(View.GONE, cursor.getVisibility());
    }

    @Test
    public void sendersShareScreenFullScreenAndLeave() throws Exception {
        startApp();
        // With the screen count set to 1, the two channels below are expected to split the width,
        // each taking 960.
        CastManager.getMgr().setScreen_count(1);
        MediaChannel a = connect(), b = connect();
        FrameLayout window = window();
        // Index 0 is a's view and index 2 is b's view; index 1 lies between them.
        View va = window.getChildAt(0), vb = window.getChildAt(2);
        assertBox(va, 0, 0, 960, 1080);
        assertBox(vb, 960, 0, 960, 1080);
        EventBus.getDefault().post(new VideoSizeEvent(a.getChannelId(), 1280, 720));
        // 1280x720 in a 960x1080 cell scales by min(960/1280, 1080/720) = 0.75 to 960x540. It is
        // centred vertically: (1080 - 540) / 2 = 270.
        assertBox(va, 0, 270, 960, 540);
        a.ctrl(1);
        // ctrl(1) makes a full screen and must also move its view above b's in child order.
        // ctrl(0) returns it to its cell at the same aspect.
        assertBox(va, 0, 0, 1920, 1080);
        assertTrue(window.indexOfChild(va) > window.indexOfChild(vb));
        a.ctrl(0);
        assertBox(va, 0, 270, 960, 540);
        CastManager.getMgr().getCastModule().leave(b);
        runLooper(50);
        // With b gone, a alone fills the screen again. Once a leaves too, the overlay window is
        // removed, so window() returns null.
        assertBox(va, 0, 0, 1920, 1080);
        CastManager.getMgr().getCastModule().leave(a);
        runLooper(50);
        assertNull(window());
    }

    /**
     * Joins through the cast module using the manager's current pin code, then runs the looper for
     * 50 ms so the channel's views get added.
     */
    private MediaChannel connect() throws Exception {
        MediaChannel ch = CastManager.getMgr().getCastModule()
                .connect(new UserInfo("a"), 100, 48000, CastManager.getMgr().getPincode());
        runLooper(50);
        return ch;
    }

    /** The overlay window ViewHelper added, if any. */
    private static FrameLayout window() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        FrameLayout window = null;
        // Fails if more than one overlay view is found, so a null result means no overlay window
        // is attached.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                assertNull(window);
                window = (FrameLayout) v;
            }
        }
        return window;
    }

    private static void assertBox(View v, int x, int y, int w, int h) {
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) v.getLayoutParams();
        // Compares left margin, top margin, width and height as one list, so a failure shows all
        // four values.
        assertEquals(Arrays.asList(x, y, w, h), Arrays.asList(p.leftMargin, p.topMargin, p.width, p.height));
    }

    private static void awaitState(MediaChannel ch, MCState state) throws InterruptedException {
        // Polls up to 200 times with 10 ms sleeps, about 2 seconds. It sleeps without running the
        // looper, then asserts the final state.
        for (int i = 0; i < 200 && ch.getState() != state; i++) {
            Thread.sleep(10);
        }
        assertEquals(state, ch.getState());
    }
}
