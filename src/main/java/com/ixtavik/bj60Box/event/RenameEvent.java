/*
 * Posted after SocketServ saves a device name sent by the server.
 */
package com.ixtavik.bj60Box.event;

public class RenameEvent {
}
