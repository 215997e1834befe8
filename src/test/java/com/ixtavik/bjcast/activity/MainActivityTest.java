/*
 * Tests MainActivity after startApp: the status texts on the main screen, the network flags, pin
 * mode with its QR code, the menu and back keys, and the licence states. Expected values are
 * derived from the same sources the screen reads: the device SN, the machine's network interfaces,
 * string resources and BJCastParams. This keeps the tests independent of the host they run on.
 */
package com.ixtavik.bjcast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixtavik.bj60Box.util.DataUtil;
import com.ixtavik.bjcast.AppTestBase;
import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.view.listitem.model.ContainerTable;
import com.ixtavik.bjcastsdk.BJCastParams;

import java.net.NetworkInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();
    private final BJCastParams params = BJCastParams.getInstance();

    private String text(int id) {
        TextView tv = activity.findViewById(id);
        // Returns null for a view that is not VISIBLE, so assertNull on it checks that the view is
        // hidden.
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
    }

    @Test
    public void startShowsTheBoxStatus() throws Exception {
        startApp();
        assertEquals("Device name: BJCast-" + params.getDeviceSN(app), text(R.id.tv_device));
        assertEquals("V1.0.0", text(R.id.tv_version));
        assertEquals(app.getString(R.string.trial_version), text(R.id.tv_trial_version));
        // The expected IP comes from eth0 first, then wlan0, then the no_network text when neither
        // has an address.
        String ip = DataUtil.getIP4NetworkInterface(NetworkInterface.getByName("eth0"));
        ip = ip != null ? ip : DataUtil.getIP4NetworkInterface(NetworkInterface.getByName("wlan0"));
        ip = ip != null ? ip : app.getString(R.string.no_network);
        assertEquals("IP: " + ip, text(R.id.tv_ip_address));
        assertNull(text(R.id.tv_code_or_pwd_title));
        assertNull(text(R.id.tv_code_or_pwd));
    }

    @Test
    public void connectionFlagsFollowTheNetworkOfNow() throws Exception {
        startApp();
        // Both flags are set true first, so checkNet must clear the ones that no longer apply.
        // Wi-Fi counts as connected only when eth0 has no address.
        activity.ethernetConnected = true;
        activity.wifiConnected = true;
        activity.checkNet();
        String eth = DataUtil.getIP4NetworkInterface(NetworkInterface.getByName("eth0"));
        String wlan = DataUtil.getIP4NetworkInterface(NetworkInterface.getByName("wlan0"));
        assertEquals(eth != null, activity.ethernetConnected);
        assertEquals(eth == null && wlan != null, activity.wifiConnected);
    }

    @Test
    public void pinModeShowsThePinAndQrCodeCarriesIt() throws Exception {
        // commit writes pin and QR mode to the "device" preferences before the app starts, so it
        // starts in that mode.
        app.getSharedPreferences("device", Context.MODE_PRIVATE).edit()
                .putBoolean("sta_pin", true).putBoolean("sta_qr_code", true).commit();
        params.setDeviceName(app, "Living Room");
        startApp();
        assertEquals(app.getString(R.string.pin_code), text(R.id.tv_code_or_pwd_title));
        String pin = text(R.id.tv_code_or_pwd);
        assertTrue(pin.matches("\\d{4}"));
        String content = null;
        // Polls up to 100 times with 50 ms of looper each, because the QR bitmap can arrive after
        // the pin text.
        for (int i = 0; i < 100 && content == null; i++) {
            runLooper(50);
            content = qrContent();
        }
        assertTrue(content, content.contains("devicecode=" + params.getDeviceCode() + "&type=1&pass=" + pin));
        // The device name is form-encoded in the QR content, so its space becomes '+'.
        assertTrue(content, content.endsWith("&devicename=Living+Room"));
        if (DataUtil.getIps().length > 0) {
            // The first IP has its dots replaced by underscores. This is checked only when the
            // machine has an address.
            assertTrue(content, content.contains("&ip1=" + DataUtil.getIps()[0].replace(".", "_")));
        }
    }

    @Test
    public void menuOpensTheSettingsTableOfTheLink() throws Exception {
        startApp();
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Intent it = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(ContainerTable.BJSettings, it.getSerializableExtra("arg_table_key"));
        // With socketServ null, settings opens the plain Settings table instead of BJSettings.
        activity.socketServ = null;
        activity.settings(null);
        assertEquals(ContainerTable.Settings, shadowOf(activity).getNextStartedActivity().getSerializableExtra("arg_table_key"));
    }

    @Test
    public void backMovesTheTaskBack() throws Exception {
        startApp();
        activity.onBackPressed();
        // Back must move the task behind others and must not finish the activity.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void activeStateShowsTheRemainingDays() throws Exception {
        startApp();
        activity.onActiveState("2027-01-01", 1, 3);
        // The expected text formats the remainDate argument, 3, into the remain_date string.
        assertEquals(String.format(app.getString(R.string.remain_date), 3), text(R.id.tv_test_tip));
    }

    @Test
    public void pastDueProbationStopsItAndAsksToBuy() throws Exception {
        startApp();
        activity.initPastDue(true);
        // The read defaults to true, so getting false proves that initPastDue wrote the probation
        // flag off.
        assertFalse(app.getSharedPreferences("device", Context.MODE_PRIVATE).getBoolean("probation", true));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.Probation_end_to_buy_message), shadowOf(dialog).getMessage().toString());
    }
}
