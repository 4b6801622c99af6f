// Stand-in for QuickBlox's QBEvent: a push event for users; getUserIds and getMessage are the tests'
// read access to a recorded event.
package com.quickblox.messages.model;

import com.quickblox.core.helper.StringifyArrayList;

public class QBEvent {

    private StringifyArrayList<Integer> userIds;
    private QBEnvironment environment;
    private QBNotificationType notificationType;
    private String message;

    public void setUserIds(StringifyArrayList<Integer> userIds) {
        this.userIds = userIds;
    }

    public void setEnvironment(QBEnvironment environment) {
        this.environment = environment;
    }

    public void setNotificationType(QBNotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public StringifyArrayList<Integer> getUserIds() {
        return userIds;
    }

    public String getMessage() {
        return message;
    }
}
