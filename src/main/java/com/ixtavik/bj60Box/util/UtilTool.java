/*
 * Loads conf.properties from the app's assets once, on first use, and answers string and boolean
 * lookups from it; it also reports the real display size in pixels.
 */
package com.ixtavik.bj60Box.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixtavik.bjcastsdk.BJCastSdk;

import java.io.InputStream;
import java.util.Properties;

/**
 * The assets file conf.properties holds the build's switches (conf.* keys).
 */
public class UtilTool {
    public static final String CONF_FILE = "conf.properties";
    private static UtilTool instance;
    private static Properties conf;

    public static UtilTool getInstance() {
        if (instance == null) {
            synchronized (UtilTool.class) {
                instance = new UtilTool();
            }
        }
        return instance;
    }

    private static synchronized Properties getConf(Context context) {
        if (conf == null) {
            Properties p = new Properties();
            // A missing or unreadable file leaves an empty Properties cached, so every key reads
            // as absent and every switch as off until the process restarts.
            try (InputStream in = context.getAssets().open(CONF_FILE)) {
                p.load(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            conf = p;
        }
        return conf;
    }

    /** The key's value, or null when the conf file lacks it. */
    public static String getAssetsValue(Context context, String key) {
        String value = getConf(context).getProperty(key);
        // Trimmed, so "true " with a trailing space still counts as true.
        return value == null ? null : value.trim();
    }

    public static boolean getAssetsBooleanValue(Context context, String key) {
        // Only "true", in any case, counts: an absent key gives null, and equalsIgnoreCase on null
        // is false, as it is for empty or other text.
        return "true".equalsIgnoreCase(getAssetsValue(context, key));
    }

    /** {width, height} of the real display, in pixels. */
    public int[] getScreenResolutionWidthandHight() {
        Context context = BJCastSdk.getInstance().getContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes screen areas, such as the navigation bar, that getMetrics would
        // leave out.
        wm.getDefaultDisplay().getRealMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
