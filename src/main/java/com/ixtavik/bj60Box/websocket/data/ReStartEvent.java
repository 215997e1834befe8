/*
 * Empty class with no fields or methods, so its type alone carries the meaning.
 */
package com.ixtavik.bj60Box.websocket.data;

public class ReStartEvent {
}
