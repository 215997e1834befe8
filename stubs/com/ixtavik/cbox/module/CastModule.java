package com.ixtavik.cbox.module;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the cast engine's screen-cast receiver module (the engine is the maker's native
 * library, which can't be had here). A sender connects with its audio format and the PIN it
 * typed; it is let in only when that PIN matches the one last given (an empty PIN lets all in),
 * gets a new channel id, and the project is asked for its channel. When the sender leaves or is
 * kicked out, the channel is closed and the project told.
 */
public class CastModule {

    /** The project's side: makes (and opens) a channel for a sender, and hears of its end. */
    public interface ChannelFactory {
        MediaChannel createChannel(MediaChannelInfo info, UserInfo user);

        void onChannelClosed(MediaChannel channel);
    }

    private final ChannelFactory factory;
    private final Map<Integer, MediaChannel> channels = new LinkedHashMap<>();
    private volatile String pin = "";
    private int nextChannelId = 1;

    public CastModule(ChannelFactory factory) {
        this.factory = factory;
    }

    public void setPin(String pin) {
        this.pin = pin == null ? "" : pin;
    }

    /** Where the engine would draw the channel's frames; this stand-in draws none. */
    public void setRenderBuffer(MediaChannel channel, ByteBuffer buffer, int size) {
    }

    /** A sender connects; gives its channel, or null when it is refused. */
    public MediaChannel connect(UserInfo user, int audioCodecType, int sampleRate, String typedPin) {
        if (!pin.isEmpty() && !pin.equals(typedPin)) {
            return null;
        }
        int id;
        synchronized (this) {
            id = nextChannelId++;
        }
        MediaChannel channel = factory.createChannel(
                new MediaChannelInfo(id, new AudioTrackInfo(audioCodecType, sampleRate)), user);
        if (channel != null) {
            synchronized (this) {
                channels.put(id, channel);
            }
        }
        return channel;
    }

    /** The sender of this channel leaves. */
    public void leave(MediaChannel channel) {
        synchronized (this) {
            if (channels.remove(channel.getChannelId()) == null) {
                return;
            }
        }
        channel.close();
        factory.onChannelClosed(channel);
    }

    /** Asks the engine to end this channel's session; it does so on a thread of its own. */
    public void kickOut(final MediaChannel channel) {
        new Thread(() -> leave(channel), "kick_out_" + channel.getChannelId()).start();
    }

    /** Ends every sender's session. */
    public void stop() {
        ArrayList<MediaChannel> all;
        synchronized (this) {
            all = new ArrayList<>(channels.values());
        }
        for (MediaChannel channel : all) {
            leave(channel);
        }
    }
}
