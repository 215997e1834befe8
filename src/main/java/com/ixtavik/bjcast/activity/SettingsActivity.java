/*
 * Turns a serialized table description into a screen of row views during view setup. Each row
 * class must offer a public constructor taking a Context and a ListItemModel, and its instance
 * must be a View; if not, opening the screen fails with an IllegalStateException.
 */
package com.ixtavik.bjcast.activity;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavik.bj60Box.activity.BaseActivity;
import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.view.listitem.model.ContainerTable;
import com.ixtavik.bjcast.view.listitem.model.ListItemModel;

/**
 * Shows the ContainerTable passed in "arg_table_key": its title, then one row per model, in order,
 * each made from the model's item class.
 */
public class SettingsActivity extends BaseActivity {
    public static final String ARG_TABLE_KEY = "arg_table_key";

    @Override
    protected void initViews() {
        // The extra must be present and must be a ContainerTable. If it is missing,
        // getSerializableExtra gives null and the next line throws.
        ContainerTable table = (ContainerTable) getIntent().getSerializableExtra(ARG_TABLE_KEY);
        ((TextView) findViewById(R.id.tv_title)).setText(table.getTxtId());
        LinearLayout items = findViewById(R.id.ll_items);
        for (ListItemModel model : table.getModels()) {
            try {
                // getConstructor finds only public constructors, and the new instance is cast to
                // View for addView.
                items.addView((View) model.getClazz().getConstructor(Context.class, ListItemModel.class)
                        .newInstance(this, model));
            } catch (ReflectiveOperationException e) {
                // Reflection failures are wrapped unchecked, so a misconfigured model crashes the
                // screen rather than silently dropping the row.
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.settings_activity;
    }
}
