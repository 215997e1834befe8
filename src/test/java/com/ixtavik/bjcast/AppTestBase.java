package com.ixtavik.bjcast;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.core.ScreenRenderService;
import com.ixtavik.bj60Box.util.UtilTool;
import com.ixtavik.bj60Box.websocket.GlobalData;
import com.ixtavik.bjcast.activity.MainActivity;
import com.ixtavik.bjcastsdk.BJCastSdk;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Plays the host's part as Android would: starts MainActivity (the Application has run first), then
 * creates the ScreenRenderService that BJCastSdk.startService asked for and lists it as running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.DeviceActivityManager.class)
public abstract class AppTestBase {

    /** A device's ActivityManager hands its running services over as an ArrayList. */
    @Implements(ActivityManager.class)
    public static class DeviceActivityManager extends ShadowActivityManager {
        @Implementation
        @Override
        protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
            return new ArrayList<>(super.getRunningServices(maxNum));
        }
    }

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected ServiceController<ScreenRenderService> serviceController;

    protected MainActivity startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Intent intent = null;
        for (long end = System.currentTimeMillis() + 5000; intent == null && System.currentTimeMillis() < end; ) {
            intent = shadowOf(app).peekNextStartedService();
        }
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, ScreenRenderService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
        serviceController = Robolectric.buildService(ScreenRenderService.class, intent).create().startCommand(0, 1);
        Thread.sleep(50);
        shadowOf(app).clearStartedServices();
        runLooper(700);
        return activity;
    }

    /** Runs the main looper for about ms milliseconds, as the device's UI thread would. */
    protected static void runLooper(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            Thread.sleep(20);
            // The host's clock moves with real time, so delayed messages of every looper run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the main screen's QR code says, or null while it has none. */
    protected String qrContent() throws Exception {
        ImageView iv = activity.findViewById(R.id.iv_qr_code);
        if (!(iv.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap qr = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The app draws a pure code (flat, square, upright, with its quiet zone).
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @After
    public void stopApp() throws Exception {
        if (serviceController != null) {
            serviceController.destroy();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        BJCastSdk.getInstance().destroy();
        // The app's singletons outlive a test in this JVM; the next test's Application starts afresh.
        clear(BJCastSdk.class, "instance");
        clear(CastManager.class, "mgr");
        clear(GlobalData.class, "instance");
        clear(UtilTool.class, "conf");
        clear(EventBus.class, "defaultInstance");
    }

    private static void clear(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }
}
