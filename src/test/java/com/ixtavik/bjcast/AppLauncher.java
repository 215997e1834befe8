/*
 * Launches the app against a local CastServer, lets it run, and prints the main screen's state for
 * inspection. It asserts nothing.
 */
package com.ixtavik.bjcast;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavik.bjcastsdk.BJCastParams;
import com.ixtavik.castserver.CastServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a user would, on Robolectric as its host: `mvn -B test -Dtest=AppLauncher`.
 * It runs the main looper for -Dlauncher.seconds (5 by default), then prints the main screen.
 * The server setting points at the cast-server stand-in, started on a free localhost port.
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void run() throws Exception {
        CastServer server = new CastServer(0);
        BJCastParams.getInstance().setServAddress(RuntimeEnvironment.getApplication(), "127.0.0.1");
        // The port is stored before startApp so the app connects to this server once it starts.
        BJCastParams.getInstance().setServPort(RuntimeEnvironment.getApplication(), server.begin());
        startApp();
        // Integer.getInteger reads the launcher.seconds system property, which is multiplied by
        // 1000 to get milliseconds.
        runLooper(1000L * Integer.getInteger("launcher.seconds", 5));
        System.out.println("=== main screen ===");
        // Each listed text view is printed with its resource entry name and text, marked hidden
        // when it is not VISIBLE.
        for (int id : new int[]{R.id.tv_device, R.id.tv_ip_address, R.id.tv_code_or_pwd_title, R.id.tv_code_or_pwd,
                R.id.tv_version, R.id.tv_trial_version, R.id.tv_test_tip}) {
            TextView tv = activity.findViewById(id);
            System.out.println(activity.getResources().getResourceEntryName(id) + ": \"" + tv.getText() + "\""
                    + (tv.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        }
        View banner = activity.findViewById(R.id.ll_network_disable);
        System.out.println("network unavailable banner: " + (banner.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        // Read by reflection because no view id leads to it. A null field means no licence popup
        // has been built.
        TextView popupLine = (TextView) getField(activity, "tv_errorinfo");
        System.out.println("licence popup: " + (popupLine == null ? "none" : "\"" + popupLine.getText() + "\""));
        ImageView qr = activity.findViewById(R.id.iv_qr_code);
        // Reported as set only when the drawable is a BitmapDrawable, the same check qrContent
        // uses.
        System.out.println("QR code: " + (qr.getDrawable() instanceof BitmapDrawable ? "set" : "not set")
                + (qr.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        System.out.println("cast code: \"" + BJCastParams.getInstance().getDeviceCode() + "\"");
        server.stop();
    }

    /**
     * getDeclaredField searches only the object's own runtime class, so the field must be declared
     * on MainActivity itself and not on a superclass.
     */
    private static Object getField(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
