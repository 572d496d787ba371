/*
 * Keeps the authorization token in a static field. The constructor reuses the record saved under
 * UCAuthMgrStoreData if one exists; otherwise it requests credentials from the server's
 * /getAuthorizeKey path and saves the result. getToken, isReady and clear then read or reset that
 * shared token.
 */
package com.cymetec.unicloud.core;

import com.google.gson.Gson;
import com.cymetec.unicloud.data.Result;
import com.cymetec.unicloud.sdk.SdkClient;

import java.net.MalformedURLException;
import java.net.URL;

public final class AuthManager
{
    private static SdkClient httpClient = null;
    private static Gson gson = null;
    /**
     * An empty string means no token is held.
     */
    private static String token = "";
    private static boolean fetching = false;

    public AuthManager() throws MalformedURLException
    {
        AuthStoreData previous = (AuthStoreData)SdkClient.loadObject("UCAuthMgrStoreData");
        if (previous != null)
        {
            token = previous.token;
            Config.appId = previous.appId;
        }

        if (token.equals(""))
        {
            fetching = true;

            //missing authorize token, get the token from server
            URL url = new URL(Config.scheme, Config.host, Config.port, "/getAuthorizeKey");

            if (httpClient == null) httpClient = new SdkClient();
            if (gson == null) gson = new Gson();
            Result rst = gson.fromJson(httpClient.send(url, Config.appKey, "", ""), Result.class);
            // content must hold an app id and a token joined by a colon. For content "abc:xyz",
            // appId becomes abc and the token becomes xyz. Content without a colon makes
            // credential[1] throw.
            String[] credential = rst.getContent().split(":");
            Config.appId = credential[0];
            token = credential[1];

            //store authorize data
            AuthStoreData current = new AuthStoreData();
            current.appId = Config.appId;
            current.token = token;
            SdkClient.saveObject("UCAuthMgrStoreData", current);

            fetching = false;
        }
    }

    public static String getToken()
    {
        return token;
    }

    static void clear()
    {
        token = "";
        SdkClient.removeObject("UCAuthMgrStoreData");
    }

    static boolean isReady()
    {
        return (! token.equals("") && !fetching);
    }
}
