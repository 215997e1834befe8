package com.ixtavik.castserver;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the maker's cast server, which can't be had: a WebSocket server on a loopback port
 * of this machine. It answers each box's registration with a device code made from the box's id,
 * and sends the boxes a rename, restart, wallpaper or active state when its caller says.
 */
public class CastServer extends WebSocketServer {
    private final CountDownLatch started = new CountDownLatch(1);

    /** Port 0 picks a free port; begin() tells which. */
    public CastServer(int port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        setReuseAddr(true);
    }

    /** Starts the server and returns its port once it listens. */
    public int begin() throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
        return getPort();
    }

    /** The device code this server gives the box with that id. */
    public static String codeOf(String id) {
        return String.format("%06d", (id.hashCode() & 0x7fffffff) % 1000000);
    }

    public void rename(String name) {
        broadcast(message("rename", "name", name));
    }

    public void restart() {
        broadcast(message("restart"));
    }

    public void wallpaper(String url) {
        broadcast(message("wallpaper", "url", url));
    }

    public void activeState(String expireDate, int state, int remainDate) {
        broadcast(message("active_state", "expire_date", expireDate, "state", state, "remain_date", remainDate));
    }

    private static String message(String type, Object... keysAndValues) {
        try {
            JSONObject msg = new JSONObject().put("type", type);
            for (int i = 0; i < keysAndValues.length; i += 2) {
                msg.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return msg.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            JSONObject msg = new JSONObject(message);
            if ("register".equals(msg.getString("type"))) {
                conn.send(message("device_code", "code", codeOf(msg.getString("id"))));
            }
        } catch (JSONException e) {
            System.out.println("CastServer: bad message " + message);
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("CastServer: " + ex);
    }
}
