/*
 * Toggle row bound to one boolean in BJCastParams. The constructor seeds the switch from the
 * stored value, and a row click flips it and writes the new state back. ScreenPin also pushes the
 * change to the running BJCastSdk. For a model not listed, the switch starts unchecked and its
 * flips are not stored.
 */
package com.ixtavik.bjcast.view.listitem.impl;

import android.content.Context;
import android.view.View;
import android.widget.Switch;

import com.ixtavik.bjcast.view.listitem.model.ListItemModel;
import com.ixtavik.bjcastsdk.BJCastSdk;

/**
 * An on/off setting; a click on the row flips the switch and saves it.
 */
public class SwitcherListItem extends BaseListItem {
    private final Switch switcher;

    public SwitcherListItem(Context context, ListItemModel model) {
        super(context, model);
        switcher = addControl(new Switch(context));
        switcher.setSwitchTextAppearance(context, android.R.style.TextAppearance_Medium);
        // The switch neither takes focus nor handles clicks itself. D-pad focus therefore stays on
        // the row, and every change goes through the row's onClick.
        switcher.setFocusable(false);
        switcher.setClickable(false);
        switch (model) {
            case ScreenPin:
                switcher.setChecked(params.getPinEnable(context));
                break;
            case LowLatency:
                switcher.setChecked(params.getAirplayLowLatencyEnable(context));
                break;
            case FullScreen:
                switcher.setChecked(params.getFullScreenEnable(context));
                break;
            case QRCode:
                switcher.setChecked(params.getQRcodeEnable(context));
                break;
            case WindowsDialog:
                switcher.setChecked(params.getWindowEnable(context));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The switch is toggled first and read afterwards, so the value saved below is the new
        // state.
        switcher.toggle();
        boolean on = switcher.isChecked();
        Context context = getContext();
        switch (model) {
            case ScreenPin:
                params.setPinEnable(context, on);
                // ScreenPin is the only setting here that is both persisted and applied live to
                // the SDK.
                BJCastSdk.getInstance().setPinEnable(on);
                break;
            case LowLatency:
                params.setAirplayLowLatencyEnable(context, on);
                break;
            case FullScreen:
                params.setFullScreenEnable(context, on);
                break;
            case QRCode:
                params.setQRcodeEnable(context, on);
                break;
            case WindowsDialog:
                params.setWindowEnable(context, on);
                break;
        }
    }
}
