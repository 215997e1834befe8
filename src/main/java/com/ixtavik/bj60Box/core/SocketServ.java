/*
 * Holds at most one WebSocket client to the cast server. startCastPinMode creates and connects it.
 * Once the handshake opens, the box registers itself, and each text message is parsed as JSON and
 * dispatched by its "type" to prefs writes and EventBus events. The client field, guarded by this
 * object's lock, tells whether the link is started. onClose clears the field only if it still
 * refers to the closing client, so a later restart is not undone.
 */
package com.ixtavik.bj60Box.core;

import android.content.Context;

import com.ixtavik.bj60Box.event.ActiveStateEvent;
import com.ixtavik.bj60Box.event.RefreshDeviceCodeEvent;
import com.ixtavik.bj60Box.event.RenameEvent;
import com.ixtavik.bj60Box.event.WallPagerChangeEvent;
import com.ixtavik.bj60Box.event.WebSocketDisConEvent;
import com.ixtavik.bj60Box.event.WebSocketOnConEvent;
import com.ixtavik.bj60Box.log.DLog;
import com.ixtavik.bj60Box.websocket.GlobalData;
import com.ixtavik.bj60Box.websocket.data.ReStartEvent;
import com.ixtavik.bjcastsdk.BJCastParams;

import java.net.URI;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The link to the cast server at ws://address:port from BJCastParams. It registers this box (id,
 * name and PIN) and turns the server's JSON messages, one object with a "type" each, into events.
 */
public class SocketServ {
    private static final String TAG = "SocketServ";
    private final Context context;
    private final BJCastParams params = BJCastParams.getInstance();
    /** The client while started; null once cancelled or closed. */
    private WebSocketClient client;

    public SocketServ(Context context) {
        // The application context is kept, so a Service or Activity passed in is not held.
        this.context = context.getApplicationContext();
    }

    /** Connects to the cast server; does nothing while already started. */
    public synchronized void startCastPinMode() {
        if (client != null) {
            return;
        }
        // Address and port are read at each start, so changed settings take effect on the next
        // connect.
        URI uri = URI.create("ws://" + params.getServAddress(context) + ":" + params.getServPort(context));
        client = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                EventBus.getDefault().post(new WebSocketOnConEvent());
                // Runs on every open, so each new connection sends the id, name and PIN again.
                toRegistToWs();
            }

            @Override
            public void onMessage(String message) {
                try {
                    // A message that is not JSON, or lacks a field that handle reads, ends up in
                    // the log; unknown types are ignored.
                    handle(new JSONObject(message));
                } catch (JSONException e) {
                    DLog.d(TAG, "bad message: " + message);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                DLog.d(TAG, "closed " + code + " " + reason);
                synchronized (SocketServ.this) {
                    // Only the current client clears the field: after a cancel and a new start,
                    // the old client's late onClose must not null the new one.
                    if (client == this) {
                        client = null;
                    }
                }
                EventBus.getDefault().post(new WebSocketDisConEvent());
            }

            @Override
            public void onError(Exception ex) {
                DLog.d(TAG, "error: " + ex);
            }
        };
        // In java-websocket, connect does not block; onOpen or onClose follows later on the
        // client's own thread.
        client.connect();
    }

    /** Closes the link; the next startCastPinMode connects again. */
    public void cancelCastPinMode() {
        WebSocketClient closing;
        // The client is closed outside this lock: its onClose takes the lock on another thread.
        synchronized (this) {
            closing = client;
            client = null;
        }
        if (closing != null) {
            closing.close();
        }
    }

    public synchronized boolean isStarted() {
        return client != null;
    }

    /** Sends this box's registration, once the link is open. */
    public synchronized void toRegistToWs() {
        // Before the handshake or after a close, nothing is sent; onOpen calls this again once the
        // link is open.
        if (client == null || !client.isOpen()) {
            return;
        }
        try {
            // Name and PIN are read at send time, so later changes reach the server only with
            // another register.
            client.send(new JSONObject().put("type", "register").put("id", params.getDeviceId())
                    .put("name", params.getDeviceName(context)).put("pin", params.getPinCode()).toString());
        } catch (JSONException e) {
            DLog.d(TAG, "register: " + e);
        }
    }

    private void handle(JSONObject msg) throws JSONException {
        EventBus bus = EventBus.getDefault();
        // A missing "type" throws a JSONException, which onMessage logs.
        switch (msg.getString("type")) {
            case "device_code":
                GlobalData.getDefault().setDeviceCode(msg.getString("code"));
                bus.post(new RefreshDeviceCodeEvent());
                break;
            case "rename":
                params.setDeviceName(context, msg.getString("name"));
                bus.post(new RenameEvent());
                break;
            case "restart":
                bus.post(new ReStartEvent());
                break;
            case "wallpaper":
                String url = msg.getString("url");
                // Saved under background_image in the "device" prefs before the event is posted,
                // so subscribers can read it back.
                context.getSharedPreferences("device", Context.MODE_PRIVATE).edit()
                        .putString("background_image", url).commit();
                bus.post(new WallPagerChangeEvent(url));
                break;
            case "active_state":
                // state and remain_date must be numbers or numeric strings; otherwise getInt
                // throws and the whole message is dropped.
                bus.post(new ActiveStateEvent(msg.getString("expire_date"), msg.getInt("state"),
                        msg.getInt("remain_date")));
                break;
        }
    }
}
