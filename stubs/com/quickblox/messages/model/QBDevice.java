// Stand-in for QuickBlox's QBDevice: the device a push subscription is for, by its UDID.
package com.quickblox.messages.model;

public class QBDevice {

    private final String id;

    QBDevice(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
