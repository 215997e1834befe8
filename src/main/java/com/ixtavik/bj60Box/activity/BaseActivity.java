/*
 * The common start for the app's activities: onCreate records whether the screen is in portrait,
 * sets the layout the subclass gives through layoutId, then calls its initViews.
 */
package com.ixtavik.bj60Box.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ixtavik.bjcastsdk.BJCastParams;
import com.ixtavik.bjcastsdk.BJCastSdk;

public abstract class BaseActivity extends Activity {
    protected BJCastSdk bjSdk = BJCastSdk.getInstance();
    protected BJCastParams bjParams = BJCastParams.getInstance();
    protected boolean isPortrait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only here, so it holds the orientation the activity was created in.
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // setContentView comes first so that initViews can find the layout's views.
        setContentView(layoutId());
        initViews();
    }

    protected abstract void initViews();

    protected abstract int layoutId();
}
