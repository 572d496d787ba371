// Stands in for the Facebook Android SDK 3.x com.facebook.Session: opening signs in, without any check, the user
// named by the system property facebook.user (default 100000000000001); the access token is "token-" + that id.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;
    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Opens at once with no login step, whatever allowLoginUI says, unlike the SDK, which needs a
     * cached token or a login.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.state = SessionState.OPENED;
        session.accessToken = "token-" + userId();
        callback.call(session, session.state, null);
        return session;
    }

    static String userId() {
        return System.getProperty("facebook.user", "100000000000001");
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return isOpened();
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        accessToken = null;
    }
}
