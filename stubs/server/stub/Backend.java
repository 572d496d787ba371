// Stands in for Point Center's backend (the app's api_* URLs at http://localhost/api/...), its picture host (a plain
// placeholder for each picture: one rounded shape in a colour of its own path), UniCloud's
// server (HTTPS, with the certificate of api.service.example in stubs/server/api.service.example.p12) and the
// SNTP server time.stdtime.gov.tw. State lives in memory, seeded from stubs/server/data.json.
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    /** One api call: the answer from the state and the request. */
    public interface Handler {
        Answer handle(Request request);
    }

    public static class Request {
        public String method, body;
        public Map<String, String> query = new HashMap<>();
        public com.sun.net.httpserver.Headers headers;

        public JsonElement json() {
            return JsonParser.parseString(body);
        }
    }

    public static class Answer {
        public int code;
        public String body;

        public Answer(int code, String body) {
            this.code = code;
            this.body = body;
        }

        public static Answer ok(JsonElement json) {
            return new Answer(200, new Gson().toJson(json));
        }

        /** the app reads a failure body as cls.ErrorMessage */
        public static Answer error(int code, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("Message", message);
            return new Answer(code, o.toString());
        }
    }

    public final JsonObject state;
    public final Map<String, Handler> api = new HashMap<>();
    private HttpServer http;
    private HttpsServer https;
    private DatagramSocket ntp;

    public Backend(JsonObject state) {
        this.state = state;
        api.put("GetVerCode", r -> {
            JsonObject o = new JsonObject();
            o.add("VersionCode", state.get("VersionCode"));
            return Answer.ok(o);
        });
        api.put("OpenTimer", r -> {
            JsonObject open = new JsonObject();
            open.addProperty("Type", r.query.get("Type"));
            open.addProperty("IMEI", r.query.get("IMEI"));
            open.addProperty("Time", System.currentTimeMillis());
            list("opens").add(open);
            return new Answer(200, "");
        });
        api.put("ADList", r -> ads(1));
        api.put("ADList2", r -> ads(2));
        api.put("Push", r -> {
            JsonObject device = r.json().getAsJsonObject();
            if (!device.has("RegistrationID")) {
                return new Answer(400, "RegistrationID is required");
            }
            JsonArray devices = list("devices");
            for (int i = devices.size() - 1; i >= 0; i--) {
                if (devices.get(i).getAsJsonObject().get("RegistrationID").equals(device.get("RegistrationID"))) {
                    devices.remove(i);
                }
            }
            devices.add(device);
            return new Answer(200, "");
        });
        Members.register(this);
        Shop.register(this);
        Missions.register(this);
    }

    /** a list of the state, made empty on first use */
    public JsonArray list(String name) {
        if (!state.has(name)) {
            state.add(name, new JsonArray());
        }
        return state.getAsJsonArray(name);
    }

    /** the ads of one place (1 start-up popup, 2 mission banner) in ShowSeq order, as cls.AD */
    private Answer ads(int place) {
        List<JsonObject> ads = new ArrayList<>();
        for (JsonElement e : list("ads")) {
            if (e.getAsJsonObject().get("Place").getAsInt() == place) {
                JsonObject ad = e.getAsJsonObject().deepCopy();
                ad.remove("Place");
                ads.add(ad);
            }
        }
        ads.sort(Comparator.comparingInt(a -> a.get("ShowSeq").getAsInt()));
        JsonArray out = new JsonArray();
        ads.forEach(out::add);
        return Answer.ok(out);
    }

    /** Starts on 127.0.0.1, HTTP on port 80, HTTPS on 443 and SNTP on -Dstub.ntp.port (123); 0 picks a free port. */
    public static Backend start() throws IOException, GeneralSecurityException {
        try (Reader in = new FileReader("stubs/server/data.json", StandardCharsets.UTF_8)) {
            Backend backend = new Backend(JsonParser.parseReader(in).getAsJsonObject());
            backend.listen(80, Integer.getInteger("stub.ntp.port", 123));
            return backend;
        }
    }

    private void listen(int httpPort, int ntpPort) throws IOException, GeneralSecurityException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        http.createContext("/api/", this::serveApi);
        GameStore.listen(this, http);
        char[] password = "changeit".toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(new File("stubs/server/api.service.example.p12"), password), password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        UniCloudApi.listen(this, https);
        OfferWallApi.listen(this, http);
        http.createContext("/", x -> {
            if (x.getRequestURI().getPath().endsWith("/activities")) { // Facebook's install ping: kept with its fields
                serve(x, f -> {
                    f.put("path", x.getRequestURI().getPath());
                    list("installs").add(new Gson().toJsonTree(f));
                    return new Answer(200, "true");
                });
            } else if (x.getRequestURI().getPath().equals("/collect")) { // Google Analytics' hits: kept with their fields
                serve(x, f -> {
                    list("hits").add(new Gson().toJsonTree(f));
                    // Google Analytics' /collect answers each hit with a 200 and a one-pixel GIF.
                    // This stub sends an empty body with no length, under the JSON content type
                    // that serve always sets.
                    return new Answer(200, "");
                });
            } else {
                send(x, 200, "image/png", picture(x.getRequestURI().getPath()));
            }
        });
        http.start();
        https.start();
        ntp = new DatagramSocket(new InetSocketAddress(local, ntpPort));
        Thread sntp = new Thread(this::serveNtp, "sntp");
        sntp.setDaemon(true);
        sntp.start();
    }

    private synchronized void serveApi(HttpExchange x) throws IOException {
        Request r = new Request();
        r.method = x.getRequestMethod();
        r.headers = x.getRequestHeaders();
        r.body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String q = x.getRequestURI().getRawQuery();
        for (String pair : q == null ? new String[0] : q.split("&")) {
            String[] kv = pair.split("=", 2);
            r.query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        Handler h = api.get(x.getRequestURI().getPath().substring("/api/".length()));
        Answer a;
        try {
            a = h == null ? Answer.error(404, "no such api: " + x.getRequestURI().getPath()) : h.handle(r);
        } catch (RuntimeException e) {
            a = new Answer(400, String.valueOf(e));
        }
        String type = a.body.startsWith("{") || a.body.startsWith("[") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
        send(x, a.code, type, a.body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * the placeholder of a picture path: a rounded shape filling it, wide for a banner or an editor's choice, square for the
     * rest (icons, products, screenshots, avatars, ads); a product's big picture (ImageUrlBigTag) keeps its small one's colour
     */
    private static byte[] picture(String path) throws IOException {
        boolean wide = path.contains("banner") || path.contains("choice");
        int w = wide ? 640 : 200, h = wide ? 240 : 200;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor((path.replace("_big", "").hashCode() & 0xffff) / 65536f, 0.55f, 0.85f));
        g.fillRoundRect(0, 0, w, h, h / 4, h / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    /** serves a path of its own (the game store's, UniCloud's): its query and form fields to a JSON answer */
    synchronized void serve(HttpExchange x, Function<Map<String, String>, Answer> handler) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String raw : new String[] {x.getRequestURI().getRawQuery(), new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)}) {
            for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        Answer a;
        try {
            a = handler.apply(fields);
        } catch (RuntimeException e) {
            a = Answer.error(400, String.valueOf(e));
        }
        send(x, a.code, "application/json; charset=utf-8", a.body.getBytes(StandardCharsets.UTF_8));
    }

    /** SNTP (RFC 4330): a server reply carrying the current time to each client request */
    private void serveNtp() {
        byte[] buf = new byte[48];
        while (!ntp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                ntp.receive(p);
                byte[] reply = new byte[48];
                reply[0] = (byte) ((buf[0] & 0x38) | 4); // leap 0, the client's version, mode 4 (server)
                reply[1] = 1;                            // stratum 1
                reply[2] = 6;
                reply[3] = (byte) -20;
                System.arraycopy("LOCL".getBytes(StandardCharsets.US_ASCII), 0, reply, 12, 4);
                long now = System.currentTimeMillis();
                // RFC 4330 has the reference timestamp give the time the server's clock was last
                // set or corrected. This stub stamps it with the same current time as the receive
                // timestamp.
                ntpTime(reply, 16, now);
                System.arraycopy(buf, 40, reply, 24, 8); // originate = the client's transmit time
                ntpTime(reply, 32, now);
                ntpTime(reply, 40, System.currentTimeMillis());
                ntp.send(new DatagramPacket(reply, 48, p.getSocketAddress()));
            } catch (IOException e) {
                // closed by stop(), or a bad packet: go on
            }
        }
    }

    private static void ntpTime(byte[] b, int at, long millis) {
        long seconds = millis / 1000 + 2208988800L;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (seconds >> (24 - 8 * i));
            b[at + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        ntp.close();
    }
}
