/*
 * Tests SettingsActivity as it opens from the main screen's menu key. The intent MainActivity
 * starts is captured and built into a real activity. Rows are found by their ListItemModel tags
 * and then clicked or edited. Effects are checked on the main screen after a pause and resume, in
 * the "device" preferences, in CastManager's state, and as events on the default EventBus.
 */
package com.ixtavik.bjcast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.event.RenameEvent;
import com.ixtavik.bj60Box.websocket.GlobalData;
import com.ixtavik.bjcast.AppTestBase;
import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.view.listitem.model.ContainerTable;
import com.ixtavik.bjcast.view.listitem.model.ListItemModel;
import com.ixtavik.bjcastsdk.BJCastParams;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

import static com.ixtavik.bjcast.view.listitem.model.ListItemModel.*;

public class SettingsActivityTest extends AppTestBase {
    /**
     * Counts the RenameEvents delivered once the test registers itself on the EventBus.
     */
    private int renames;

    @Subscribe
    public void onRename(RenameEvent e) {
        renames++;
    }

    private Activity open(Activity from) {
        // Takes the intent that `from` started, checks that it targets SettingsActivity, and
        // builds and sets up that activity with it.
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, it).setup().get();
    }

    private SettingsActivity menu() throws Exception {
        startApp();
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        return (SettingsActivity) open(activity);
    }

    private static View row(Activity a, ListItemModel m) {
        // Each row view carries its ListItemModel as its tag.
        return a.getWindow().getDecorView().findViewWithTag(m);
    }

    private static void assertRows(Activity a, int title, ListItemModel... models) {
        assertEquals(a.getString(title), ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        ViewGroup items = a.findViewById(R.id.ll_items);
        // The first child of ll_items is not a row, so the rows start at index 1 and the count is
        // models + 1. Each row must also be an instance of its model's getClazz.
        assertEquals(models.length + 1, items.getChildCount());
        for (int i = 0; i < models.length; i++) {
            View v = items.getChildAt(i + 1);
            assertEquals(models[i], v.getTag());
            assertEquals(models[i].getClazz(), v.getClass());
        }
    }

    private String shown(int id) {
        // Pauses and resumes the main activity before reading, so the screen shows settings
        // changed in SettingsActivity.
        controller.pause().resume();
        TextView tv = activity.findViewById(id);
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
    }

    @Test
    public void menuOpensBJSettingsInOrder() throws Exception {
        assertRows(menu(), R.string.bjsettings,
                DeviceName, ScreenPin, LowLatency, FullScreen, QRCode, Advance, License, About);
    }

    @Test
    public void screenPinShowsPinOnMainScreen() throws Exception {
        SettingsActivity s = menu();
        assertNull(shown(R.id.tv_code_or_pwd));
        row(s, ScreenPin).performClick();
        assertTrue(BJCastParams.getInstance().getPinEnable(s));
        assertEquals(CastManager.getMgr().getPincode(), shown(R.id.tv_code_or_pwd));
    }

    @Test
    public void renameShowsOnMainScreen() throws Exception {
        SettingsActivity s = menu();
        EventBus.getDefault().register(this);
        // The editable name field is the row's second child.
        TextView edit = (TextView) ((ViewGroup) row(s, DeviceName)).getChildAt(1);
        String prefix = s.getString(R.string.device_name);
        String def = GlobalData.Default_Device_Name + BJCastParams.getInstance().getDeviceSN(s);
        // An empty name must fall back to the default name followed by the device SN.
        String[][] cases = {{"Hall", "Hall"}, {"Room 2", "Room 2"}, {"", def}};
        for (String[] c : cases) {
            edit.setText(c[0]);
            edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals(prefix + c[1], shown(R.id.tv_device));
        }
        // Each of the three edits, the empty one included, must post exactly one RenameEvent.
        assertEquals(3, renames);
    }

    @Test
    public void advanceScreenCount() throws Exception {
        SettingsActivity s = menu();
        row(s, Advance).performClick();
        Activity adv = open(s);
        assertRows(adv, R.string.advanced, Cache, ScreenCount, Player);
        row(adv, ScreenCount).performClick();
        // The click stores "2" in the preferences, while CastManager's private screenCount field,
        // read by reflection, still holds 1.
        assertEquals("2", adv.getSharedPreferences("device", 0).getString("screen_count", null));
        Field f = CastManager.class.getDeclaredField("screenCount");
        f.setAccessible(true);
        assertEquals(1, f.get(CastManager.getMgr()));
    }
}
