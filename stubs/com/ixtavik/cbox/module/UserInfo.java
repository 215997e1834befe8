package com.ixtavik.cbox.module;

/**
 * Stand-in for the cast engine's description of a sender (the engine is the maker's native
 * library, which can't be had here).
 */
public class UserInfo {
    private final String name;

    public UserInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
