/*
 * Robolectric tests of the cast core. Each test boots the app through AppTestBase, connects
 * senders through CastModule with the current pin, feeds raw H.264 or PCM frames, and reads
 * private frame counters by reflection. Decoding is faked by a shadow AVC decoder that copies
 * input to output. The looper is pumped by hand, so assertions poll with waitFor instead of
 * sleeping. A stored pin flag is switched on before every test.
 */
package com.ixtavik.bj60Box.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.widget.TextView;

import com.ixtavik.bjcast.AppTestBase;
import com.ixtavik.bjcast.R;
import com.ixtavik.bjcastsdk.BJCastParams;
import com.ixtavik.cbox.module.CastModule;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.UserInfo;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

public class CastCoreTest extends AppTestBase {
    /**
     * Annex-B stream with start codes: a NAL with header 0x67 (type 7, SPS) followed by one with
     * 0x65 (type 5, IDR), which makes it a key frame.
     */
    private static final byte[] SPS_IDR = {0, 0, 0, 1, 0x67, 1, 2, 0, 0, 1, 0x65, 9, 9};
    /**
     * A single NAL with header 0x41, type 1: a non-IDR slice that depends on an earlier key frame.
     */
    private static final byte[] P_FRAME = {0, 0, 0, 1, 0x41, 7, 7, 7};
    private final Context app = RuntimeEnvironment.getApplication();
    private CastModule module;

    @Before
    public void pinOn() throws Exception {
        // Registers a fake AVC decoder for sizes up to 4096 by 4096 whose callback copies each
        // input buffer to output.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        // commit() writes synchronously, so the flag is stored before the test body runs.
        app.getSharedPreferences("device", Context.MODE_PRIVATE).edit().putBoolean("sta_pin", true).commit();
    }

    private MediaChannel connect(int audioCodec) throws Exception {
        startAppOnce();
        // Passes the manager's current pincode, so the connection is accepted when the pin check
        // is on. The other tests show connect returns null when it refuses a sender.
        return module.connect(new UserInfo("sender"), audioCodec, 48000, CastManager.getMgr().getPincode());
    }

    /**
     * JUnit builds a fresh instance for each test, so module starts null and the app is started
     * once per test; later connects in that test reuse the same module.
     */
    private void startAppOnce() throws Exception {
        if (module == null) {
            startApp();
            module = CastManager.getMgr().getCastModule();
        }
    }

    /**
     * Reads a private counter in two steps: the field named group on the channel's class holds a
     * stats object, and counter is a field on that object. Numbers and numeric strings are both
     * accepted. getDeclaredField searches only the concrete class, not its superclasses.
     */
    private static int stat(MediaChannel channel, String group, String counter) throws Exception {
        Field g = channel.getClass().getDeclaredField(group);
        g.setAccessible(true);
        Object stats = g.get(channel);
        Field c = stats.getClass().getDeclaredField(counter);
        c.setAccessible(true);
        Object v = c.get(stats);
        return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString());
    }

    /**
     * Polls for up to 150 rounds of runLooper(20), then asserts, so a condition that never holds
     * fails the test. The final assert calls done again, which repeats any side effect in the
     * lambda.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 150 && !done.call(); i++) {
            runLooper(20);
        }
        assertTrue(done.call());
    }

    @Test
    public void senderWithThePinIsDecodedOnceItsSurfaceExists() throws Exception {
        MediaChannel channel = connect(101);
        assertNotNull(channel);
        assertEquals(channel, CastManager.getMgr().getChannelById(channel.getChannelId()));
        // Frames arrive in this order: a P frame before any key frame, then SPS plus IDR, then
        // another P frame, all while the channel has no surface.
        channel.onVideoFrame(P_FRAME, P_FRAME.length, 1000);
        channel.onVideoFrame(SPS_IDR, SPS_IDR.length, 1040);
        channel.onVideoFrame(P_FRAME, P_FRAME.length, 1080);
        runLooper(100);
        // Without a surface nothing is output, even after the looper runs.
        assertEquals(0, stat(channel, "videoStat", "totalVideoFramesOut"));
        channel.setSurface(new Surface(new SurfaceTexture(0)));
        // Once a surface is set, the channel reaches MC_RUN_FRONT and two of the three frames come
        // out.
        waitFor(() -> channel.getState() == MediaChannel.MCState.MC_RUN_FRONT
                && stat(channel, "videoStat", "totalVideoFramesOut") == 2);
        runLooper(100);
        // A further runLooper(100) confirms the count settles at 2 and no frame is output twice.
        assertEquals(2, stat(channel, "videoStat", "totalVideoFramesOut"));
    }

    @Test
    public void returningToTheForegroundWaitsForTheNextKeyFrame() throws Exception {
        MediaChannel channel = connect(101);
        channel.setSurface(new Surface(new SurfaceTexture(0)));
        channel.onVideoFrame(SPS_IDR, SPS_IDR.length, 1000);
        waitFor(() -> stat(channel, "videoStat", "totalVideoFramesOut") == 1);
        // A null surface moves the channel to MC_RUN_BACK.
        channel.setSurface(null);
        waitFor(() -> channel.getState() == MediaChannel.MCState.MC_RUN_BACK);
        channel.onVideoFrame(P_FRAME, P_FRAME.length, 1040);
        channel.setSurface(new Surface(new SurfaceTexture(0)));
        waitFor(() -> channel.getState() == MediaChannel.MCState.MC_RUN_FRONT);
        runLooper(100);
        // The P frame received in the background is not output after the channel returns to the
        // front.
        assertEquals(1, stat(channel, "videoStat", "totalVideoFramesOut"));
        // Output resumes with the next SPS plus IDR frame, taking the count from 1 to 2.
        channel.onVideoFrame(SPS_IDR, SPS_IDR.length, 1080);
        waitFor(() -> stat(channel, "videoStat", "totalVideoFramesOut") == 2);
    }

    @Test
    public void pcmOfATypeHundredChannelIsPlayed() throws Exception {
        MediaChannel channel = connect(100);
        // 1920 bytes of zeroed PCM. The frame is sent again on every poll round, including the
        // final check inside waitFor.
        byte[] pcm = new byte[1920];
        waitFor(() -> {
            channel.onAudioFrame(pcm, pcm.length, 0);
            return stat(channel, "audioStat", "totalAudioFramesOut") > 0;
        });
    }

    @Test
    public void wrongPinIsRefused() throws Exception {
        startAppOnce();
        // Chooses a pin that is certain to differ from the current one.
        String wrong = CastManager.getMgr().getPincode().equals("0000") ? "1111" : "0000";
        assertNull(module.connect(new UserInfo("intruder"), 100, 48000, wrong));
    }

    @Test
    public void senderBeyondTheScreenCountIsTurnedAway() throws Exception {
        // With a screen count of 2, the third connect returns null and a toast names the limit.
        BJCastParams.getInstance().setScreenCount(app, 2);
        assertNotNull(connect(100));
        assertNotNull(connect(100));
        assertNull(connect(100));
        runLooper(100);
        assertEquals("Too many senders: at most 2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void senderLeavingClosesTheChannelAndRefreshesThePin() throws Exception {
        MediaChannel channel = connect(100);
        TextView pinView = activity.findViewById(R.id.tv_code_or_pwd);
        String oldPin = pinView.getText().toString();
        module.leave(channel);
        // leave marks the channel MC_DEAD and removes it from the manager's lookup at once, before
        // the looper runs.
        assertEquals(MediaChannel.MCState.MC_DEAD, channel.getState());
        assertNull(CastManager.getMgr().getChannelById(channel.getChannelId()));
        runLooper(100);
        assertEquals(CastManager.getMgr().getPincode(), pinView.getText().toString());
        // After the looper runs, the pin view shows the manager's new pin, which differs from the
        // old one.
        assertNotEquals(oldPin, pinView.getText().toString());
    }

    @Test
    public void backgroundChannelWithTooManyQueuedFramesIsKickedOut() throws Exception {
        MediaChannel channel = connect(100);
        // i runs from 0 to 120, so 121 P frames go to a channel that never gets a surface. The
        // test expects the channel to end MC_DEAD and be unregistered.
        for (int i = 0; i <= 120; i++) {
            channel.onVideoFrame(P_FRAME, P_FRAME.length, i);
        }
        waitFor(() -> channel.getState() == MediaChannel.MCState.MC_DEAD
                && CastManager.getMgr().getChannelById(channel.getChannelId()) == null);
    }
}
