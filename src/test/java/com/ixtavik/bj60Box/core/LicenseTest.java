/*
 * Robolectric tests of the licence check's visible effects on the main activity: failure toasts,
 * the isVerifyLicense flag, and a popup and error line read by reflection from the activity's
 * private fields. They cover refusal, the popup returning after a pause and resume, a recreated
 * ScreenRenderService running the check again, the success event, and the case where no licence is
 * needed.
 */
package com.ixtavik.bj60Box.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtavik.bj60Box.event.VerifyLicenseSucessEvent;
import com.ixtavik.bjcast.AppTestBase;
import com.ixtavik.bjcast.R;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LicenseTest extends AppTestBase {

    /**
     * Reads a private field declared directly on the activity's own class.
     */
    private Object field(String name) throws Exception {
        Field f = activity.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(activity);
    }

    @Test
    public void refusalKeepsThePopupUpAndTellsWhy() throws Exception {
        startApp();
        // Polls until the Airplay failure toast appears, for up to 100 rounds of runLooper(20);
        // the asserts then check both failure toasts.
        for (int i = 0; i < 100 && !ShadowToast.showedToast("Airplay license fail code = 1001"); i++) {
            runLooper(20);
        }
        assertTrue(ShadowToast.showedToast("Bjcast license fail code = 1001"));
        assertTrue(ShadowToast.showedToast("Airplay license fail code = 1001"));
        assertFalse(CastManager.getMgr().isVerifyLicense);
        PopupWindow pop = (PopupWindow) field("mPop");
        assertTrue(pop.isShowing());

        pop.dismiss();
        controller.pause().resume();
        runLooper(700);
        // The popup shows again after a pause and resume, even though it was dismissed.
        assertTrue(pop.isShowing());

        TextView line = (TextView) field("tv_errorinfo");
        // Clearing the error line first lets the loop below detect the text written by the
        // recreated service.
        line.setText("");
        // Destroying and recreating ScreenRenderService runs the check again, and the flag stays
        // false.
        serviceController.destroy();
        serviceController = Robolectric.buildService(ScreenRenderService.class).create();
        for (int i = 0; i < 100 && line.getText().length() == 0; i++) {
            runLooper(20);
        }
        assertTrue(line.getText().toString().startsWith("no licence key for module"));
        assertFalse(CastManager.getMgr().isVerifyLicense);
    }

    @Test
    public void successShowsItsTextAndClosesThePopup() throws Exception {
        startApp();
        PopupWindow pop = (PopupWindow) field("mPop");
        // The success event is posted directly. Its text appears within runLooper(1200) while the
        // popup stays open, then the popup closes within a further runLooper(600).
        EventBus.getDefault().post(new VerifyLicenseSucessEvent());
        runLooper(1200);
        assertEquals(activity.getString(R.string.verify_license_success), ((TextView) field("tv_errorinfo")).getText().toString());
        assertTrue(pop.isShowing());
        runLooper(600);
        assertFalse(pop.isShowing());
    }

    @Test
    public void noLicenceNeededMakesNoCheck() throws Exception {
        // Set before startApp so the check is skipped from the start: no failure toast appears and
        // the flag stays false.
        CastManager.getMgr().setIsNeedLicense(false);
        startApp();
        runLooper(300);
        assertFalse(ShadowToast.showedToast("Bjcast license fail code = 1001"));
        assertFalse(CastManager.getMgr().isVerifyLicense);
    }
}
