package com.ixtavik.cbox.module;

/**
 * Stand-in for the cast engine's AirPlay receiver module (the engine is the maker's native
 * library, which can't be had here). It only keeps the password that senders must give.
 */
public class AirplayModule {
    private volatile String password = "";

    public void setPassword(String password) {
        this.password = password == null ? "" : password;
    }
}
