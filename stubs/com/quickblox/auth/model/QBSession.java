// Stand-in for QuickBlox's QBSession: a session with the in-memory server.
package com.quickblox.auth.model;

public class QBSession {
}
