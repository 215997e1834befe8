/*
 * Serves as the app's single entry point to the casting core. One of the two init methods wires
 * CastManager, the shared ViewHelper and DataUtil to the given context and registers this object
 * on the default EventBus. Core events then arrive in the @Subscribe handlers on the main thread,
 * and each is forwarded to the BJCastListener if one has been set; the pin event first pushes the
 * current pin into the cast and AirPlay modules. startService and stopService control
 * ScreenRenderService, checking its running state through isServiceRunning first, and destroy
 * unregisters from EventBus and releases the ViewHelper.
 */
package com.ixtavik.bjcastsdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.core.ScreenRenderService;
import com.ixtavik.bj60Box.event.ActiveStateEvent;
import com.ixtavik.bj60Box.event.CreateChannelFailedEvent;
import com.ixtavik.bj60Box.event.EthernetChangeEvent;
import com.ixtavik.bj60Box.event.RefreshDeviceCodeEvent;
import com.ixtavik.bj60Box.event.RefreshPinEvent;
import com.ixtavik.bj60Box.event.RenameEvent;
import com.ixtavik.bj60Box.event.WallPagerChangeEvent;
import com.ixtavik.bj60Box.event.WebSocketDisConEvent;
import com.ixtavik.bj60Box.event.WebSocketOnConEvent;
import com.ixtavik.bj60Box.event.WiFiConnectErrorEvent;
import com.ixtavik.bj60Box.util.DataUtil;
import com.ixtavik.bj60Box.util.ViewHelper;
import com.ixtavik.bj60Box.websocket.data.ReStartEvent;
import com.ixtavik.cbox.util.Log;
import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BJCastSdk {
    private static final String TAG = "BJCastSdk";
    private static BJCastSdk instance;
    protected ViewHelper viewHelper;
    private Context context;
    /**
     * Static and not tied to init; it is set from outside through setIsForeground and read with
     * isForeground.
     */
    private static boolean isForeground = false;
    /**
     * Shared by both init methods, so whichever runs first wins and any later init call of either
     * kind returns at once; destroy does not reset it.
     */
    private boolean inited;

    // license 类型 0 是默认
    private int licensetype = 0;

    public int getLicensetype() {
        return licensetype;
    }

    public void setLicensetype(int licensetype) {
        this.licensetype = licensetype;
    }

    private BJCastSdk() {

    }

    public static BJCastSdk getInstance() {
        if (instance == null) {
            synchronized (BJCastSdk.class) {
                instance = new BJCastSdk();
            }
        }
        return instance;
    }

    /**
     * Null until setListener is called; every handler checks it, so events posted while it is null
     * reach no one.
     */
    private BJCastListener listener;

    /**
     * Sets the license flag, the user code and the five feature switches on CastManager, then
     * registers for events and builds the ViewHelper, which CastManager also receives.
     */
    public void initSdk(Context context, String usercode, boolean paperSwitch,
                        boolean backAddressConfig, boolean onlinePlayerConfig,
                        boolean qrcodeSwitch, boolean pinCodeLockSwitch) {
        if(inited){
            return;
        }
        inited = true;
        CastManager.getMgr().setIsNeedLicense(true);
        CastManager.getMgr().setUserCode(usercode);

        CastManager.getMgr().setEnable(paperSwitch,
                backAddressConfig, onlinePlayerConfig, qrcodeSwitch,
                pinCodeLockSwitch);
        // The caller's context is kept as given, while Utils and DataUtil below receive the
        // application context.
        this.context = context;
        EventBus.getDefault().register(this);
        // The cast throws ClassCastException if the application context is not an Application.
        Utils.init((Application) context.getApplicationContext());
        viewHelper = new ViewHelper();
        viewHelper.setContext(context);
        CastManager.getMgr().setViewHelper(viewHelper);
        DataUtil.setContext(context.getApplicationContext());
    }

    /**
     * Same setup with the license flag off, but no user code or feature switches are set and the
     * ViewHelper is not handed to CastManager; only getViewHelper exposes it.
     */
    public void initSdkNoLicense(Context context) {
        if(inited){
            return;
        }
        inited = true;
        CastManager.getMgr().setIsNeedLicense(false);
        this.context = context;
        EventBus.getDefault().register(this);
        Utils.init((Application) context.getApplicationContext());
        viewHelper = new ViewHelper();
        viewHelper.setContext(context);
        DataUtil.setContext(context.getApplicationContext());
    }


    /**
     * Returns at once if the service is already listed as running. Otherwise a timer thread keeps
     * calling startService until the service appears in the running list, then logs how many
     * attempts were made and cancels the timer.
     */
    public void startService(final Context context) {
        boolean serviceRunning = isServiceRunning(context, ScreenRenderService.class.getName());
        if (serviceRunning) {
            return;
        }
        // The work runs on the Timer's own thread with zero delay, so this method returns before
        // the service is confirmed running.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent serviceIntent = new Intent(context,
                        ScreenRenderService.class);
                int i = 0;
                // Each pass re-reads the running-service list, and i counts the startService
                // calls, so the log shows 0 if the service was already listed when the thread
                // first checked.
                while (!isServiceRunning(context,
                        ScreenRenderService.class.getName())) {
                    i++;
                    context.startService(serviceIntent);
                }
                Log.i(TAG, "start screenRenderService times:", i);
                // Cancelling after the loop ends the Timer thread; without it the thread would
                // stay alive with no tasks left.
                timer.cancel();
            }
        }, 0);
    }

    /**
     * Does nothing if the service is not listed as running; otherwise it sends a single
     * stopService request.
     */
    public void stopService(Context context) {

        boolean serviceRunning = isServiceRunning(context, ScreenRenderService.class.getName());
        if (!serviceRunning) {
            return;
        }

        context.stopService(new Intent(context, ScreenRenderService.class));
    }


    /**
     * Only retargets an existing ViewHelper; before either init method has run it has no effect.
     */
    public void setContext(Context context) {
        if (viewHelper != null) {
            viewHelper.setContext(context);
        }
    }

    public void setListener(BJCastListener listener) {
        this.listener = listener;
    }

    public ViewHelper getViewHelper() {
        return viewHelper;
    }

    /**
     * 将当前pin码同步到投屏模块
     */
    public void refreshPin() {
        // Both modules must exist; if either is still null, the pin is pushed to neither, and
        // onRefreshPinEvent still notifies the listener.
        if (CastManager.getMgr().getCastModule() != null && CastManager.getMgr().getAirplayModule() != null) {
            CastManager.getMgr().getCastModule().setPin(CastManager.getMgr().getPincode());
            CastManager.getMgr().getAirplayModule().setPassword(CastManager.getMgr().getPincode());
        }
    }

    /**
     * 设置pin码开关
     */
    public void setPinEnable(boolean isEnable) {
        // Changes only CastManager's state; it does not write the sta_pin preference kept by
        // BJCastParams.
        CastManager.getMgr().setEnablePin(isEnable);
    }

    /**
     * Unregisters from EventBus, then destroys the ViewHelper if one was created; the field keeps
     * its reference and inited stays true.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
        if (viewHelper != null) {
            viewHelper.destroy();
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * 创建通道失败
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateChannelFailedEvent(final CreateChannelFailedEvent event) {
        if (listener != null) {
            listener.onCreateChannelFailed(event.getReason());
        }
    }


    /**
     * wifi连接错误
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWiFiConnectError(WiFiConnectErrorEvent event) {
        if (listener != null) {
            listener.onWifiConnectError();
        }
    }

    /**
     * pin码刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshPinEvent(RefreshPinEvent event) {
        // 刷新pin码
        refreshPin();

        // The listener is told only after refreshPin has tried to push the new pin to the modules.
        if (listener != null) {
            listener.onRefreshPin();
        }
    }

    /**
     * 以太网变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEthernetChange(EthernetChangeEvent event) {
        if (listener != null) {
            listener.onEthernetChange();
        }
    }

    /**
     * 设备码刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDeviceCodeEvent(RefreshDeviceCodeEvent event) {

        if (listener != null) {
            listener.onRefreshDeviceCode();
        }
    }

    /**
     * 重命名
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRenameEvent(RenameEvent event) {
        if (listener != null) {
            listener.onRename();
        }
    }

    /**
     * 服务器断开
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebSocketDisConEvent(WebSocketDisConEvent event) {
        if (listener != null) {
            listener.onWebSocketDisCon();
        }
    }

    /**
     * 服务器连接
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebSocketOnConEvent(WebSocketOnConEvent event) {
        if (listener != null) {
            listener.onWebSocketOnCon();
        }
    }

    /**
     * 重新启动
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReStartEvent(ReStartEvent event) {
        if (listener != null) {
            listener.onReStart();
        }
    }

    /**
     * 背景墙
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWallPagerChangeEvent(WallPagerChangeEvent event) {
        if (listener != null) {
            listener.onWallPagerChange(event.getWallPager());
        }
    }

    /**
     * 激活状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActiveStateEvent(ActiveStateEvent event) {
        if (listener != null) {
            // Passes the expire date, active state and remain date in that order, as taken from
            // the event.
            listener.onActiveState(event.getExpireDate(), event.getActiveState(), event.getRemainDate());
        }
    }


    public static boolean isForeground() {
        return isForeground;
    }

    public static void setIsForeground(boolean isForeground) {
        BJCastSdk.isForeground = isForeground;
    }

    /**
     * 判断服务是否开启
     */
    public static boolean isServiceRunning(Context context, String ServiceName) {
        // ServiceName == null is checked second, but "".equals(null) is false, so a null name
        // still reaches that check and returns false.
        if (("").equals(ServiceName) || ServiceName == null)
            return false;
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager
                .getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            // Matches on the full class name, so callers must pass getName() as startService and
            // stopService do.
            if (runningService.get(i).service.getClassName().toString()
                    .equals(ServiceName)) {
                return true;
            }
        }
        return false;
    }
}
