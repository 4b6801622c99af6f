// Stand-in for QuickBlox's QBNotificationType.
package com.quickblox.messages.model;

public enum QBNotificationType {
    PUSH
}
