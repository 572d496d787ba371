/*
 * Lazily creates and keeps one AsyncHttpClient and one SyncHttpClient for the whole process, both
 * sending the same user agent.
 */
package tw.drateria.adwall.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;

/**
 * AsyncHttpClient/SyncHttpClient Instance holder
 */
public class HttpClients {
    private static AsyncHttpClient asyncClient = null;
    private static SyncHttpClient syncClient = null;
    private static String USER_AGENT = "onlineTool.android";

    /**
     * get single AsyncHttpClient Instance
     */
    public static AsyncHttpClient getAsyncClient() {
        // Later calls return the same instance, so any setting one caller changes on it applies to
        // every other user.
        if (asyncClient != null) return asyncClient;
        asyncClient = new AsyncHttpClient();
        asyncClient.setUserAgent(USER_AGENT);
        return asyncClient;
    }

    /**
     * get single SyncHttpClient Instance
     */
    public static SyncHttpClient getSyncClient() {
        if (syncClient != null) return syncClient;
        syncClient = new SyncHttpClient();
        syncClient.setUserAgent(USER_AGENT);
        return syncClient;
    }
}
