/*
 * Navigation-style settings row. The constructor adds a right-aligned arrow, and a click
 * dispatches on the row's model. It either starts SettingsActivity with the Advance table, posts a
 * PortraitEvent, or fills an alert dialog with text formatted from BJCastParams values. A click on
 * any other model does nothing.
 */
package com.ixtavik.bjcast.view.listitem.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.activity.SettingsActivity;
import com.ixtavik.bjcast.event.PortraitEvent;
import com.ixtavik.bjcast.utils.Utils;
import com.ixtavik.bjcast.view.listitem.model.ContainerTable;
import com.ixtavik.bjcast.view.listitem.model.ListItemModel;

import org.greenrobot.eventbus.EventBus;

/**
 * A row with an arrow: Advance opens the Advance table, portrait turns the main screen, About and
 * License show their text. The License text only informs; it offers no way past the check.
 */
public class DeployListItem extends BaseListItem {

    public DeployListItem(Context context, ListItemModel model) {
        super(context, model);
        TextView arrow = addControl(new TextView(context));
        arrow.setText(">");
        arrow.setGravity(android.view.Gravity.END);
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        // The unqualified case labels mean ListItemModel is an enum; models not listed here fall
        // through without effect.
        switch (model) {
            case Advance:
                // The table travels as a Serializable extra under ARG_TABLE_KEY, which
                // SettingsActivity reads back with the same key.
                context.startActivity(new Intent(context, SettingsActivity.class)
                        .putExtra(SettingsActivity.ARG_TABLE_KEY, ContainerTable.Advance));
                break;
            case portrait:
                EventBus.getDefault().post(new PortraitEvent());
                break;
            case About:
                // The about_text format takes two arguments in order: the version name, then the
                // device id. A failed package lookup leaves the version empty.
                show(context.getString(R.string.about_text, Utils.versionName(context), params.getDeviceId()));
                break;
            case License:
                // The license_text format takes the licence status first and the deadline second,
                // both read through the context.
                show(context.getString(R.string.license_text, params.getLicenseStatus(context),
                        params.getDeadLine(context)));
                break;
        }
    }

    /**
     * The dialog title reuses the row label's text id, so the dialog heading matches the row that
     * opened it.
     */
    private void show(String text) {
        new AlertDialog.Builder(getContext())
                .setTitle(model.getTxtId())
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
