package com.ixtavik.bjcast.view.listitem.impl;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtavik.bj60Box.event.RenameEvent;
import com.ixtavik.bjcast.view.listitem.model.ListItemModel;

import org.greenrobot.eventbus.EventBus;

/**
 * A text field holding DeviceName, ServerIP or ServerPort; the keyboard's Done key saves it.
 */
public class EditListItem extends BaseListItem implements TextView.OnEditorActionListener {

    public EditListItem(Context context, ListItemModel model) {
        super(context, model);
        // The text field takes the focus, not the row.
        setFocusable(false);
        EditText edit = addControl(new EditText(context));
        edit.setSingleLine();
        edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        switch (model) {
            case DeviceName:
                edit.setText(params.getDeviceName(context));
                break;
            case ServerIP:
                edit.setText(params.getServAddress(context));
                break;
            case ServerPort:
                edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                edit.setText(String.valueOf(params.getServPort(context)));
                break;
        }
        edit.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Context context = getContext();
        String text = v.getText().toString().trim();
        switch (model) {
            case DeviceName:
                // An empty name is stored as is; getDeviceName then gives the generated one.
                params.setDeviceName(context, text);
                EventBus.getDefault().post(new RenameEvent());
                break;
            case ServerIP:
                params.setServAddress(context, text);
                break;
            case ServerPort:
                // An empty field keeps the stored port.
                if (!text.isEmpty()) {
                    params.setServPort(context, Integer.parseInt(text));
                }
                break;
        }
        return false;
    }
}
