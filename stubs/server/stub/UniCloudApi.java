// Stands in for UniCloud's analytics server (com.cymetec.unicloud.core.Config: https://api.service.example/getAuthorizeKey and
// /dispatch): it issues an appId and a token per appKey and keeps the events it opens with that token.
package stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import stub.Backend.Answer;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class UniCloudApi {

    /** the content's keys a..i in the order of the client's EncryptData.toMap */
    private static final String[] ENTITIES = {"clientInfo", "user", "eventData", "purchaseCoin", "role", "gameCoin", "partner", "skill", "equipment"};

    private final Backend backend;

    private UniCloudApi(Backend backend) {
        this.backend = backend;
    }

    static void listen(Backend backend, HttpServer http) {
        UniCloudApi uniCloud = new UniCloudApi(backend);
        http.createContext("/getAuthorizeKey", x -> backend.serve(x, uniCloud::authorize));
        http.createContext("/dispatch", x -> backend.serve(x, uniCloud::dispatch));
    }

    /** appKey → "appId:token", issued on the first call and kept in uniCloudApps */
    private Answer authorize(Map<String, String> form) {
        String appKey = form.getOrDefault("appKey", "");
        if (appKey.isEmpty()) {
            return result(400, "appKey is required", "");
        }
        JsonObject apps = backend.state.getAsJsonObject("uniCloudApps");
        if (!apps.has(appKey)) {
            JsonObject app = new JsonObject();
            app.addProperty("appId", String.valueOf(10001 + apps.size()));
            app.addProperty("token", String.format("%032x", new BigInteger(128, new SecureRandom())));
            apps.add(appKey, app);
        }
        JsonObject app = apps.getAsJsonObject(appKey);
        return result(200, "OK", app.get("appId").getAsString() + ":" + app.get("token").getAsString());
    }

    /** appKey, appId and content (Base64 of a JSON map of sealed entities) → the opened event, kept in uniCloudEvents */
    private Answer dispatch(Map<String, String> form) {
        JsonObject app = backend.state.getAsJsonObject("uniCloudApps").getAsJsonObject(form.getOrDefault("appKey", ""));
        String appId = form.getOrDefault("appId", "");
        if (app == null || !app.get("appId").getAsString().equals(appId)) {
            return result(401, "unknown appKey or appId", "");
        }
        JsonObject event = new JsonObject();
        event.addProperty("appKey", form.get("appKey"));
        event.addProperty("appId", appId);
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(app.get("token").getAsString().getBytes(StandardCharsets.UTF_8));
            JsonObject sealed = JsonParser.parseString(new String(Base64.getDecoder().decode(form.get("content")), StandardCharsets.UTF_8)).getAsJsonObject();
            for (int i = 0; i < ENTITIES.length; i++) {
                String name = String.valueOf((char) ('a' + i));
                if (sealed.has(name)) {
                    event.add(ENTITIES[i], JsonParser.parseString(open(key, sealed.get(name).getAsString())));
                }
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            return result(401, "content not sealed with the token of " + appId, "");
        }
        backend.list("uniCloudEvents").add(event);
        return result(200, "OK", appId);
    }

    /** Base64 of a 16-byte IV and the AES/CBC/PKCS5 cipher text, keyed by the token's SHA-256 */
    private static String open(byte[] key, String sealed) throws GeneralSecurityException {
        byte[] packet = Base64.getDecoder().decode(sealed);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(packet, 16)));
        return new String(cipher.doFinal(packet, 16, packet.length - 16), StandardCharsets.UTF_8);
    }

    /** the client reads it as com.cymetec.unicloud.data.Result */
    private static Answer result(int code, String message, String content) {
        JsonObject o = new JsonObject();
        o.addProperty("code", String.valueOf(code));
        o.addProperty("message", message);
        o.addProperty("content", content);
        return new Answer(code, o.toString());
    }
}
