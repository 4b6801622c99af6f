// Stand-in for QuickBlox's QBResponseException: a request the server refused, with the reason.
package com.quickblox.core.exception;

public class QBResponseException extends Exception {

    public QBResponseException(String message) {
        super(message);
    }
}
