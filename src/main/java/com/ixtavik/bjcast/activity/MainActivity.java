/*
 * Serves as the home screen of a cast receiver. It registers for EventBus events and as the SDK
 * listener, starts the SDK service, and on every resume rebuilds a screen-scaled panel showing
 * device name, IP address, PIN or cast code and a QR code. Network state is read from the eth0 and
 * wlan0 interfaces into ipAddress, ethernetConnected and wifiConnected. Those values drive
 * setIpVisible and decide, in onEthernetChange, whether the optional socket server is started or
 * re-registered. The QR bitmap is built on a background executor and returned to the UI thread
 * through a Handler message, while a non-focusable popup shows license progress until a success
 * event dismisses it.
 */
package com.ixtavik.bjcast.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavik.bj60Box.activity.BaseActivity;
import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.core.SocketServ;
import com.ixtavik.bj60Box.event.EthernetChangeEvent;
import com.ixtavik.bj60Box.event.LicenseFailEvent;
import com.ixtavik.bj60Box.event.PastDueEvent;
import com.ixtavik.bj60Box.event.PleaseOpenWifiEvent;
import com.ixtavik.bj60Box.event.ToastEvent;
import com.ixtavik.bj60Box.event.VerifyLicenseSucessEvent;
import com.ixtavik.bj60Box.log.DLog;
import com.ixtavik.bj60Box.pay.BillingManager;
import com.ixtavik.bj60Box.util.DataUtil;
import com.ixtavik.bj60Box.util.QRCodeUtil;
import com.ixtavik.bj60Box.util.SharedPreferenceHelper;
import com.ixtavik.bj60Box.util.UtilTool;
import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.event.PortraitEvent;
import com.ixtavik.bjcast.utils.DialogUtil;
import com.ixtavik.bjcast.utils.ThreadUtil;
import com.ixtavik.bjcast.utils.Utils;
import com.ixtavik.bjcast.view.listitem.model.ContainerTable;
import com.ixtavik.bjcastsdk.BJCastListener;
import com.ixtavik.bjcastsdk.BJCastParams;
import com.bumptech.glide.Glide;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The bjSdk, bjParams and isPortrait members are inherited, as are the initViews and layoutId
 * hooks overridden below. The BJCastListener callbacks report PIN, device code, network and
 * websocket changes from the SDK.
 */
public class MainActivity extends BaseActivity implements BJCastListener

{
    private static final String TAG = "MainActivity";

    /**
     * When true, only ethernet counts as connected, both for showing the IP line and for starting
     * the socket server in onEthernetChange.
     */
    protected boolean isAP;
    /**
     * Both are reset by each checkNet call and at most one is set, because eth0 is checked first
     * and returns early.
     */
    protected boolean ethernetConnected, wifiConnected;
    protected TextView tv_code_or_pwd_title, codeOrPwd, device,  feeInfo, version, apSsid, apPassword;
    protected TextView ip;
    protected TextView tv_trial_version;
    private LinearLayout ll_title;
    private RelativeLayout rl_panel;
    protected ImageView qrcodeImage;
    /**
     * Cast mode is read from bjParams in onResume before anything that branches on it. It is also
     * sent in the QR code content as the type value.
     */
    protected int mode;
    /**
     * Holds the IPv4 address of the first interface that reported one, or null when neither
     * interface did.
     */
    protected String ipAddress;
    protected ImageView backImage;
    private ImageView iv_setting;
    private RelativeLayout rl_setting;
    /**
     * Created lazily by the first showPopup and reused afterwards. tv_errorinfo is only bound
     * inside showPopup, so every write to it is guarded by a non-null mPop.
     */
    private PopupWindow mPop;
    /**
     * Stays null unless the asset flag conf.socketserv.enable is true, so every use checks for
     * null first.
     */
    protected SocketServ socketServ;
    private BillingManager mBillingManager;
    private TextView tv_errorinfo;
    public static final int OVERLAY_PERMISSION_REQ_CODE = 123;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private RelativeLayout relativeLayout = null;
    boolean hasshowDialog = false;
    private FrameLayout fl_black;
    /**
     * Banner that is shown on websocket disconnect and hidden again on reconnect.
     */
    protected LinearLayout llnetDisable;
    private TextView wd_tv_code_or_pwd_title, wd_codeOrPwd, wd_device, wd_ip;
    private ImageView wd_qrcodeImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (UtilTool.getAssetsBooleanValue(this, "conf.socketserv.enable")) {
            socketServ = new SocketServ(this);
        }

        // The listener is set before the service starts, so callbacks fired while it starts can
        // reach this activity.
        bjSdk.setListener(this);
        bjSdk.startService(this);

        setFirstRun();
        requestMyPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sizes are reapplied on every resume, so they follow the current screen width and
        // orientation.
        initLayout();
        getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
        fl_black.setVisibility(View.GONE);
        // The mode must be read before checkNet, showPinAndStartSocketServ and setQrcodeImage,
        // because all of them branch on it.
        mode = bjParams.getCastMode(this);
        setBackImage();
        // Fee info stays hidden until onActiveState produces some text.
        feeInfo.setVisibility(View.INVISIBLE);
        checkNet();
        setModeForLang();


        // In discover mode with PIN enabled, this already redraws the QR code through refreshPin.
        // The call to setQrcodeImage below then redraws it once more.
        showPinAndStartSocketServ();
        findViewById(R.id.big_image).requestFocus();

        device.setText(getResources().getString(R.string.device_name) +  bjParams.getDeviceName(MainActivity.this));
         // While the license is unverified, the status popup appears after 500 ms. The Timer runs
         // on its own thread, so the popup is shown through runOnUiThread.
         if(!CastManager.getMgr().isVerifyLicense){
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPopup();
                            }
                        });
                    }
                }, 500);
             }
        if (bjParams.getQRcodeEnable(this)) {
            qrcodeImage.setVisibility(View.VISIBLE);
        } else {
            qrcodeImage.setVisibility(View.GONE);
        }

        setQrcodeImage();


    }

    /**
     * Event-bus counterpart of the listener callback of the same name. It refreshes the QR code
     * and IP line but does not touch the socket server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEthernetChange( EthernetChangeEvent event){
        setQrcodeImage();
        checkNet();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reloads the background so the portrait or landscape drawable matches the new
        // configuration.
        setBackImage();
    }

    /**
     * Sizes come from a 1920-wide landscape or 1080-wide portrait design. For example, at 1280x720
     * the ratio is 0.667, so the popup is 333x266 px, the title is 53 px high, the spinner is 86
     * px and the title text size is 13.
     */
    private void showPopup(){
        if(mPop == null){
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float ratio;
            if(dm.widthPixels > dm.heightPixels){
                ratio = dm.widthPixels / 1920.0f;
            }else {
                ratio = dm.widthPixels / 1080.0f;
            }
            View popupView = getLayoutInflater().inflate(R.layout.layout_pop, null);
            tv_errorinfo = popupView.findViewById(R.id.tv_errorinfo);
            TextView title = popupView.findViewById(R.id.popu_tv_title);
            ProgressBar loading = popupView.findViewById(R.id.popu_pb_loading);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) title.getLayoutParams();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = (int) (80 * ratio);
            title.setLayoutParams(lp);
            title.setTextSize((int) (20 * ratio));

            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) loading.getLayoutParams();
            lp2.width = lp2.height = (int) (130 * ratio);
            int margin = (int) (10 * ratio);
            lp2.setMargins(0,margin,0,0);
            loading.setLayoutParams(lp2);
            tv_errorinfo.setTextSize(margin);
            //设置宽高
            mPop = new PopupWindow(popupView,(int) (500*ratio), (int) (400*ratio));
            //设置是否获取外部焦点
            mPop.setOutsideTouchable(false);
            //设置是否获得焦点
            mPop.setFocusable(false);
            // Showing is skipped while the activity is finishing, since its window is going away.
            if(!isFinishing())
                mPop.showAtLocation(backImage, Gravity.CENTER,0, 0);

        }else {
            if(!isFinishing())
                mPop.showAtLocation(backImage, Gravity.CENTER,0, 0);
        }
    }

    /**
     * Applies the same width ratio as showPopup to padding, margins and sizes. For example, a
     * 3840-wide landscape screen gives a ratio of 2, an 800 px wide panel and a 600 px square QR
     * image.
     */
    private void initLayout() {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float ratio;
        if(dm.widthPixels > dm.heightPixels){
            ratio = dm.widthPixels / 1920.0f;
        }else {
            ratio = dm.widthPixels / 1080.0f;
        }
        ll_title.setPadding(0, (int) (20 * ratio), 0, (int) (20 * ratio));

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl_panel.getLayoutParams();
        lp.width = (int) (400 * ratio);
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rl_panel.setLayoutParams(lp);
        rl_panel.setPadding((int) (50 * ratio), (int) (40 * ratio), (int) (30 * ratio), (int) (30 * ratio));

        // setTextSize takes sp, so the scaled pixel size is converted with Utils.px2sp first.
        tv_code_or_pwd_title.setTextSize(Utils.px2sp(this, (int) (24 * ratio)));

        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) codeOrPwd.getLayoutParams();
        lp1.setMargins(0,0, 0, (int) (20 * ratio));
        codeOrPwd.setLayoutParams(lp1);
        codeOrPwd.setTextSize(Utils.px2sp(this, (int) (80 * ratio)));


        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) device.getLayoutParams();
        lp2.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp2.height = (int) (40 * ratio);
        device.setLayoutParams(lp2);
        device.setTextSize(Utils.px2sp(this, (int) (24 * ratio)));

        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) ip.getLayoutParams();
        lp3.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp3.height = (int) (40 * ratio);
        lp3.setMargins(0,(int) (20 * ratio), 0, 0);
        ip.setLayoutParams(lp3);
        ip.setTextSize(Utils.px2sp(this, (int) (24 * ratio)));

        LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) qrcodeImage.getLayoutParams();
        lp4.width = lp4.height = (int) (300 * ratio);
        lp4.setMargins(0,(int) (20 * ratio), 0, 0);
        qrcodeImage.setLayoutParams(lp4);
        qrcodeImage.setPadding((int) (10 * ratio), (int) (10 * ratio), (int) (10 * ratio), (int) (10 * ratio));

        RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) iv_setting.getLayoutParams();
        lp5.width = lp5.height = (int) (60 * ratio);
        lp5.setMargins( (int) (50 * ratio), 0, 0, (int) (30 * ratio));
        iv_setting.setLayoutParams(lp5);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters, stops the socket server's PIN mode, removes the overlay view and dismisses
        // the popup, so no window stays attached to the destroyed activity.
        EventBus.getDefault().unregister(this);
        if (socketServ != null) {
            socketServ.cancelCastPinMode();
        }
        if(relativeLayout != null){
            windowManager.removeView(relativeLayout);
            hasshowDialog = false;
        }
        if(mPop != null){
            mPop.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // The task goes to the background instead of finishing, so the activity and its listeners
        // stay alive.
        moveTaskToBack(true);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DLog.d(TAG, "keycode: " + keyCode);
        // The remote's menu key opens settings and is consumed by returning true.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            settings(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToastEvent(ToastEvent event) {
        // Empty messages are ignored, and nothing is written before the popup and its tv_errorinfo
        // exist.
        if(!event.info.isEmpty() && mPop != null){
            tv_errorinfo.setText(""+event.info);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPleaseOpenWifiEvent(PleaseOpenWifiEvent event) {
        // Opens the system Wi-Fi settings screen using its intent action string.
        Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
        startActivity(wifiSettingsIntent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVerifyLicenseSucessEvent( VerifyLicenseSucessEvent event){
        Log.d(TAG, "onVerifyLicenseSucessEvent: "+mPop);
        // The success text appears after 1000 ms and the popup is dismissed after 1500 ms, so the
        // text is visible for about half a second. Both timers post back to the UI thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mPop != null)
                            tv_errorinfo.setText(getResources().getString(R.string.verify_license_success));
                    }
                });
            }
        },1000);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mPop != null)
                            mPop.dismiss();
                    }
                });
            }
        },1500);
    }

    @Override
    protected void initViews() {
        // The views bound here are used by initLayout and the refresh methods in onResume, so they
        // must be bound before it runs.
        tv_code_or_pwd_title = this.findViewById(R.id.tv_code_or_pwd_title);
        codeOrPwd = this.findViewById(R.id.tv_code_or_pwd);
        device = findViewById(R.id.tv_device);
        ip = this.findViewById(R.id.tv_ip_address);
        backImage = findViewById(R.id.big_image);
        feeInfo = this.findViewById(R.id.tv_test_tip);
        version = this.findViewById(R.id.tv_version);
        apSsid = this.findViewById(R.id.tv_ap_ssid);
        apPassword = this.findViewById(R.id.tv_ap_password);
        qrcodeImage = findViewById(R.id.iv_qr_code);
        iv_setting = findViewById(R.id.iv_setting);
        rl_panel = findViewById(R.id.rl_panel);
        rl_setting = findViewById(R.id.rl_setting);
        ll_title = findViewById(R.id.ll_title);
        llnetDisable = findViewById(R.id.ll_network_disable);
        fl_black = findViewById(R.id.fl_black);

        version.setText("V" + Utils.versionName(this));
        tv_trial_version = findViewById(R.id.tv_trial_version);
        // The note type from assets selects the trial label. "2" and "1" get their own strings,
        // and any other value, including a missing one, gets the default.
        String notetype = UtilTool.getAssetsValue(this, "conf.note.type");
        if("2".equals(notetype)){
            tv_trial_version.setText(R.string.trial_version_ideahub);
        }else if("1".equals(notetype)){
            tv_trial_version.setText(R.string.trial_version_null);
        }else {
            tv_trial_version.setText(R.string.trial_version);
        }

        // Enlarges the settings icon to 1.3x while it has focus, giving visible feedback for D-pad
        // navigation.
        iv_setting.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    ViewCompat.animate(v).scaleX(1.3f).scaleY(1.3f).translationZ(1.0f).start();;
                }else {
                    ViewCompat.animate(v).scaleX(1.0f).scaleY(1.0f).translationZ(1.0f).start();
                }
            }
        });

    }


    /**
     * Takes a View so it can serve as a click handler, and the menu key calls it with null. When a
     * socket server exists, the BJSettings table is opened instead of the plain Settings table.
     */
    public void settings(View v) {
        Intent it = new Intent(this, SettingsActivity.class);
        if(socketServ != null){
            it.putExtra("arg_table_key", ContainerTable.BJSettings);
        }else{
            it.putExtra("arg_table_key", ContainerTable.Settings);
        }
        startActivity(it);
    }

    @Override
    protected int layoutId() {
        return R.layout.main_activity_2;
    }

    /**
     * Wired ethernet is preferred over Wi-Fi. If both have addresses, only eth0's is shown and
     * only ethernetConnected is set.
     */
    protected void checkNet() {
        String ip;
        ethernetConnected = false;
        wifiConnected = false;
        try {
            NetworkInterface ni = NetworkInterface.getByName("eth0");
            ip = DataUtil.getIP4NetworkInterface(ni);
            if (!TextUtils.isEmpty(ip)) {
                ipAddress = ip;
                ethernetConnected = true;
                this.ip.setText(getString(R.string.ip_address) + ip);
                setIpVisible();
                return;
            }
            ni = NetworkInterface.getByName("wlan0");
            ip = DataUtil.getIP4NetworkInterface(ni);
            if (!TextUtils.isEmpty(ip)) {
                ipAddress = ip;
                wifiConnected = true;
                this.ip.setText(getString(R.string.ip_address) + ip);
                setIpVisible();
                return;
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Reached when neither interface produced an address or a SocketException was thrown, and
        // the IP line then reads as no network.
        ipAddress = null;

        this.ip.setText(getString(R.string.ip_address) + getString(R.string.no_network));
        setIpVisible();

    }

    protected void setBackImage() {
        // A background image configured in assets wins. Otherwise a bundled drawable is chosen by
        // isPortrait.
        String backImageUrl = UtilTool.getAssetsValue(this, "conf.ui.backgroundImage");
        DLog.d(TAG, "set image " + backImageUrl);
        if (TextUtils.isEmpty(backImageUrl)) {
            int id = R.drawable.geli_bg;
            if(isPortrait)
                id = R.drawable.geli_bg_vertical;
            Glide.with(this)
                    .load(id)
                    .into(backImage);
        } else {
            Glide.with(this)
                    .load(backImageUrl)
                    .into(backImage);
        }
    }

    public void setFirstRun(){
        SharedPreferenceHelper.getInstance().isFirstRun(this);

    }

    /**
     * The IP line is only ever visible in discover mode. In AP mode only ethernet counts as
     * connected.
     */
    protected void setIpVisible() {
        if (mode == BJCastParams.Discover_Mode) {
            if (isAP) {
                // With isAP set, a Wi-Fi-only connection hides the IP line.
                ip.setVisibility(ethernetConnected ? View.VISIBLE : View.GONE);
            } else {
                ip.setVisibility((ethernetConnected || wifiConnected) ? View.VISIBLE : View.GONE);

            }
        } else {

            ip.setVisibility(View.GONE);
        }
    }

    protected void setModeForLang() {
        DLog.d(TAG, "Lang: " + Locale.getDefault().getLanguage());
    }

    protected void refreshPin() {
        // Asks the SDK for a new PIN, then redraws the code view and QR code from bjParams.
        bjSdk.refreshPin();
        DLog.i(TAG, "refreshPin: pincode:" + bjParams.getPinCode());
        setPinOrCode();
        setQrcodeImage();

    }


    /**
     * Modes other than Cast_Pin_Mode and Discover_Mode leave the title and code views as they are.
     */
    protected void setPinOrCode() {
        if (mode == BJCastParams.Discover_Mode) {
            // With PIN disabled, both views are hidden even though their text is still set.
            if (bjParams.isEnablePin()) {
                tv_code_or_pwd_title.setText(getString(R.string.pin_code));
                tv_code_or_pwd_title.setVisibility(View.VISIBLE);
                codeOrPwd.setText(bjParams.getPinCode());
                codeOrPwd.setVisibility(View.VISIBLE);
            } else {
                tv_code_or_pwd_title.setText(getString(R.string.pin_code));
                tv_code_or_pwd_title.setVisibility(View.GONE);
                codeOrPwd.setText(getString(R.string.no_pincode));
                codeOrPwd.setVisibility(View.GONE);
            }
        } else if (mode == BJCastParams.Cast_Pin_Mode) {
            // Without a device code the title is still shown with an empty code. setQrcodeImage
            // likewise skips drawing in this case.
            if (TextUtils.isEmpty(bjParams.getDeviceCode())) {
                tv_code_or_pwd_title.setText(getString(R.string.cast_code));
                codeOrPwd.setText("");
            } else {
                tv_code_or_pwd_title.setText(getString(R.string.cast_code));
                codeOrPwd.setText(bjParams.getDeviceCode());
            }
            codeOrPwd.setVisibility(View.VISIBLE);
            tv_code_or_pwd_title.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Created on the main thread as the activity is constructed, so its callback runs there. It
     * carries QR bitmaps from the executor, and message 0 is the only one handled.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                qrcodeImage.setImageBitmap((Bitmap) msg.obj);
            }
            return false;
        }
    });

    protected void setQrcodeImage() {
        // QR encoding runs on a pooled background thread to keep bitmap generation off the UI
        // thread.
        ThreadUtil.getInstance().getExecutorService().execute(()->{
                    // In code mode there is no QR code until a device code exists.
                    if (mode == BJCastParams.Cast_Pin_Mode && TextUtils.isEmpty(bjParams.getDeviceCode())) {
                        return;
                    }
                    // Content is built from device code, mode as type, PIN, numbered local IPs and
                    // device name.
                    StringBuffer qrcodeStr = new StringBuffer("https://qrcode.example/touping/bjcast/redirect?");
                    qrcodeStr.append("devicecode=" + bjParams.getDeviceCode());
                    qrcodeStr.append("&type=" + mode);
                    qrcodeStr.append("&pass=" + bjParams.getPinCode());

                    String[] addresses = DataUtil.getIps();
                    if (addresses != null) {
                        // IPs are numbered from 1 and their dots become underscores, so a.b.c.d is
                        // sent as ip1=a_b_c_d. A null result from DataUtil.getIps adds no IP
                        // parameters.
                        for (int i = 1; i <= addresses.length; i++) {
                            qrcodeStr.append(String.format("&ip%d=%s", i, addresses[i - 1].replace(".", "_")));
                        }
                    }
                    // The device name is URL-encoded, so spaces and other reserved characters do
                    // not break the query string.
                    qrcodeStr.append(String.format("&devicename=%s", URLEncoder.encode(bjParams.getDeviceName(MainActivity.this))));
                    String content = qrcodeStr.toString();
                    DLog.i(TAG, "qrcode: "+content);
                    // 根据内容创建BitMap
                    int dimen = (int) getResources().getDimension(R.dimen.qrcode_size);
                    Bitmap qrBitmap = QRCodeUtil.createQRCodeBitmap(content, dimen, dimen);

                    // 通过handler 发送到主线程更新 UI
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = qrBitmap;
                    // The bitmap is posted to the handler, because the ImageView can only be
                    // updated on the UI thread.
                    handler.sendMessage(msg);

        });
    }

    /**
     * In discover mode with PIN enabled, a fresh PIN is requested, which also redraws the PIN and
     * QR code. Otherwise both views are hidden. The socket server, if there is one, starts in
     * either mode.
     */
    protected void showPinAndStartSocketServ() {
        if (mode == BJCastParams.Discover_Mode) {
            if (bjParams.isEnablePin()) {
                refreshPin();
            } else {
                codeOrPwd.setText(getString(R.string.no_pincode));
                codeOrPwd.setVisibility(View.GONE);

                tv_code_or_pwd_title.setText(getString(R.string.pin_code));
                tv_code_or_pwd_title.setVisibility(View.GONE);
            }
        }
        if (socketServ != null) {
            socketServ.startCastPinMode();
        }
    }

    @Override
    public void onCreateChannelFailed(String reason) {
        DLog.d(TAG, "onCreateChannelFailed");
        // Shows the SDK's failure reason as a short toast.
        Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onWifiConnectError() {
        DLog.d(TAG, "onWifiConnectError");
        Toast.makeText(this, R.string.failed_messages, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onEthernetChange() {
        DLog.d(TAG, "onEthernetChange");
        checkNet();
        setQrcodeImage();

        // Ethernet always counts as connected, while Wi-Fi counts only when isAP is false. A
        // server that is not yet running is started, and a running one re-registers with its
        // websocket.
        if (ethernetConnected || (!isAP && wifiConnected)) {
            if (socketServ != null) {
                if (!socketServ.isStarted()) {
                    socketServ.startCastPinMode();
                } else {
                    socketServ.toRegistToWs();
                }
            }
        }
    }

    @Override
    public void onRefreshPin() {
        DLog.d(TAG, "onRefreshPin");
        setPinOrCode();
        setQrcodeImage();
    }

    @Override
    public void onRefreshDeviceCode() {
        DLog.d(TAG, "onRefreshDeviceCodeEvent");
        setPinOrCode();
        setQrcodeImage();
    }

    @Override
    public void onRename() {
        DLog.d(TAG, "onRenameEvent");
        // The device name is shown inside the QR content, so a rename requires a new QR code.
        setQrcodeImage();
    }

    @Override
    public void onWebSocketDisCon() {
        DLog.d(TAG, "onWebSocketDisconEvent");
        llnetDisable.setVisibility(View.VISIBLE);
    }

    @Override
    public void onWebSocketOnCon() {
        DLog.d(TAG, "WebSocketOnconEvent");
        llnetDisable.setVisibility(View.GONE);
    }

    @Override
    public void onReStart() {
        DLog.d(TAG, "onReStartEvent");
        // Only stops the socket server's PIN mode. onResume starts it again through
        // showPinAndStartSocketServ.
        if (socketServ != null) {
            socketServ.cancelCastPinMode();
        }
    }


    @Override
    public void onWallPagerChange(String url) {
        DLog.d(TAG, "onWallPagerChange");
    }

    @Override
    public void onActiveState(String type, int state, int day) {
        DLog.d(TAG, "onActiveState " + type + ", " + state + ", " + day);

        // States -1 and -2 show zero remaining days, state 1 shows the count only below 15 days,
        // and state 0 shows the test tip. For example, state 1 with day 20 leaves the text empty,
        // so the view keeps its previous state.
        String text = "";
        if(state == -1 || state == -2){
            text = String.format(getString(R.string.remain_date), 0);
        }else if (state == 1 && day < 15) {
            text = String.format(getString(R.string.remain_date), day);
        } else if (state == 0) {
            text = getString(R.string.test_tip);
        }
        if (!TextUtils.isEmpty(text)) {

            feeInfo.setVisibility(View.VISIBLE);
            feeInfo.setText(text);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLicenseFailEvent(LicenseFailEvent event){
        String reasion = "";
        // Types 0 to 3 select a license prefix. Any other type shows only "code = " and the
        // number.
        if (event.type == 0) {
            reasion = "Bjcast license fail ";
        }else if (event.type == 1) {
            reasion = "Dlna license fail ";
        }else if(event.type == 2){
            reasion = "Airplay license fail ";
        }else if(event.type == 3){
            reasion = "ChromeCast license fail ";
        }
        Toast.makeText(this, reasion + "code = "  + event.code, Toast.LENGTH_LONG).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPortraitEvent(PortraitEvent event){

        // The isPortrait flag is flipped alongside the requested orientation, so the next
        // setBackImage picks the matching drawable.
        if (isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isPortrait = false;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isPortrait = true;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPastDueEvent(PastDueEvent event){
    }

    /**
     * When isProbation is true, the probation flag is stopped before the dialog shows the
     * probation message. Otherwise the dialog shows the membership-ended message.
     */
    public void initPastDue(boolean isProbation) {

        if (isProbation) {
            SharedPreferenceHelper.getInstance().StopProbation(this);
            DialogUtil.getInstance().showPurchaseMembershipDialog(this, this.getResources().getString(R.string.Purchase_membership_title), this.getResources().getString(R.string.Probation_end_to_buy_message));
        } else {
            DialogUtil.getInstance().showPurchaseMembershipDialog(this, this.getResources().getString(R.string.Purchase_membership_title), this.getResources().getString(R.string.Member_end_to_buy_message));
        }

    }

    private static final int REQUEST_PERMISSION_CODE = 0x01;
    /**
     * Storage read and write permissions are requested together under REQUEST_PERMISSION_CODE.
     */
    private static final String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /*
    *
    *   动态申请权限
    *
    * */
    private void requestMyPermissions() {
            // Requests run only on API levels above LOLLIPOP. Only the write permission is
            // checked, but both are requested whenever it is missing.
            if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            this,
                            PERMISSIONS_STORAGE,
                            REQUEST_PERMISSION_CODE
                    );
                }
            }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                // Each permission and its grant result is logged, and no shown code reacts to a
                // denial.
                for (int i = 0; i < permissions.length; i++) {
                    com.ixtavik.cbox.util.Log.i(TAG, "The permission to apply is：" + permissions[i] + ",Application result：" + grantResults[i]);
                }
                break;
            default:
                break;
        }
    }
}
