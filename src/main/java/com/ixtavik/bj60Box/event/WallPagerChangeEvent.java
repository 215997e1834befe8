/*
 * Carries the wallpaper URL the server sent, after SocketServ has saved it.
 */
package com.ixtavik.bj60Box.event;

public class WallPagerChangeEvent {
    private final String wallPager;

    public WallPagerChangeEvent(String wallPager) {
        this.wallPager = wallPager;
    }

    public String getWallPager() {
        return wallPager;
    }
}
