/*
 * Catalogs every settings row a screen can list, tying each to its label resource, the kind of row
 * it is, and the view class that renders it. In every constant the type and the class match: Edit
 * goes with EditListItem, Deploy with DeployListItem, Selector with SelectorListItem and Switcher
 * with SwitcherListItem. ContainerTable picks from these constants to build its screens.
 */
package com.ixtavik.bjcast.view.listitem.model;

import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.view.listitem.impl.DeployListItem;
import com.ixtavik.bjcast.view.listitem.impl.EditListItem;
import com.ixtavik.bjcast.view.listitem.impl.SelectorListItem;
import com.ixtavik.bjcast.view.listitem.impl.SwitcherListItem;

public enum ListItemModel {

    DeviceName(R.string.my_device, ListItemType.Edit, EditListItem.class),
    Advance(R.string.advanced, ListItemType.Deploy, DeployListItem.class),
    portrait(R.string.portrait, ListItemType.Deploy, DeployListItem.class),
    About(R.string.ab_us, ListItemType.Deploy,
            DeployListItem.class),
    Cache(R.string.cache, ListItemType.Selector, SelectorListItem.class),
    License(R.string.license, ListItemType.Deploy,
            DeployListItem.class),

    ScreenCount(R.string.screen_count, ListItemType.Selector,
            SelectorListItem.class),
    ScreenPin(R.string.screen_pin, ListItemType.Switcher,
            SwitcherListItem.class),
    LowLatency(R.string.low_latency, ListItemType.Switcher,
            SwitcherListItem.class),
    FullScreen(R.string.full_screen, ListItemType.Switcher,
            SwitcherListItem.class),
    WindowsDialog(R.string.window_dialog, ListItemType.Switcher,
            SwitcherListItem.class),
    QRCode(R.string.qr_code, ListItemType.Switcher,
                SwitcherListItem.class),
    ServerIP(R.string.cast_server_address, ListItemType.Edit, EditListItem.class),
    ServerPort(R.string.cast_server_port, ListItemType.Edit, EditListItem.class),
    Player(R.string.player_set, ListItemType.Selector, SelectorListItem.class);
    int txtId;
    ListItemType type;
    /**
     * Raw Class with no bound, so nothing checks it against type; when adding a constant keep the
     * two in step so the row kind and its view class agree.
     */
    Class clazz;

    private ListItemModel(int txtId, ListItemType type, Class clazz) {
        this.txtId = txtId;
        this.type = type;
        this.clazz = clazz;
    }

    public int getTxtId() {
        return txtId;
    }

    public ListItemType getType() {
        return type;
    }

    public Class getClazz() {
        return clazz;
    }
}
