/*
 * Reads and writes the device's cast settings, almost all kept in the private SharedPreferences
 * file named "device". Each setting has its own key and a default that is returned when nothing is
 * stored. Setters write through an Editor and commit synchronously, so a getter called right after
 * sees the new value; setScreenCount also pushes its value into CastManager. A few getters
 * delegate to DeviceName, DataUtil, CastManager or GlobalData instead of preferences. Every key is
 * a contract with data already on the device: renaming one, including the window key spelled as it
 * stands, hides old values and brings the default back.
 */
package com.ixtavik.bjcastsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixtavik.bj60Box.base.DeviceName;
import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.util.DataUtil;
import com.ixtavik.bj60Box.util.UtilTool;
import com.ixtavik.bj60Box.websocket.GlobalData;

public class BJCastParams {
    /**
     * getCastMode returns Discover_Mode when no mode has been stored.
     */
    public static final int Cast_Pin_Mode = 0;
    public static final int Discover_Mode = 1;
    private static final String NOT_FIRST = "NotFirst";
    private static final String PRIVACY_PERMISSION = "PRIVACY_PERMISSION";
    /**
     * Kept as a string because the screen count is stored as text; getScreenCount also parses it
     * as the fallback when the stored text is not a number.
     */
    public static final String Default_Screen_Count = "1";
    /**
     * The class holds no per-instance state; every method takes the Context it needs, so one
     * shared instance serves all callers.
     */
    private static BJCastParams instance;

    public static final int MOUSEISSHOW = 0x01;
    public static final int MOUSEBITMAP = 0x02;
    public static final int MOUSEISMOVE = 0x03;

    private BJCastParams() {

    }

    public static BJCastParams getInstance() {
        if (instance == null) {
            synchronized (BJCastParams.class) {
                instance = new BJCastParams();
            }
        }
        return instance;
    }

    /**
     * Each call builds a new DeviceName from the context, and every name and number accessor here
     * goes through it, so values are read fresh each time.
     */
    protected DeviceName getDeviceNameObj(Context context) {
        return new DeviceName(context);
    }

    /**
     * Returns the stored name when it is non-empty; otherwise it joins
     * GlobalData.Default_Device_Name with the device number, so an empty name and number 7 give
     * the default prefix followed by "7".
     */
    public String getDeviceName(Context context) {
        DeviceName deviceNameObj = getDeviceNameObj(context);
        String name = deviceNameObj.getDeviceName();
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return GlobalData.Default_Device_Name + deviceNameObj.getNumber();
    }

    public int getDeviceSN(Context context) {
        return getDeviceNameObj(context).getNumber();
    }

    /**
     * No emptiness check here; if an empty name is stored, getDeviceName treats it as unset and
     * returns the generated one.
     */
    public void setDeviceName(Context context, String newName) {
        getDeviceNameObj(context).setDeviceName(newName);
    }

    /**
     * The count is stored as text; a missing key yields 1 through Default_Screen_Count, and text
     * that does not parse, such as "two", also falls back to 1 instead of throwing.
     */
    public int getScreenCount(Context context) {
        String count = context.getSharedPreferences("device",
                Context.MODE_PRIVATE).getString("screen_count", Default_Screen_Count);
        try {
            return Integer.valueOf(count);
        } catch (Exception e) {
            return Integer.valueOf(Default_Screen_Count);
        }
    }

    /**
     * Only 1, 2 and 4 are accepted; any other count is dropped with no write and no error. An
     * accepted value is saved as text, and CastManager receives it minus one, so 4 becomes 3 and 1
     * becomes 0.
     */
    public void setScreenCount(Context context, int count) {
        if (count == 1 || count == 2 || count == 4 ) {
            SharedPreferences.Editor editor = context.getSharedPreferences("device",
                    Context.MODE_PRIVATE).edit();
            // Written as text through count+"" so that getScreenCount can read it back with
            // getString.
            editor.putString("screen_count", count+"");
            editor.commit();

            CastManager.getMgr().setScreen_count(count - 1);
        }
    }

    public void setPlayer(Context context, int isx5) {
        SharedPreferences.Editor editor = context.getSharedPreferences("device",
                Context.MODE_PRIVATE).edit();
        editor.putInt("player", isx5);
        editor.commit();
    }

    /**
     * A stored value always wins. With nothing stored, the default depends on the
     * conf.channel.number asset: "10001" gives 1, and any other value, null included, gives 0.
     */
    public int getPlayer(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String channelNum = UtilTool.getAssetsValue(context, "conf.channel.number");
        if ("10001".equals(channelNum)) {
            return preferences.getInt("player", 1);
        }
        return preferences.getInt("player", 0);
    }

    public boolean getPinEnable(Context context) {
        return context.getSharedPreferences("device",
                Context.MODE_PRIVATE).getBoolean("sta_pin", false);
    }

    public void setPinEnable(Context context, boolean enable) {
        SharedPreferences.Editor editor = context.getSharedPreferences("device",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("sta_pin", enable);
        editor.commit();
    }

    /**
     * Defaults to true when never stored, as the window switch below does; the other switches here
     * default to false.
     */
    public boolean getAirplayLowLatencyEnable(Context context) {
        return context.getSharedPreferences("device",
                Context.MODE_PRIVATE).getBoolean("airplay_low_latency", true);
    }

    public void setAirplayLowLatencyEnable(Context context, boolean enable) {
        SharedPreferences.Editor editor = context.getSharedPreferences("device",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("airplay_low_latency", enable);
        editor.commit();
    }

    public boolean getFullScreenEnable(Context context) {
        return context.getSharedPreferences("device",
                Context.MODE_PRIVATE).getBoolean("full_screen", false);
    }

    public void setFullScreenEnable(Context context, boolean enable) {
        SharedPreferences.Editor editor = context.getSharedPreferences("device",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("full_screen", enable);
        editor.commit();
    }

    public boolean getWindowEnable(Context context) {
        return context.getSharedPreferences("device",
                Context.MODE_PRIVATE).getBoolean("sta_window_diaolog", true);
    }

    public void setWindowEnable(Context context, boolean enable) {
        SharedPreferences.Editor editor = context.getSharedPreferences("device",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("sta_window_diaolog", enable);
        editor.commit();
    }


    public boolean getQRcodeEnable(Context context) {
        return context.getSharedPreferences("device",
                Context.MODE_PRIVATE).getBoolean("sta_qr_code", false);
    }

    public void setQRcodeEnable(Context context, boolean enable) {
        SharedPreferences.Editor editor = context.getSharedPreferences("device",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("sta_qr_code", enable);
        editor.commit();
    }

    public int getCastMode(Context context) {
        return context.getSharedPreferences("device",
                Context.MODE_PRIVATE).getInt("cast_mode_key", Discover_Mode);
    }

    /**
     * The mode is stored as given; nothing checks that it is Cast_Pin_Mode or Discover_Mode.
     */
    public void setCastMode(Context context, int mode) {
        SharedPreferences.Editor editor = context.getSharedPreferences("device",
                Context.MODE_PRIVATE).edit();
        editor.putInt("cast_mode_key", mode);
        editor.commit();
    }


    public boolean getPrivacyPermission(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device",
                Context.MODE_PRIVATE);
        return preferences.getBoolean(PRIVACY_PERMISSION, false);
    }

    public void setPrivacyPermission(Context context, boolean permission) {
        SharedPreferences.Editor editor = context.getSharedPreferences("device",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(PRIVACY_PERMISSION, permission);
        editor.commit();
    }

    /**
     * Defaults to false until setNotFirst stores true.
     */
    public boolean getNotFirst(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device",
                Context.MODE_PRIVATE);
        return preferences.getBoolean(NOT_FIRST, false);
    }

    public void setNotFirst(Context context, boolean isNotFirst) {
        SharedPreferences.Editor editor = context.getSharedPreferences("device",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(NOT_FIRST, isNotFirst);
        editor.commit();
    }


    /**
     * Saved from an int by setCacheSize but read back as text, so callers parse it themselves; "0"
     * comes back when nothing was stored.
     */
    public String getCacheSize(Context context) {
        return context.getSharedPreferences("device",
                Context.MODE_PRIVATE).getString("buffer_size", "0");
    }

    public void setCacheSize(Context context, int cache) {
        SharedPreferences.Editor editor = context.getSharedPreferences("device",
                Context.MODE_PRIVATE).edit();
        editor.putString("buffer_size", cache+"");
        editor.commit();
    }

    public String getDeviceId() {
        return DataUtil.getDeviceId();
    }

    /**
     * Reads live state from CastManager, not the sta_pin preference that getPinEnable returns; the
     * two are separate values and can differ.
     */
    public boolean isEnablePin() {
        return CastManager.getMgr().isEnablePin();
    }

    public String getPinCode() {
        return CastManager.getMgr().getPincode();
    }



    public String getWallPagerUrl(Context context) {
        return context.getSharedPreferences("device", Context.MODE_PRIVATE).getString("background_image", "");
    }

    /**
     * Unlike getWallPagerUrl, which returns "" when unset, this returns null, so callers need a
     * null check.
     */
    public String getWallPagerShuUrl(Context context) {
        return context.getSharedPreferences("device", Context.MODE_PRIVATE).getString("background_image_shu", null);
    }


    public String getServAddress(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device",
                Context.MODE_PRIVATE);
        // The return value of this call is unused; the static Server_Default read next becomes the
        // result when cast_server_key is unset.
        GlobalData.getDefault();
        return preferences.getString("cast_server_key", GlobalData.Server_Default);
    }

    public void setServAddress(Context context, String serv) {
        SharedPreferences.Editor edit = context.getSharedPreferences("device",
                Context.MODE_PRIVATE).edit();
        edit.putString("cast_server_key", serv);
        edit.commit();
    }

    /**
     * Defaults to 8080 when no port was stored; setServPort stores any int without a range check.
     */
    public int getServPort(Context context) {
        return context.getSharedPreferences("device",
                Context.MODE_PRIVATE).getInt("cast_port_key", 8080);
    }

    public void setServPort(Context context, int port) {
        SharedPreferences.Editor edit = context.getSharedPreferences("device",
                Context.MODE_PRIVATE).edit();
        edit.putInt("cast_port_key", port);
        edit.commit();
    }


    public String getDeviceCode() {
        return GlobalData.getDefault().getDeviceCode();
    }

    // 获取AirPlayKey
    public String getAirPlayKey(Context context) {
        // Returns "" when no key has been saved; the key, dead line, MAC and license status
        // getters below all share this empty-string default.
        return context.getSharedPreferences("device",
                Context.MODE_PRIVATE).getString("airplay_secret_key", "");
    }
    // 设置AirPlayKey
    public void setAirPlayKey(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("device",
                Context.MODE_PRIVATE).edit();
        editor.putString("airplay_secret_key", key);
        editor.commit();
    }

    // 获取BJcastKey
    public String getBJCastKey(Context context) {
        return context.getSharedPreferences("device",
                Context.MODE_PRIVATE).getString("bjcast_secret_key", "");
    }
    // 设置BJcastKey
    public void setBJCastKey(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("device",
                Context.MODE_PRIVATE).edit();
        editor.putString("bjcast_secret_key", key);
        editor.commit();
    }

    // 获取dlnaKey
    public String getDlnaKey(Context context) {
        return context.getSharedPreferences("device",
                Context.MODE_PRIVATE).getString("dlna_secret_key", "");
    }
    // 设置dlnaKey
    public void setDlnaKey(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("device",
                Context.MODE_PRIVATE).edit();
        editor.putString("dlna_secret_key", key);
        editor.commit();
    }

    // 获取dead_line
    public String getDeadLine(Context context) {
        return context.getSharedPreferences("device",
                Context.MODE_PRIVATE).getString("dead_line", "");
    }
    // 设置dead_line
    public void setDeadLine(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("device",
                Context.MODE_PRIVATE).edit();
        editor.putString("dead_line", key);
        editor.commit();
    }

    // 获取mac地址
    public String getMacAddress(Context context) {
        return context.getSharedPreferences("device",
                Context.MODE_PRIVATE).getString("mac_address", "");
    }
    // 设置mac地址
    public void setMacAddress(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("device",
                Context.MODE_PRIVATE).edit();
        editor.putString("mac_address", key);
        editor.commit();
    }

    // 获取license_status
    public String getLicenseStatus(Context context) {
        return context.getSharedPreferences("device",
                Context.MODE_PRIVATE).getString("license_status", "");
    }
    // 设置license_status
    public void setLicenseStatus(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("device",
                Context.MODE_PRIVATE).edit();
        editor.putString("license_status", key);
        editor.commit();
    }

    // 设置log等级
    public void setLogLevel(Context context, int level) {
        SharedPreferences.Editor editor = context.getSharedPreferences("device",
                Context.MODE_PRIVATE).edit();
        editor.putInt("log_level", level);
        editor.commit();
    }

    // 获取log等级
    public int getLogLevel(Context context) {
        // Defaults to 6 when no level has been stored.
        return context.getSharedPreferences("device",
                Context.MODE_PRIVATE).getInt("log_level", 6);
    }

}
