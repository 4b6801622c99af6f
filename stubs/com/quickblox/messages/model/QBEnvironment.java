// Stand-in for QuickBlox's QBEnvironment.
package com.quickblox.messages.model;

public enum QBEnvironment {
    PRODUCTION
}
