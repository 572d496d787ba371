// Stands in for the backend's member calls: log-in token (Auth), first login, member info and edits, points and mission logs, order detail.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stub.Backend.Answer;
import stub.Backend.Handler;
import stub.Backend.Request;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Registers the member calls on the backend's api map, keeping members in the state's "members"
 * list and bearer tokens in "tokens", each token mapped to a MemberNo. Auth accepts any non-blank
 * username and password when grant_type is password, without checking the token's worth. On first
 * sight of an id it makes a member numbered list size plus one, and it issues a fresh token on
 * every call. Every other call goes through auth, which resolves the token to its member. Point
 * and mission logs are JSON arrays kept oldest first and served newest first through newest.
 */
public class Members {

    /** the app's server time format ("yyyy-MM-dd'T'HH:mm:ss.S"; the product pages read its first 19 characters) */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.S");

    /** one call of a logged-in member */
    interface MemberHandler {
        Answer handle(Request request, JsonObject member);
    }

    static void register(Backend b) {
        b.state.add("tokens", new JsonObject());
        b.api.put("Auth", r -> {
            Map<String, String> f = form(r.body);
            String id = f.get("username"), fbToken = f.get("password");
            if (!"password".equals(f.get("grant_type")) || blank(id) || blank(fbToken)) {
                JsonObject e = new JsonObject();
                e.addProperty("error", "invalid_grant");
                e.addProperty("error_description", "The Facebook user or token is missing.");
                return new Answer(400, e.toString());
            }
            JsonArray members = b.list("members");
            JsonObject m = find(members, "FbId", id);
            if (m == null) {
                m = new JsonObject();
                m.addProperty("MemberNo", members.size() + 1);
                m.addProperty("FbId", id);
                m.addProperty("Nick", "會員" + (members.size() + 1));
                for (String k : new String[]{"Sex", "Birthday", "Email", "Mobile", "Address"}) {
                    m.addProperty(k, "");
                }
                m.addProperty("Point", 0);
                m.addProperty("Created", time(0));
                members.add(m);
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            b.state.getAsJsonObject("tokens").add(token, m.get("MemberNo"));
            JsonObject o = new JsonObject();
            o.addProperty("access_token", token);
            o.addProperty("token_type", "bearer");
            return Answer.ok(o);
        });
        b.api.put("Account_FirstLogin", auth(b, (r, m) -> {
            if (!m.has("FirstLogin")) {
                m.addProperty("FirstLogin", time(0));
                points(m, b.state.get("FirstLoginPoint").getAsInt(), 1, "首次登入", "首次登入獎勵");
            }
            return Answer.ok(info(m));
        }));
        b.api.put("GetMemberInfo", auth(b, (r, m) -> Answer.ok(info(m))));
        b.api.put("EditMember", auth(b, (r, m) -> {
            form(r.body).forEach((k, v) -> {
                if (k.equals("Gender")) {
                    m.addProperty("Sex", v.equals("0") ? "m" : "f"); // the radio index: 0 male
                } else if (m.has(k)) {
                    m.addProperty(k, v);
                }
            });
            return Answer.ok(info(m));
        }));
        b.api.put("MissionLogByMemberID", auth(b, (r, m) -> Answer.ok(newest(arr(m, "Missions")))));
        b.api.put("PointWinByMemebrId", auth(b, (r, m) -> Answer.ok(newest(arr(m, "Win")))));
        b.api.put("PointusedByMemebrId", auth(b, (r, m) -> Answer.ok(newest(arr(m, "Used")))));
        b.api.put("OrderDetail", auth(b, (r, m) -> {
            JsonObject order = find(arr(m, "Orders"), "OrderId", r.query.get("OrderId"));
            return order == null ? Answer.error(404, "查無此訂單") : Answer.ok(order);
        }));
    }

    /** the call for the member of the request's "Authorization: Bearer <token>"; a missing or unknown token gets 401 */
    static Handler auth(Backend b, MemberHandler h) {
        return r -> {
            String a = r.headers.getFirst("Authorization");
            JsonElement no = a == null ? null : b.state.getAsJsonObject("tokens").get(a.replaceFirst("^Bearer ", ""));
            return no == null ? Answer.error(401, "Authorization has been denied for this request.")
                    : h.handle(r, find(b.list("members"), "MemberNo", no.getAsInt()));
        };
    }

    /** the member as cls.MemberInfo */
    static JsonObject info(JsonObject m) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"MemberNo", "FbId", "Nick", "Sex", "Point", "Birthday", "Email", "Mobile", "Address"}) {
            o.add(k, m.get(k));
        }
        return o;
    }

    /** adds (delta > 0, points earned) or takes (points used) points and logs it as cls.PointTransLog */
    static void points(JsonObject m, int delta, int useType, String useTypeDesc, String transDesc) {
        JsonObject log = new JsonObject();
        log.addProperty("UseType", useType);
        log.addProperty("UseTypeDesc", useTypeDesc);
        log.addProperty("Point", Math.abs(delta));
        log.addProperty("Date", time(0));
        log.addProperty("TransDesc", transDesc);
        arr(m, delta < 0 ? "Used" : "Win").add(log);
        m.addProperty("Point", m.get("Point").getAsInt() + delta);
    }

    static String time(long secondsFromNow) {
        return LocalDateTime.now().plusSeconds(secondsFromNow).withNano(0).format(TIME);
    }

    static String day(int daysFromToday) {
        return LocalDate.now().plusDays(daysFromToday).toString();
    }

    /** the next number of a counter kept in the state */
    static int next(Backend b, String name) {
        if (!b.state.has("seq")) {
            b.state.add("seq", new JsonObject());
        }
        JsonObject seq = b.state.getAsJsonObject("seq");
        seq.addProperty(name, seq.has(name) ? seq.get(name).getAsInt() + 1 : 1);
        return seq.get(name).getAsInt();
    }

    /** a list of an object, made empty on first use */
    static JsonArray arr(JsonObject o, String name) {
        if (!o.has(name)) {
            o.add(name, new JsonArray());
        }
        return o.getAsJsonArray(name);
    }

    static JsonObject find(JsonArray a, String key, Object value) {
        for (JsonElement e : a) {
            if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(String.valueOf(value))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonArray newest(JsonArray a) {
        JsonArray out = new JsonArray();
        for (int i = a.size() - 1; i >= 0; i--) {
            out.add(a.get(i));
        }
        return out;
    }

    /** a form body (a=1&b=2), whatever its content type */
    static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            f.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return f;
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }
}
