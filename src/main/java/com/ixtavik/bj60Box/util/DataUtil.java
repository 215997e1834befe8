package com.ixtavik.bj60Box.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class DataUtil {
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * The box's ANDROID_ID, or else an id made once and kept in the "device" prefs.
     */
    @SuppressLint("HardwareIds")
    public static synchronized String getDeviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.edit().putString("device_id", id).commit();
        }
        return id;
    }

    /** The interface's first IPv4 address, or null when it has none or there is no interface. */
    public static String getIP4NetworkInterface(NetworkInterface ni) {
        if (ni == null) {
            return null;
        }
        for (InetAddress address : Collections.list(ni.getInetAddresses())) {
            if (address instanceof Inet4Address) {
                return address.getHostAddress();
            }
        }
        return null;
    }

    /** The IPv4 addresses of the interfaces that are up, loopback left out. */
    public static String[] getIps() {
        List<String> ips = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isUp() && !ni.isLoopback()) {
                    String ip = getIP4NetworkInterface(ni);
                    if (ip != null) {
                        ips.add(ip);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ips.toArray(new String[0]);
    }

    /** ms as a time of day from 0, e.g. "mm:ss" of 150000 gives "02:30". */
    public static String getTimeFormat(String format, long ms) {
        SimpleDateFormat sdf = new SimpleDateFormat(format.replace("hh", "HH"), Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(ms));
    }
}
