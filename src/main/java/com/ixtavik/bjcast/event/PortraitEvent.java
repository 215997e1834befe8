/*
 * Empty event that DeployListItem posts on EventBus when the portrait row is clicked.
 */
package com.ixtavik.bjcast.event;

public class PortraitEvent {
}
