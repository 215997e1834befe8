/*
 * Tests VideoController placed in a bare activity, with a fake IVideoPlayer that records play,
 * pause and seek calls and reports pts and duration from fields. Setup starts the controller and
 * runs one frame, then lays the progress bar out 400 pixels wide so that touch positions map to
 * times. Tests check the time text, the progress scale, the auto-hiding controls, and the seeks
 * from taps, drags and step keys. Taken together, the expected values fit a progress unit of 30000
 * ms.
 */
package com.ixtavik.bj60Box.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ixtavik.bjcast.AppTestBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class VideoControllerTest extends AppTestBase {
    private final List<String> calls = new ArrayList<>();
    private VideoController vc;
    /**
     * 150000 ms is 02:30 of a 600000 ms (10:00) video.
     */
    private int pts = 150000;
    private int duration = 600000;

    @Before
    public void setUp() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        vc = new VideoController(screen);
        screen.setContentView(vc);
        vc.setVideoPlayer(new IVideoPlayer() {
            public void play() { calls.add("play"); }
            public void pause() { calls.add("pause"); }
            public void seek(int ms) { calls.add("seek " + ms); }
            public int getPts() { return pts; }
            public int getDuation() { return duration; }
        });
        vc.onStart();
        vc.onPerFrame();
        // Runs the main looper's pending work so the frame's updates reach the views.
        advance(0);
        // With a 400-pixel bar, a tap at x = 100 is a quarter of the way along: 600000 / 4 =
        // 150000 ms.
        vc.progressBar.layout(0, 0, 400, 20);
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static MotionEvent touch(int action, float x) {
        // y = 10 falls inside the 20-pixel-high bar.
        return MotionEvent.obtain(0, 0, action, x, 10, 0);
    }

    @Test
    public void frameShowsTimeProgressAndPauseButton() {
        assertEquals("02:30/10:00", vc.tvTimestmap.getText().toString());
        // 600000 / 30000 = 20 units for the max, and 150000 / 30000 = 5 for the progress.
        assertEquals(20, vc.progressBar.getMax());
        assertEquals(5, vc.progressBar.getProgress());
        assertEquals(View.VISIBLE, vc.ivPause.getVisibility());
        assertEquals(View.GONE, vc.ivPlay.getVisibility());
    }

    @Test
    public void playPauseReachPlayerAndShowControlsUntilIdle() {
        assertEquals(View.GONE, vc.rlController.getVisibility());
        // The controls start hidden and a click shows them. They are still shown 3 s after the
        // pause click and gone after 5 s, so they hide between 3 and 5 s after the last click.
        vc.ivPlay.performClick();
        advance(3000);
        assertEquals(View.VISIBLE, vc.rlController.getVisibility());
        vc.ivPause.performClick();
        advance(3000);
        assertEquals(View.VISIBLE, vc.rlController.getVisibility());
        advance(2000);
        assertEquals(View.GONE, vc.rlController.getVisibility());
        assertEquals(Arrays.asList("play", "pause"), calls);
    }

    @Test
    public void tapAtQuarterSeeks() {
        vc.progressBar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        assertEquals(Arrays.asList("seek 150000"), calls);
    }

    @Test
    public void dragLeftPastStartSeeksToZero() {
        // A drag on the controller from x = 300 to x = 0 runs past the start. Progress clamps at 0
        // and the player gets seek 0.
        vc.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300));
        vc.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0));
        assertEquals(0, vc.progressBar.getProgress());
        assertEquals(Arrays.asList("seek 0"), calls);
    }

    @Test
    public void stepSeekMovesOneUnitInMilliseconds() {
        // One unit each way from 150000 ms: 150000 + 30000 = 180000 and 150000 - 30000 = 120000.
        vc.stepSeek(true);
        vc.stepSeek(false);
        assertEquals(Arrays.asList("seek 180000", "seek 120000"), calls);
    }

    @Test
    public void progressOfALongVideoNearItsEnd() {
        duration = 3 * 3600 * 1000;
        // Duration 10800000 ms gives 10800000 / 30000 = 360 units. pts 10000000 ms gives 333.3
        // units, truncated to 333, and 10000 s reads 02:46:40.
        pts = duration - 800 * 1000;
        vc.onPerFrame();
        advance(0);
        assertEquals(360, vc.progressBar.getMax());
        assertEquals(333, vc.progressBar.getProgress());
        assertEquals("02:46:40/03:00:00", vc.tvTimestmap.getText().toString());
    }
}
