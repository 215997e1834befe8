/*
 * Four row kinds whose names match the four BaseListItem subclasses.
 */
package com.ixtavik.bjcast.view.listitem.model;

public enum ListItemType {
    Edit, Deploy, Selector, Switcher
}
