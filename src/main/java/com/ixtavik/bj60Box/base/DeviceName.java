package com.ixtavik.bj60Box.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * The name the user gave this box, and the box's number for the default name, in the "device"
 * prefs.
 */
public class DeviceName {
    private static final String NAME = "device_name";
    private static final String NUMBER = "device_number";
    private final SharedPreferences prefs;

    public DeviceName(Context context) {
        prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
    }

    public String getDeviceName() {
        return prefs.getString(NAME, null);
    }

    public void setDeviceName(String name) {
        prefs.edit().putString(NAME, name).commit();
    }

    /** A four-digit number, made once and kept. */
    public synchronized int getNumber() {
        int number = prefs.getInt(NUMBER, -1);
        if (number < 0) {
            number = 1000 + new Random().nextInt(9000);
            prefs.edit().putInt(NUMBER, number).commit();
        }
        return number;
    }
}
