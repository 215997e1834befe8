/*
 * Posted when CastManager refuses or cannot open a sender's channel, with the text to show.
 */
package com.ixtavik.bj60Box.event;

public class CreateChannelFailedEvent {
    private final String reason;

    public CreateChannelFailedEvent(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
