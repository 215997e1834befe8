package com.ixtavik.bjcast.view.listitem.impl;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.view.listitem.model.ListItemModel;
import com.ixtavik.bjcastsdk.BJCastParams;

/**
 * A settings row: the model's label, then the control a subclass adds. The row is tagged with its
 * model, and a D-pad click on it reaches onClick.
 */
public abstract class BaseListItem extends LinearLayout implements View.OnClickListener {
    protected final ListItemModel model;
    protected final BJCastParams params = BJCastParams.getInstance();

    public BaseListItem(Context context, ListItemModel model) {
        super(context);
        this.model = model;
        setTag(model);
        setPadding(30, 20, 30, 20);
        setBackgroundResource(android.R.drawable.list_selector_background);
        setFocusable(true);
        setOnClickListener(this);
        TextView label = new TextView(context);
        label.setText(model.getTxtId());
        label.setTextColor(getResources().getColor(R.color.text));
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Adds the row's control after the label. An EditText keeps the theme's text colour, which reads on
     * its light field.
     */
    protected <T extends View> T addControl(T view) {
        if (view instanceof TextView && !(view instanceof EditText)) {
            ((TextView) view).setTextColor(getResources().getColor(R.color.text));
        }
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    @Override
    public void onClick(View v) {
    }
}
