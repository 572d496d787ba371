// Stands in for the Facebook Android SDK 3.x com.facebook.Request: the "me" request answers with the signed-in user.
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * Calls back at once on this thread; the SDK fetches the user in the background.
     */
    public void executeAsync() {
        GraphUser user = null;
        if (session != null && session.isOpened()) {
            user = new GraphUser() {
                @Override
                public String getId() {
                    return Session.userId();
                }
            };
        }
        callback.onCompleted(user, new Response());
    }
}
