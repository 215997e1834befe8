package com.ixtavik.bjcast.activity;

import android.app.Activity;

public class SettingsActivity extends Activity {
}
