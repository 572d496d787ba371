/*
 * Checks that AuthManager reuses a credential saved under UCAuthMgrStoreData instead of asking the
 * server. setUp starts a local HttpServer whose /getAuthorizeKey handler records each request body
 * and answers with a different id and token, id-1 and tok-1. A request would therefore show up
 * both in requests and in the values read back. setUp also points Config at that server and clears
 * AuthManager, and tearDown stops the server and puts back the saved scheme, host and port.
 */
package com.cymetec.unicloud.core;

import com.cymetec.unicloud.sdk.SdkClient;
import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest
{
    private HttpServer server;
    /**
     * Written from the server's handler thread and read from the test thread, hence a
     * copy-on-write list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    // the defaults, put back for the tests that run after
    private final String scheme = Config.scheme, host = Config.host;
    private final Integer port = Config.port;

    @Before
    public void setUp() throws Exception
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/getAuthorizeKey", exchange -> {
            requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "{\"code\":\"200\",\"content\":\"id-1:tok-1\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        Config.scheme = "http";
        Config.host = "127.0.0.1";
        Config.port = server.getAddress().getPort();
        Config.appKey = "Huanduola";
        SdkClient.init(RuntimeEnvironment.getApplication());
        // Drops any credential an earlier test left, so only what this test saves can be found.
        AuthManager.clear();
    }

    @After
    public void tearDown()
    {
        server.stop(0);
        Config.scheme = scheme;
        Config.host = host;
        Config.port = port;
    }

    @Test
    public void storedCredentialIsUsedWithoutAskingTheServer() throws Exception
    {
        AuthStoreData previous = new AuthStoreData();
        previous.appId = "id-2";
        previous.token = "tok-2";
        SdkClient.saveObject("UCAuthMgrStoreData", previous);

        new AuthManager();

        // An empty list shows no request was sent; the id and token must then be the saved ones,
        // not id-1 and tok-1.
        assertTrue(requests.isEmpty());
        assertEquals("id-2", Config.appId);
        assertEquals("tok-2", AuthManager.getToken());
    }
}
