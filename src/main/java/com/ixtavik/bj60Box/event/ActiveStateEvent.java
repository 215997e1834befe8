/*
 * Carries the server's "active_state" message as SocketServ posts it: the expiry date as text, the
 * state number and the remaining count.
 */
package com.ixtavik.bj60Box.event;

public class ActiveStateEvent {
    private final String expireDate;
    private final int activeState;
    private final int remainDate;

    public ActiveStateEvent(String expireDate, int activeState, int remainDate) {
        this.expireDate = expireDate;
        this.activeState = activeState;
        this.remainDate = remainDate;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public int getActiveState() {
        return activeState;
    }

    public int getRemainDate() {
        return remainDate;
    }
}
