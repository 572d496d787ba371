// Stands in for the Facebook Android SDK 3.x com.facebook.SessionState (the states the stand-in Session takes).
package com.facebook;

public enum SessionState {
    CREATED, OPENED, CLOSED
}
