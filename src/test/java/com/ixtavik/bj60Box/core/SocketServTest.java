/*
 * Tests how the main screen follows a local CastServer over its socket connection. Setup starts a
 * fresh server on a free loopback port before each test and stores its address and port in
 * BJCastParams, and teardown stops it. Each test starts the app afterwards, so the app finds these
 * settings when it starts. Tests wait by polling a condition while running the main looper, which
 * gives the asynchronous server replies time to arrive. They cover the network banner, the code
 * and QR code in code mode, renames, restart, and the active state and wallpaper messages.
 */
package com.ixtavik.bj60Box.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixtavik.bjcast.AppTestBase;
import com.ixtavik.bjcast.R;
import com.ixtavik.bjcastsdk.BJCastParams;
import com.ixtavik.castserver.CastServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SocketServTest extends AppTestBase {
    private final BJCastParams params = BJCastParams.getInstance();
    private final Context app = RuntimeEnvironment.getApplication();
    private CastServer server;

    @Before
    public void pointAtServer() throws Exception {
        server = new CastServer(0);
        params.setServAddress(app, "127.0.0.1");
        // begin() returns the port the server listens on, which port 0 left to the system, so the
        // app connects to this test's own server.
        params.setServPort(app, server.begin());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Polls up to 100 times with about 50 ms of looper each time, so roughly 5 seconds. The final
     * assert checks the condition once more, so a timeout fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            runLooper(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean banner() {
        return activity.findViewById(R.id.ll_network_disable).getVisibility() == View.VISIBLE;
    }

    private void startConnected() throws Exception {
        startApp();
        // A non-empty device code means the server's device_code reply to the box's registration
        // has been stored.
        await(() -> !params.getDeviceCode().isEmpty());
    }

    @Test
    public void bannerShowsWhenServerStops() throws Exception {
        startConnected();
        assertFalse(banner());
        // Stopping the server after the app has connected must bring the banner up.
        server.stop();
        await(this::banner);
    }

    @Test
    public void bannerShowsWithNoServer() throws Exception {
        // The server is stopped before the app starts, so the app never reaches a server and must
        // show the banner.
        server.stop();
        startApp();
        await(this::banner);
    }

    @Test
    public void codeModeShowsServersCode() throws Exception {
        params.setCastMode(app, BJCastParams.Cast_Pin_Mode);
        startApp();
        // codeOf uses the same formula the server applies to this device id, so the expected code
        // matches the one the server sends.
        String code = CastServer.codeOf(params.getDeviceId());
        TextView shown = activity.findViewById(R.id.tv_code_or_pwd);
        await(() -> code.equals(shown.getText().toString()));
        // The QR image can appear after the code text. qrContent returns null until a bitmap is
        // set, so this loop polls up to about 5 seconds for it.
        for (int i = 0; i < 100 && qrContent() == null; i++) {
            runLooper(50);
        }
        assertTrue(qrContent().contains("devicecode=" + code + "&type=0"));
    }

    @Test
    public void renamesReachMainScreen() throws Exception {
        startConnected();
        TextView device = activity.findViewById(R.id.tv_device);
        for (String name : new String[]{"Room A", "Room B"}) {
            server.rename(name);
            // Waits until the new name is stored. The pause and resume then make the screen show
            // it, and the test asserts the text only after that resume.
            await(() -> name.equals(params.getDeviceName(app)));
            controller.pause().resume();
            assertTrue(device.getText().toString().endsWith(name));
        }
    }

    @Test
    public void restartCancelsUntilNextResume() throws Exception {
        startConnected();
        // After a restart message the banner shows, and it goes away only after the activity is
        // resumed again.
        server.restart();
        await(this::banner);
        controller.pause().resume();
        await(() -> !banner());
    }

    @Test
    public void activeStateAndWallpaperArrive() throws Exception {
        startConnected();
        // remainDate 3 is expected to appear below as "3 days remaining". The tip and the stored
        // wallpaper URL are awaited together.
        server.activeState("2030-01-01", 1, 3);
        server.wallpaper("http://localhost/wall.png");
        TextView tip = activity.findViewById(R.id.tv_test_tip);
        await(() -> tip.getVisibility() == View.VISIBLE
                && "http://localhost/wall.png".equals(params.getWallPagerUrl(app)));
        assertEquals("3 days remaining", tip.getText().toString());
    }
}
