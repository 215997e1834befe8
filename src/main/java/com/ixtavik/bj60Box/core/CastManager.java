/*
 * A lazily made singleton that runs the cast and AirPlay modules. start builds both modules and
 * hands them the current PIN. When a licence is needed, it also checks both licences on an
 * executor thread and posts EventBus events with the results. As the CastModule's channel factory,
 * it opens one GLScreenRenderChannel per sender up to a limit, records each by id and hands it to
 * the ViewHelper. When a channel closes, it drops that channel, draws a new PIN and pushes it to
 * both modules. setIsNeedLicense must come before start, since start reads it once.
 */
package com.ixtavik.bj60Box.core;

import android.content.Context;

import com.ixtavik.bj60Box.bjcast.imp.GLScreenRenderChannel;
import com.ixtavik.bj60Box.event.CreateChannelFailedEvent;
import com.ixtavik.bj60Box.event.LicenseFailEvent;
import com.ixtavik.bj60Box.event.RefreshPinEvent;
import com.ixtavik.bj60Box.event.ToastEvent;
import com.ixtavik.bj60Box.event.VerifyLicenseSucessEvent;
import com.ixtavik.bj60Box.util.DataUtil;
import com.ixtavik.bj60Box.util.ViewHelper;
import com.ixtavik.bjcast.utils.ThreadUtil;
import com.ixtavik.bjcastsdk.BJCastParams;
import com.ixtavik.bjcastsdk.BJCastSdk;
import com.ixtavik.cbox.module.AirplayModule;
import com.ixtavik.cbox.module.CastModule;
import com.ixtavik.cbox.module.LicenseServer;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaChannelInfo;
import com.ixtavik.cbox.module.UserInfo;
import com.ixtavik.cbox.util.Log;

import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Runs the cast modules for ScreenRenderService: the PIN that senders must type, one
 * GLScreenRenderChannel per sender shown through ViewHelper, and the licence check.
 */
public class CastManager implements CastModule.ChannelFactory {
    private static final String TAG = "CastManager";
    public static final int MSG_UI_SURFACE_CREATED = 1;
    public static final int MSG_UI_SURFACE_DESTROYED = 2;
    /**
     * Licence types passed to LicenseServer.verify and carried in LicenseFailEvent.
     */
    public static final int LICENSE_TYPE_BJCAST = 0;
    public static final int LICENSE_TYPE_AIRPLAY = 2;

    private static CastManager mgr;

    /**
     * Becomes true, on the licence thread, only once both licences pass; volatile so that other
     * threads see the write.
     */
    public volatile boolean isVerifyLicense = false;
    private boolean isNeedLicense;
    private String userCode;
    private boolean paperSwitch, backAddressConfig, onlinePlayerConfig, qrcodeSwitch, pinCodeLockSwitch;
    private ViewHelper viewHelper;
    private CastModule castModule;
    private AirplayModule airplayModule;
    private final Random random = new Random();
    /**
     * Field initialisers run in order, so random, declared above, is already set when this first
     * PIN is drawn.
     */
    private String pincode = newPincode();
    /**
     * Null until first read or set; after that, isEnablePin no longer consults the saved setting.
     */
    private Boolean enablePin;
    /**
     * Extra senders allowed beyond the first. It stays null until first needed, then is loaded as
     * the saved screen count minus one, so a saved count of 4 gives 3.
     */
    private Integer screenCount;
    /**
     * A concurrent map so that createChannel, onChannelClosed and getChannelById can run on
     * different threads.
     */
    private final Map<Integer, GLScreenRenderChannel> channels = new ConcurrentHashMap<>();

    /**
     * Checked again inside the lock so that threads racing on first use end up with a single
     * instance.
     */
    public static CastManager getMgr() {
        if (mgr == null) {
            synchronized (CastManager.class) {
                if (mgr == null) {
                    mgr = new CastManager();
                }
            }
        }
        return mgr;
    }

    public void setIsNeedLicense(boolean isNeedLicense) {
        this.isNeedLicense = isNeedLicense;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setEnable(boolean paperSwitch, boolean backAddressConfig, boolean onlinePlayerConfig,
                          boolean qrcodeSwitch, boolean pinCodeLockSwitch) {
        this.paperSwitch = paperSwitch;
        this.backAddressConfig = backAddressConfig;
        this.onlinePlayerConfig = onlinePlayerConfig;
        this.qrcodeSwitch = qrcodeSwitch;
        this.pinCodeLockSwitch = pinCodeLockSwitch;
    }

    public void setViewHelper(ViewHelper viewHelper) {
        this.viewHelper = viewHelper;
    }

    public CastModule getCastModule() {
        return castModule;
    }

    public AirplayModule getAirplayModule() {
        return airplayModule;
    }

    /** The 4-digit PIN while the PIN is on, else "". */
    public String getPincode() {
        return isEnablePin() ? pincode : "";
    }

    /** Starts from the saved setting (BJCastParams.getPinEnable). */
    public boolean isEnablePin() {
        if (enablePin == null) {
            // The context comes from BJCastSdk, so the SDK must already hold one when this first
            // runs.
            enablePin = BJCastParams.getInstance().getPinEnable(BJCastSdk.getInstance().getContext());
        }
        return enablePin;
    }

    public void setEnablePin(boolean enable) {
        // pushPin does nothing before start, so a change made then reaches the modules only when
        // start pushes the PIN.
        enablePin = enable;
        pushPin();
    }

    /** How many senders beyond the first may cast at once. */
    public void setScreen_count(int count) {
        screenCount = count;
    }

    private int getScreen_count() {
        if (screenCount == null) {
            screenCount = BJCastParams.getInstance().getScreenCount(BJCastSdk.getInstance().getContext()) - 1;
        }
        return screenCount;
    }

    public MediaChannel getChannelById(int id) {
        return channels.get(id);
    }

    /** Brings the modules up, hands them the PIN and, when a licence is needed, checks it. */
    public synchronized void start(Context context) {
        // A second start while running does nothing; after stop, castModule is null again, so
        // start builds fresh modules.
        if (castModule != null) {
            return;
        }
        castModule = new CastModule(this);
        airplayModule = new AirplayModule();
        // Pushed here because PIN changes made before start could not reach the modules.
        pushPin();
        if (isNeedLicense) {
            // The application context is what the background thread keeps, rather than the Service
            // or Activity passed in.
            final Context appContext = context.getApplicationContext();
            // Runs on the SDK's executor, so start returns without waiting for either licence
            // answer.
            ThreadUtil.getInstance().getExecutorService().execute(() -> verifyLicense(appContext));
        }
    }

    public synchronized void stop() {
        if (castModule != null) {
            castModule.stop();
        }
        // Clearing both fields makes pushPin a no-op and lets the next start build new modules.
        castModule = null;
        airplayModule = null;
    }

    private void pushPin() {
        if (castModule != null && airplayModule != null) {
            // getPincode gives "" while the PIN is off, so both modules get an empty PIN and
            // password.
            castModule.setPin(getPincode());
            airplayModule.setPassword(getPincode());
        }
    }

    private void verifyLicense(Context context) {
        BJCastParams params = BJCastParams.getInstance();
        String deviceId = DataUtil.getDeviceId();
        LicenseServer.Result cast = LicenseServer.verify(LICENSE_TYPE_BJCAST, params.getBJCastKey(context), userCode, deviceId);
        LicenseServer.Result airplay = LicenseServer.verify(LICENSE_TYPE_AIRPLAY, params.getAirPlayKey(context), userCode, deviceId);
        // A non-short-circuit & so that both results are reported, each failure posting its own
        // toast and LicenseFailEvent, even when the first one fails.
        boolean passed = report(LICENSE_TYPE_BJCAST, cast) & report(LICENSE_TYPE_AIRPLAY, airplay);
        // On any failure nothing more happens here, and isVerifyLicense stays false.
        if (passed) {
            isVerifyLicense = true;
            EventBus.getDefault().post(new VerifyLicenseSucessEvent());
        }
    }

    private boolean report(int type, LicenseServer.Result result) {
        if (!result.passed) {
            Log.w(TAG, "licence refused, type:", type, " code:", result.code);
            EventBus.getDefault().post(new ToastEvent(result.reason));
            EventBus.getDefault().post(new LicenseFailEvent(type, result.code));
        }
        return result.passed;
    }

    private String newPincode() {
        // Zero-padded to four digits, from 0000 to 9999; for example, nextInt giving 42 yields
        // "0042".
        return String.format(Locale.US, "%04d", random.nextInt(10000));
    }

    @Override
    public MediaChannel createChannel(MediaChannelInfo info, UserInfo user) {
        // For example, with a saved count of 1, getScreen_count is 0; once one channel is open,
        // size 1 > 0, so a second sender is refused with "at most 1".
        if (channels.size() > getScreen_count()) {
            EventBus.getDefault().post(new CreateChannelFailedEvent("Too many senders: at most " + (getScreen_count() + 1)));
            return null;
        }
        GLScreenRenderChannel channel = new GLScreenRenderChannel(info, user);
        // A channel that fails to open is closed and never recorded, so it does not count toward
        // the limit.
        if (!channel.open()) {
            channel.close();
            EventBus.getDefault().post(new CreateChannelFailedEvent("Can't open channel " + info.getChannelId()));
            return null;
        }
        // Keyed by the channel's own id, the same key onChannelClosed removes and getChannelById
        // looks up.
        channels.put(channel.getChannelId(), channel);
        // Without a ViewHelper, the channel still counts toward the limit but is not shown.
        if (viewHelper != null) {
            viewHelper.addChannel(channel);
        }
        return channel;
    }

    /** A sender left: its view goes, and the next sender needs a new PIN. */
    @Override
    public void onChannelClosed(MediaChannel channel) {
        channels.remove(channel.getChannelId());
        if (viewHelper != null) {
            viewHelper.removeChannel(channel);
        }
        // A new PIN is drawn after every close, whether or not other senders remain;
        // RefreshPinEvent lets the UI show it.
        pincode = newPincode();
        pushPin();
        EventBus.getDefault().post(new RefreshPinEvent());
    }
}
