package com.cymetec.unicloud.sdk;

import android.app.Activity;
import com.cymetec.unicloud.core.ApiClient;
import com.cymetec.unicloud.core.Config;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UniCloudTest
{
    private final BlockingQueue<String> dispatched = new LinkedBlockingQueue<>();

    @Test
    public void launchAuthorizesThenSendsEventsSealedWithTheIssuedToken() throws Exception
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/getAuthorizeKey", exchange -> answer(exchange, "{\"code\":\"200\",\"content\":\"id-9:tok-9\"}"));
        server.createContext("/dispatch", exchange -> {
            dispatched.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer(exchange, "{\"code\":\"200\",\"content\":\"id-9\"}");
        });
        server.start();
        try
        {
            Config.host = "127.0.0.1";
            Config.port = server.getAddress().getPort();
            SdkClient.init(RuntimeEnvironment.getApplication());
            ApiClient.resetAuth();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

            UniCloud.launchApp(activity, "Huanduola", "VERBOSE", "APP01");
            Map<String, String> launch = form(dispatched.poll(10, TimeUnit.SECONDS));
            assertEquals("Huanduola", launch.get("appKey"));
            assertEquals("id-9", launch.get("appId"));
            JsonObject content = JsonParser.parseString(new String(Base64.getDecoder().decode(launch.get("content")), StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals("launchApp", open("tok-9", content.get("c").getAsString()).get("event").getAsString());
            assertEquals("APP01", open("tok-9", content.get("a").getAsString()).get("channel").getAsString());

            UniCloud.onPause(activity);
            content = JsonParser.parseString(new String(Base64.getDecoder().decode(form(dispatched.poll(10, TimeUnit.SECONDS)).get("content")), StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals("onPause", open("tok-9", content.get("c").getAsString()).get("event").getAsString());
        }
        finally
        {
            server.stop(0);
        }
    }

    private static void answer(com.sun.net.httpserver.HttpExchange exchange, String json) throws java.io.IOException
    {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> form(String body) throws Exception
    {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&"))
        {
            String[] kv = pair.split("=", 2);
            fields.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return fields;
    }

    // AES/CBC with the token's SHA-256 as key, the IV before the cipher text
    private static JsonObject open(String token, String sealed) throws Exception
    {
        byte[] packet = Base64.getDecoder().decode(sealed);
        byte[] key = MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(packet, 16)));
        byte[] plain = cipher.doFinal(packet, 16, packet.length - 16);
        return JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
