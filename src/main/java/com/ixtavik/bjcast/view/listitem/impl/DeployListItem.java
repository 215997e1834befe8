package com.ixtavik.bjcast.view.listitem.impl;

public class DeployListItem {
}
