// Stands in for the offer wall's server (tw.drateria.adwall): the paths that comm/RemoteUrlStore's sealed table names under
// http://localhost/offerwall/. Each call posts one field __wm, 3DES-sealed and signed with the native stand-in's key
// (stubs/native/OnlineOfferWall.c); the answer is JSON with code 1111 on success. Web pages (terms, feedback and shop
// records) are under /offerwall/page/. State: data.json's "offerWall".
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class OfferWallApi {

    static final String KEY = "OnlineOfferWall.StandIn1";
    /** failure codes: the envelope does not open or its sign is wrong, no member logged in, a field is wrong, refused by the state */
    static final int OK = 1111, SEALED = 9001, LOGIN = 9002, INVALID = 9003, REFUSED = 9004;
    private static final int PAGE = 4, HISTORY_PAGE = 20;
    private static final ZoneId TAIPEI = ZoneId.of("GMT+8");

    /** one opened call: its fields and the logged-in member (null if none) */
    private static class Call {
        Map<String, String> f;
        JsonObject member;

        String get(String name) {
            return f.getOrDefault(name, "");
        }
    }

    private final JsonObject wall;
    private final Map<String, Function<Call, JsonObject>> api = new HashMap<>();

    private OfferWallApi(Backend backend) {
        this.wall = backend.state.getAsJsonObject("offerWall");
        for (String name : new String[] {"tokens", "codes"}) {
            wall.add(name, new JsonObject());
        }
        api.put("config", c -> {
            JsonObject o = ok();
            wall.getAsJsonObject("config").entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            return o;
        });
        api.put("unread", c -> {
            int unread = 0;
            for (JsonElement e : mine(c, "feedback")) {
                unread += e.getAsJsonObject().has("reply") && !e.getAsJsonObject().has("read") ? 1 : 0;
            }
            JsonObject list = new JsonObject();
            list.addProperty("mycenter", unread > 0 ? "1" : "0");
            list.addProperty("feedbackList", unread > 0 ? "1" : "0");
            return ok("list", list);
        });
        api.put("offers", this::offers);
        api.put("offers/any", c -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : arr("offers")) {
                JsonObject item = item(c, e.getAsJsonObject());
                if (item.get("end").getAsInt() == 0 && item.get("finish").getAsInt() == 0) list.add(item);
            }
            return ok("list", list);
        });
        api.put("offer", c -> {
            JsonObject offer = find(arr("offers"), "id", c.get("id"));
            if (offer == null) return fail(INVALID, "任務不存在");
            JsonObject info = item(c, offer);
            info.add("content", offer.get("content"));
            return ok("info", info);
        });
        api.put("offer/take", this::take);
        api.put("offer/report", c -> {
            JsonObject offer = find(arr("offers"), "package", c.get("package"));
            if (offer == null || !c.get("type").matches("click|install")) return fail(INVALID, "任務不存在");
            act(c, offer, c.get("type"));
            return ok();
        });
        api.put("offer/bonus", this::bonus);
        api.put("member/code", this::code);
        api.put("member/register", this::register);
        api.put("member/login", c -> {
            JsonObject m = member(c.get("country"), c.get("phone"));
            if (m == null || !m.get("password").getAsString().equals(c.get("password"))) return fail(INVALID, "手機號或密碼錯誤");
            return login(m);
        });
        api.put("member/forgot", c -> {
            JsonObject m = member(c.get("country"), c.get("phone"));
            if (m == null) return fail(INVALID, "此手機號尚未註冊");
            m.addProperty("password", String.format("%06d", (int) (Math.random() * 1000000)));
            return message("新密碼已發送至您的手機");
        });
        api.put("member/password", c -> {
            if (c.member == null) return fail(LOGIN, "請先登入");
            if (!c.member.get("password").getAsString().equals(c.get("password"))) return fail(INVALID, "舊密碼錯誤");
            if (c.get("newPassword").length() < 6) return fail(INVALID, "密碼長度至少為6位");
            c.member.addProperty("password", c.get("newPassword"));
            return ok();
        });
        api.put("member/phone", c -> {
            if (c.member == null) return fail(LOGIN, "請先登入");
            if (!verified(c)) return fail(INVALID, "認證碼錯誤");
            c.member.addProperty("country", c.get("country"));
            c.member.addProperty("phone", c.get("phone"));
            return ok();
        });
        api.put("member/info", c -> {
            if (c.member == null) return fail(LOGIN, "請先登入");
            JsonObject o = ok("id", c.member.get("userId"));
            o.add("bonus", c.member.get("points"));
            o.add("phone", c.member.get("phone"));
            return o;
        });
        api.put("points/earned", c -> history(c, 1));
        api.put("points/spent", c -> history(c, 0));
        api.put("shop", c -> {
            JsonObject o = ok();
            for (String kind : new String[] {"card", "pcard"}) {
                JsonArray list = new JsonArray();
                for (JsonElement e : arr("products")) {
                    if (e.getAsJsonObject().get("kind").getAsString().equals(kind)) list.add(e);
                }
                o.add(kind, list);
            }
            return o;
        });
        api.put("shop/item", c -> {
            JsonObject p = find(arr("products"), "id", c.get("id"));
            if (p == null) return fail(INVALID, "商品不存在");
            return ok("info", p);
        });
        api.put("shop/exchange", this::exchange);
        api.put("feedback", c -> {
            if (c.get("topic").isEmpty() || c.get("content").isEmpty()) return fail(INVALID, "請填寫主旨與問題描述");
            JsonObject fb = new JsonObject();
            for (String k : new String[] {"ptnUser", "topic", "content", "type", "images"}) fb.addProperty(k, c.get(k));
            fb.add("userId", c.member == null ? null : c.member.get("userId"));
            fb.addProperty("time", today());
            arr("feedback").add(fb);
            return message("提交成功");
        });
    }

    static void listen(Backend backend, HttpServer http) {
        OfferWallApi wall = new OfferWallApi(backend);
        http.createContext("/offerwall/", x -> {
            synchronized (backend) {
                wall.serve(x);
            }
        });
    }

    private void serve(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().substring("/offerwall/".length());
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String query = x.getRequestURI().getRawQuery();
        Call c = new Call();
        Function<Call, JsonObject> h = api.get(path);
        String type = "application/json; charset=utf-8", out;
        try {
            if (path.startsWith("page/")) {
                type = "text/html; charset=utf-8";
                c.f = path.equals("page/terms") ? new HashMap<>() : open(field(query == null ? "" : query, "__wm"), true);
                member(c);
                out = page(path.substring(5), c);
            } else if (h == null) {
                out = fail(INVALID, "no such call: " + path).toString();
            } else {
                c.f = open(field(body, "__wm"), false);
                c.f.put("images", String.valueOf(body.split("name=\"images\\[").length - 1));
                member(c);
                out = h.apply(c).toString();
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            out = fail(SEALED, "無效的請求: " + e.getMessage()).toString();
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(200, bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }

    /** a field of a url-encoded or multipart body */
    private static String field(String body, String name) {
        Matcher m = Pattern.compile("(?:^|&)" + name + "=([^&]*)|name=\"" + name + "\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)").matcher(body);
        if (!m.find()) throw new IllegalArgumentException("no " + name);
        return m.group(1) != null ? m.group(1) : m.group(2);
    }

    /** opens a __wm: its k=v pairs, checked against their sign (a POST signs the values in key order, a link serial and time) */
    private Map<String, String> open(String sealed, boolean link) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "DESede"));
        String plain = new String(cipher.doFinal(HexFormat.of().parseHex(sealed)), StandardCharsets.UTF_8);
        TreeMap<String, String> f = new TreeMap<>();
        for (String pair : plain.split("&")) {
            String[] kv = pair.split("=", 2);
            f.put(kv[0], kv.length < 2 ? "" : kv[1]);
        }
        String sign = f.remove("sign");
        String expected = link ? md5(KEY + f.get("serial") + f.get("time")) : md5(String.join("", f.values()) + KEY);
        if (!expected.equals(sign) || !wall.getAsJsonObject("apps").has(f.getOrDefault("appId", ""))) {
            throw new GeneralSecurityException("sign or appId");
        }
        f.put("sign", sign);
        return f;
    }

    private void member(Call c) {
        JsonElement id = wall.getAsJsonObject("tokens").get(c.get("token"));
        c.member = id == null ? null : find(arr("members"), "userId", id.getAsString());
    }

    // -------------------------------------------------------------------------- offers

    /** the offer list, PAGE a page from page 1 */
    private JsonObject offers(Call c) {
        int from = (Integer.parseInt(c.get("page")) - 1) * PAGE;
        JsonArray list = new JsonArray(), offers = arr("offers");
        for (int i = from; i < Math.min(from + PAGE, offers.size()); i++) {
            list.add(item(c, offers.get(i).getAsJsonObject()));
        }
        return ok("list", list);
    }

    /** an offer as the ptnUser sees it: taken (hold time left), clicked (1) or installed (2), claimable, rewarded */
    private JsonObject item(Call c, JsonObject offer) {
        JsonObject item = offer.deepCopy();
        item.remove("content");
        item.add("market", offer.get("package"));
        item.addProperty("url", "");
        item.addProperty("end", offer.has("end") ? offer.get("end").getAsInt() : 0);
        JsonObject take = action(c, offer, "take");
        boolean installed = action(c, offer, "install") != null, rewarded = action(c, offer, "reward") != null;
        item.addProperty("finish", rewarded ? 1 : 0);
        item.addProperty("getBonus", installed && !rewarded ? 1 : 0);
        item.addProperty("click", installed ? 2 : take != null || action(c, offer, "click") != null ? 1 : 0);
        item.addProperty("takeLeftTime", take == null || rewarded ? 0
                : Math.max(0, take.get("time").getAsLong() + offer.get("hold").getAsLong() - Instant.now().getEpochSecond()));
        return item;
    }

    private JsonObject take(Call c) {
        JsonObject offer = find(arr("offers"), "package", c.get("package"));
        if (offer == null) return fail(INVALID, "任務不存在");
        JsonObject item = item(c, offer);
        int status = item.get("finish").getAsInt() == 1 ? 0 : item.get("end").getAsInt() == 1 ? 3
                : item.has("full") && item.get("full").getAsInt() == 1 ? 4 : -1;
        if (status >= 0) {
            JsonObject o = fail(REFUSED, TEXTS[status]);
            o.addProperty("status", status);
            return o;
        }
        if (item.get("takeLeftTime").getAsInt() == 0) act(c, offer, "take");
        return ok("takeLeftTime", item(c, offer).get("takeLeftTime"));
    }

    private static final String[] TEXTS = {"已領取獎勵", "", "", "任務已結束", "名額暫時領取完畢，將不定時重開"};

    /** the reward of an offer installed through the wall, once: to the member's points and as an achieve for the host app */
    private JsonObject bonus(Call c) {
        JsonObject offer = find(arr("offers"), "id", c.get("id"));
        if (offer == null) return fail(INVALID, "任務不存在");
        if (action(c, offer, "reward") != null) return fail(REFUSED, "已領取獎勵");
        if (c.get("root").equals("1")) return fail(REFUSED, "此裝置不符合領取條件");
        if (action(c, offer, "install") == null) return fail(REFUSED, "尚未經由任務牆安裝此App");
        JsonObject reward = act(c, offer, "reward");
        int bonus = offer.get("bonus").getAsInt();
        if (c.member != null) spend(c.member, -bonus, offer.get("name").getAsString(), "");
        JsonObject achieve = new JsonObject();
        String id = "A" + arr("actions").size(), time = reward.get("time").getAsString();
        achieve.addProperty("id", id);
        achieve.addProperty("bonus", bonus);
        achieve.add("time", reward.get("time"));
        achieve.addProperty("sign", md5(c.get("ptnUser") + id + bonus + time + KEY));
        JsonArray achieves = new JsonArray();
        achieves.add(achieve);
        JsonObject o = message("恭喜您，成功領取獎勵");
        o.addProperty("partnerUser", c.get("ptnUser"));
        o.addProperty("memo", c.get("memo"));
        o.add("achieve", achieves);
        return o;
    }

    /** the ptnUser's latest action of a type on an offer */
    private JsonObject action(Call c, JsonObject offer, String type) {
        JsonObject last = null;
        for (JsonElement e : arr("actions")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("ptnUser").getAsString().equals(c.get("ptnUser")) && a.get("offer").equals(offer.get("id")) && a.get("type").getAsString().equals(type)) {
                last = a;
            }
        }
        return last;
    }

    private JsonObject act(Call c, JsonObject offer, String type) {
        JsonObject a = new JsonObject();
        a.addProperty("ptnUser", c.get("ptnUser"));
        a.add("offer", offer.get("id"));
        a.addProperty("type", type);
        a.addProperty("time", Instant.now().getEpochSecond());
        arr("actions").add(a);
        return a;
    }

    // -------------------------------------------------------------------------- members

    /** a verify code to a free phone: for registering, or (type anew, with the password) for a new phone of the member */
    private JsonObject code(Call c) {
        if (c.get("phone").length() < 5) return fail(INVALID, "手機號格式錯誤");
        if (member(c.get("country"), c.get("phone")) != null) return fail(REFUSED, "此手機號已註冊");
        if (c.get("type").equals("anew")) {
            if (c.member == null) return fail(LOGIN, "請先登入");
            if (!c.member.get("password").getAsString().equals(c.get("password"))) return fail(INVALID, "密碼錯誤");
        }
        wall.getAsJsonObject("codes").addProperty(c.get("country") + c.get("phone"), String.format("%06d", (int) (Math.random() * 1000000)));
        return ok();
    }

    private boolean verified(Call c) {
        JsonElement code = wall.getAsJsonObject("codes").get(c.get("country") + c.get("phone"));
        // a wrong code leaves the code sent: removed only when it matches
        return code != null && code.getAsString().equals(c.get("verify")) && wall.getAsJsonObject("codes").remove(c.get("country") + c.get("phone")) != null;
    }

    private JsonObject register(Call c) {
        if (c.get("password").length() < 6) return fail(INVALID, "密碼長度至少為6位");
        if (member(c.get("country"), c.get("phone")) != null) return fail(REFUSED, "此手機號已註冊");
        if (!verified(c)) return fail(INVALID, "認證碼錯誤");
        JsonObject m = new JsonObject();
        m.addProperty("userId", String.valueOf(80001 + arr("members").size()));
        for (String k : new String[] {"country", "phone", "password"}) m.addProperty(k, c.get(k));
        m.addProperty("points", 0);
        arr("members").add(m);
        return login(m);
    }

    private JsonObject login(JsonObject m) {
        String token = UUID.randomUUID().toString().replace("-", "");
        wall.getAsJsonObject("tokens").add(token, m.get("userId"));
        JsonObject o = ok("userId", m.get("userId"));
        o.addProperty("token", token);
        return o;
    }

    private JsonObject member(String country, String phone) {
        for (JsonElement e : arr("members")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("country").getAsString().equals(country) && m.get("phone").getAsString().equals(phone)) return m;
        }
        return null;
    }

    /** the member's points earned (kind 1) or spent (0), newest first, of one month (date yyyy-MM) or all (titled) */
    private JsonObject history(Call c, int kind) {
        if (c.member == null) return fail(LOGIN, "請先登入");
        JsonArray rows = new JsonArray();
        for (JsonElement e : mine(c, "history")) {
            JsonObject h = e.getAsJsonObject();
            if (h.get("kind").getAsInt() == kind && h.get("day").getAsString().startsWith(c.get("date"))) rows.add(h);
        }
        JsonArray list = new JsonArray();
        int from = (Integer.parseInt(c.get("page")) - 1) * HISTORY_PAGE;
        for (int i = rows.size() - 1 - from; i >= 0 && i > rows.size() - 1 - from - HISTORY_PAGE; i--) {
            list.add(rows.get(i));
        }
        JsonObject o = ok("list", list);
        o.addProperty("time", Instant.now().getEpochSecond());
        if (c.get("date").isEmpty()) o.addProperty("title", "全部記錄");
        return o;
    }

    /** a product for points, with the fields its type asks for (tb8591: 8591 account and phone; group123: name, phone, address) */
    private JsonObject exchange(Call c) {
        if (c.member == null) return fail(LOGIN, "請先登入");
        JsonObject p = find(arr("products"), "id", c.get("id"));
        if (p == null) return fail(INVALID, "商品不存在");
        String type = p.get("type").getAsString();
        String[] fields = type.equals("tb8591") ? new String[] {"account", "phone"} : type.equals("group123") ? new String[] {"name", "phone", "address"} : new String[0];
        JsonObject order = new JsonObject();
        for (String k : fields) {
            if (c.get(k).isEmpty()) return fail(INVALID, "請填寫" + k);
            order.addProperty(k, c.get(k));
        }
        int price = p.get("price").getAsInt();
        if (p.get("stock").getAsInt() <= 0) return fail(REFUSED, "商品已兌換完畢");
        if (c.member.get("points").getAsInt() < price) return fail(REFUSED, "點數不足");
        p.addProperty("stock", p.get("stock").getAsInt() - 1);
        String note = type.equals("card") ? "序號：" + UUID.randomUUID().toString().substring(0, 8).toUpperCase() : p.get("intro").getAsString();
        spend(c.member, price, p.get("name").getAsString(), note);
        order.add("userId", c.member.get("userId"));
        order.add("product", p.get("id"));
        order.add("name", p.get("name"));
        order.addProperty("price", price);
        order.addProperty("time", today());
        order.addProperty("note", note);
        arr("orders").add(order);
        JsonObject o = message("兌換成功");
        o.addProperty("note", note);
        return o;
    }

    /** takes points from (or, negative, gives to) the member and writes the history */
    private void spend(JsonObject m, int points, String title, String detail) {
        m.addProperty("points", m.get("points").getAsInt() - points);
        JsonObject h = new JsonObject();
        h.add("userId", m.get("userId"));
        h.addProperty("kind", points < 0 ? 1 : 0);
        h.addProperty("title", title);
        h.addProperty("bonus", String.valueOf(Math.abs(points)));
        h.addProperty("day", today());
        h.addProperty("detail", detail);
        arr("history").add(h);
    }

    // -------------------------------------------------------------------------- pages

    /** the terms, or the member's feedback (opening marks the replies read) or orders */
    private String page(String name, Call c) {
        StringBuilder html = new StringBuilder("<html><body>");
        if (name.equals("terms")) html.append(wall.get("terms").getAsString());
        String[] shown = name.equals("orders") ? new String[] {"time", "name", "note"} : new String[] {"time", "topic", "reply"};
        for (JsonElement e : name.matches("feedback|orders") ? mine(c, name) : new JsonArray()) {
            JsonObject r = e.getAsJsonObject();
            html.append("<p>");
            for (String k : shown) html.append(r.has(k) ? r.get(k).getAsString() + " " : "");
            html.append("</p>");
            if (r.has("reply")) r.addProperty("read", 1);
        }
        return html.append("</body></html>").toString();
    }

    // -------------------------------------------------------------------------- helpers

    /** the entries of a list that belong to the logged-in member (none if no one is) */
    private JsonArray mine(Call c, String name) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(name)) {
            if (c.member != null && c.member.get("userId").equals(e.getAsJsonObject().get("userId"))) out.add(e);
        }
        return out;
    }

    private JsonArray arr(String name) {
        if (!wall.has(name)) wall.add(name, new JsonArray());
        return wall.getAsJsonArray(name);
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String today() {
        return Instant.now().atZone(TAIPEI).toLocalDate().toString();
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", OK);
        return o;
    }

    private static JsonObject ok(String name, JsonElement value) {
        JsonObject o = ok();
        o.add(name, value);
        return o;
    }

    private static JsonObject message(String message) {
        JsonObject o = ok();
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
