/*
 * A value object that the provider picker binds to a row: the label text, the CloudProvider the
 * row selects, and a drawable resource id for its icon.
 */
package com.studio.callrecorder.data.models;

import com.studio.callrecorder.ui.cloud.CloudProvider;

/**
 * One row of the cloud provider picker: its label, provider and icon. Set once by the constructor.
 */
public class CloudServiceItem {
    private String name;
    private CloudProvider type;
    private int iconRes;

    public CloudServiceItem(String name, CloudProvider type, int iconRes) {
        this.name = name;
        this.type = type;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public CloudProvider getType() {
        return type;
    }

    public int getIconRes() {
        return iconRes;
    }
}
