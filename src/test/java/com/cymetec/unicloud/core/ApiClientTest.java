/*
 * Tests two parts of ApiClient: encrypt, whose output is decoded here layer by layer, and request,
 * sent to a local HttpServer. The first test saves an app id and token under UCAuthMgrStoreData so
 * a new AuthManager picks them up. It then checks that only the entities set on the packet appear,
 * each sealed under that token. The second test points Config at the local server and restores the
 * earlier scheme, host and port in finally, so later tests see their own values.
 */
package com.cymetec.unicloud.core;

import com.cymetec.unicloud.data.EventData;
import com.cymetec.unicloud.data.GpData;
import com.cymetec.unicloud.data.Role;
import com.cymetec.unicloud.sdk.SdkClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest
{
    @Test
    public void payloadCarriesOnlyTheSetEntitiesEachSealedWithTheToken() throws Exception
    {
        SdkClient.init(RuntimeEnvironment.getApplication());
        AuthManager.clear();
        AuthStoreData stored = new AuthStoreData();
        stored.appId = "id-3";
        stored.token = "tok-3";
        SdkClient.saveObject("UCAuthMgrStoreData", stored);
        // Built only for its effect of loading the saved credential, which makes tok-3 the key
        // that open must use below.
        new AuthManager();

        GpData packet = new GpData();
        EventData event = new EventData();
        event.setEvent("onResume");
        packet.setEventData(event);
        Role role = new Role();
        role.setLevel("3");
        packet.setRole(role);

        // The payload is Base64 of a JSON object; each value inside it is in turn Base64 of a
        // 16-byte IV followed by AES/CBC ciphertext, which open reverses.
        JsonObject content = JsonParser.parseString(new String(Base64.getDecoder().decode(ApiClient.encrypt(packet)), StandardCharsets.UTF_8)).getAsJsonObject();
        // Only event data (c) and role (e) were set, so no other key may appear, and the
        // comparison also fixes their order.
        assertEquals("[c, e]", content.keySet().toString());
        assertEquals("onResume", open("tok-3", content.get("c").getAsString()).get("event").getAsString());
        assertEquals("3", open("tok-3", content.get("e").getAsString()).get("level").getAsString());
    }

    @Test
    public void anAnswerWithoutContentIsReturnedWithItsCode() throws Exception
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/dispatch", exchange -> {
            byte[] answer = "{\"code\":\"200\",\"message\":\"OK\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        String scheme = Config.scheme, host = Config.host;
        Integer port = Config.port;
        try
        {
            Config.scheme = "http";
            Config.host = "127.0.0.1";
            Config.port = server.getAddress().getPort();
            // The handler answers with a body that has a code but no content field; request must
            // still return that code.
            assertEquals("200", ApiClient.request("").getCode());
        }
        finally
        {
            server.stop(0);
            Config.scheme = scheme;
            Config.host = host;
            Config.port = port;
        }
    }

    /**
     * Reverses one sealed field. The key is the 32-byte SHA-256 of the token, so AES-256. The
     * first 16 bytes of the decoded value are the IV and the rest is ciphertext; for example, a
     * 48-byte value holds a 16-byte IV and two 16-byte cipher blocks.
     */
    private static JsonObject open(String token, String sealed) throws Exception
    {
        byte[] packet = Base64.getDecoder().decode(sealed);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] key = MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8));
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(packet, 16)));
        return JsonParser.parseString(new String(cipher.doFinal(packet, 16, packet.length - 16), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
