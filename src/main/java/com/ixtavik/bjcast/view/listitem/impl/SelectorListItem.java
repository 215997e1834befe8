/*
 * Cycling selector row. The constructor picks the string array and the current value for its
 * model. Each click advances the shown text to the next array entry, wrapping at the end, then
 * parses it as an int and stores it through BJCastParams. Every array entry must therefore parse
 * as an integer.
 */
package com.ixtavik.bjcast.view.listitem.impl;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.view.listitem.model.ListItemModel;

import java.util.Arrays;

/**
 * A choice from a string array (Cache, ScreenCount or Player); each click moves to the next one
 * and saves it.
 */
public class SelectorListItem extends BaseListItem {
    private final String[] choices;
    private final TextView value;

    public SelectorListItem(Context context, ListItemModel model) {
        super(context, model);
        value = addControl(new TextView(context));
        switch (model) {
            case Cache:
                choices = getResources().getStringArray(R.array.cache_sizes);
                value.setText(params.getCacheSize(context));
                break;
            case ScreenCount:
                choices = getResources().getStringArray(R.array.screen_counts);
                value.setText(String.valueOf(params.getScreenCount(context)));
                break;
            // Any model other than Cache or ScreenCount uses the players array.
            default:
                choices = getResources().getStringArray(R.array.players);
                value.setText(String.valueOf(params.getPlayer(context)));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A stored value not in the array is followed by the first choice.
        String choice = choices[(Arrays.asList(choices).indexOf(value.getText().toString()) + 1) % choices.length];
        value.setText(choice);
        // Throws NumberFormatException if an array entry is not an integer.
        int n = Integer.parseInt(choice);
        Context context = getContext();
        switch (model) {
            case Cache:
                params.setCacheSize(context, n);
                break;
            case ScreenCount:
                params.setScreenCount(context, n);
                break;
            // Only Cache, ScreenCount and Player are saved. A selector built for any other model
            // still cycles its text but stores nothing.
            case Player:
                params.setPlayer(context, n);
                break;
        }
    }
}
