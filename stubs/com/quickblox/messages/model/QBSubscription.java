// Stand-in for QuickBlox's QBSubscription: one device's push subscription.
package com.quickblox.messages.model;

/**
 * setDeviceUdid replaces the device with a new QBDevice for that UDID; id stays null until setId.
 */
public class QBSubscription {

    private Integer id;
    private final QBNotificationChannel channel;
    private QBEnvironment environment;
    private QBDevice device;
    private String registrationId;

    public QBSubscription(QBNotificationChannel channel) {
        this.channel = channel;
    }

    public void setEnvironment(QBEnvironment environment) {
        this.environment = environment;
    }

    public void setDeviceUdid(String udid) {
        device = new QBDevice(udid);
    }

    public void setRegistrationID(String registrationId) {
        this.registrationId = registrationId;
    }

    public QBDevice getDevice() {
        return device;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
