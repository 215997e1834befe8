/*
 * Defines the fixed settings screens: each constant pairs a title string resource with the ordered
 * list items that screen shows. BJSettings repeats Settings with QRCode inserted after FullScreen,
 * CastMode holds the server address and port items, and Advance holds cache, screen count and
 * player.
 */
package com.ixtavik.bjcast.view.listitem.model;

import com.ixtavik.bjcast.R;

public enum ContainerTable {

    Settings(R.string.settings, new ListItemModel[] {
            ListItemModel.DeviceName, ListItemModel.ScreenPin,
            ListItemModel.LowLatency, ListItemModel.FullScreen,
            ListItemModel.Advance, ListItemModel.License,
            ListItemModel.About }),
    BJSettings(R.string.bjsettings, new ListItemModel[] {
            ListItemModel.DeviceName, ListItemModel.ScreenPin,
            ListItemModel.LowLatency, ListItemModel.FullScreen, ListItemModel.QRCode,
            ListItemModel.Advance, ListItemModel.License,
            ListItemModel.About }),
    CastMode(R.string.cast_mode, new ListItemModel[] {
            ListItemModel.ServerIP, ListItemModel.ServerPort }),
    Advance(R.string.advanced, new ListItemModel[] {
            ListItemModel.Cache, ListItemModel.ScreenCount,
            ListItemModel.Player });

    int txtId;
    /**
     * getModels returns this array itself, not a copy, so a caller that writes into it changes the
     * list for every later user of the constant.
     */
    ListItemModel[] models;

    private ContainerTable(int txtId, ListItemModel[] models) {
        this.txtId = txtId;
        this.models = models;
    }

    public int getTxtId() {
        return txtId;
    }

    public ListItemModel[] getModels() {
        return models;
    }
}
