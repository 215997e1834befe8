/*
 * An unbound Android service whose lifetime brackets the cast modules: onCreate starts CastManager
 * and listens for connectivity broadcasts, and onDestroy undoes both in reverse order. Every
 * connectivity change, of any network type, is passed on as an EthernetChangeEvent.
 */
package com.ixtavik.bj60Box.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.ixtavik.bj60Box.event.EthernetChangeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the cast modules running while the app lives, and tells of network changes.
 */
public class ScreenRenderService extends Service {

    private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EventBus.getDefault().post(new EthernetChangeEvent());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        CastManager.getMgr().start(this);
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and so starts CastManager again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(netReceiver);
        CastManager.getMgr().stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so no client can bind; the service is only ever started.
        return null;
    }
}
