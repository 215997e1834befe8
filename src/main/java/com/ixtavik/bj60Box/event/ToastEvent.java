/*
 * Text to show the user, such as a refused licence's reason.
 */
package com.ixtavik.bj60Box.event;

public class ToastEvent {
    public String info;

    public ToastEvent(String info) {
        this.info = info;
    }
}
