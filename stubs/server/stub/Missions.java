// Stands in for the backend's earn-points calls: download and claim-code missions, daily sign-in, open-N-days tasks, invite codes, the newbie task.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stub.Backend.Answer;

import java.time.LocalDateTime;

import static stub.Members.arr;
import static stub.Members.auth;
import static stub.Members.day;
import static stub.Members.find;
import static stub.Members.points;
import static stub.Members.time;

public class Missions {

    static void register(Backend b) {
        for (JsonElement e : b.list("missions")) {
            JsonObject x = e.getAsJsonObject();
            x.addProperty("ImgPath", "http://localhost/img/task" + x.get("TaskID") + ".png");
            x.addProperty("MissionDetail", "http://localhost/page/task/" + x.get("TaskID"));
            x.addProperty("EndDate", time(30 * 86400));
        }
        for (JsonElement e : b.list("continues")) {
            e.getAsJsonObject().addProperty("StartDate", time(-86400));
            e.getAsJsonObject().addProperty("TEndDate", time(30 * 86400));
        }
        // download missions (TaskType 2), 10 a page
        b.api.put("MissionList", r -> page(missions(b, 2, null), r.query.get("Page")));
        b.api.put("MissionLoginNotJoinList", auth(b, (r, m) -> page(missions(b, 2, m), r.query.get("Page"))));
        b.api.put("MissionDetail", r -> detail(b, r.query.get("TaskID"), null));
        b.api.put("MissionDetailByPush", auth(b, (r, m) -> detail(b, r.query.get("TaskID"), m)));
        b.api.put("MissionJoin", auth(b, (r, m) -> {
            JsonObject x = find(b.list("missions"), "TaskID", r.query.get("TaskID"));
            JsonObject join = find(arr(m, "Joins"), "TaskID", x.get("TaskID"));
            boolean ok = !done(m, x) && x.get("NowAmount").getAsInt() > 0;
            if (ok && join == null) {
                join = new JsonObject();
                join.addProperty("gid", "G" + Members.next(b, "gid"));
                join.add("TaskID", x.get("TaskID"));
                join.addProperty("Date", time(0));
                join.addProperty("IMEI", r.query.get("IMEI"));
                arr(m, "Joins").add(join);
            }
            JsonObject o = new JsonObject(); // as cls.MissionJoinResponse
            o.addProperty("TaskType", x.get("TaskType").getAsString());
            o.addProperty("TaskID", x.get("TaskID").getAsString());
            o.addProperty("ans", ok ? "參加成功" : done(m, x) ? "您已完成此任務" : "任務名額已滿");
            o.addProperty("gid", ok ? join.get("gid").getAsString() : "");
            o.addProperty("finish", 0);
            o.addProperty("sucess", ok);
            o.add("packagename", x.get("PackageName"));
            o.add("EndDate", x.get("EndDate"));
            o.addProperty("_ID", 0);
            o.add("GameOpenTime", x.get("GameOpenTime"));
            return Answer.ok(o);
        }));
        b.api.put("MissionOver", auth(b, (r, m) -> {
            JsonObject join = find(arr(m, "Joins"), "gid", r.query.get("Gid"));
            JsonObject x = join == null ? null : find(b.list("missions"), "TaskID", join.get("TaskID"));
            JsonObject o = new JsonObject(); // as cls.MissionOverResponse: Type 1 paid, 2 over without points
            if (x == null || !x.get("TaskID").getAsString().equals(r.query.get("TaskID"))) {
                o.addProperty("Status", false);
                o.addProperty("Message", "查無此任務的參加紀錄");
            } else if (done(m, x)) {
                o.addProperty("Status", false);
                o.addProperty("Message", "此任務已領取過點數");
            } else if (x.get("NowAmount").getAsInt() <= 0) {
                o.addProperty("Status", true);
                o.addProperty("Type", 2);
                o.addProperty("Message", "任務名額已滿，未獲得點數");
            } else {
                finish(m, x, 2, "下載任務");
                o.addProperty("Status", true);
                o.addProperty("Type", 1);
                o.addProperty("Message", "任務完成，獲得 " + x.get("Point") + " 點");
            }
            return Answer.ok(o);
        }));
        // claim-code missions (TaskType 1)
        b.api.put("TaskDemandList", r -> Answer.ok(missions(b, 1, null)));
        b.api.put("TaskDemandNotJoinList", auth(b, (r, m) -> Answer.ok(missions(b, 1, m))));
        b.api.put("TaskDemandJoin", auth(b, (r, m) -> {
            JsonObject x = find(b.list("missions"), "TaskID", r.query.get("TaskID"));
            JsonObject o = new JsonObject(); // as cls.TaskDemandJoin
            o.addProperty("Status", !done(m, x) && x.get("NowAmount").getAsInt() > 0);
            if (done(m, x)) {
                o.addProperty("Message", "您已領取過此任務的序號");
            } else if (x.get("NowAmount").getAsInt() <= 0) {
                o.addProperty("Message", "序號已領取完畢");
            } else {
                int n = Members.next(b, "serial");
                o.addProperty("Message", "領取成功");
                o.addProperty("Serialno", String.format("%d%06d", x.get("TaskID").getAsInt(), n));
                o.addProperty("Serialpass", String.format("%04d", n * 7919 % 10000));
                o.add("Office", x.get("Office"));
                o.add("Duedate", x.get("EndDate"));
                finish(m, x, 3, "索取任務");
            }
            return Answer.ok(o);
        }));
        // daily sign-in: once a day, ContinueDay days in a row (a cycle of signin.Points days)
        b.api.put("TaskSignin", auth(b, (r, m) -> Answer.ok(signin(b, m))));
        b.api.put("TaskSigninJoin", auth(b, (r, m) -> {
            JsonObject s = signin(b, m);
            if (!s.get("TaskID").getAsString().equals(r.query.get("TaskID"))) {
                return Answer.error(400, "查無簽到任務");
            }
            if (day(0).equals(str(m, "SignLast"))) {
                return Answer.error(400, "今天已經簽到過了，明天再來");
            }
            int n = s.get("ContinueDay").getAsInt() + 1;
            m.addProperty("SignDay", n);
            m.addProperty("SignLast", day(0));
            int point = b.state.getAsJsonObject("signin").getAsJsonArray("Points").get(n - 1).getAsInt();
            points(m, point, 4, "每日簽到", "每日簽到 第 " + n + " 天");
            return Answer.ok(signin(b, m));
        }));
        // open-N-days tasks: open the app TExtraDays days in a row
        b.api.put("TaskContinueList", auth(b, (r, m) -> Answer.ok(b.list("continues"))));
        b.api.put("TaskContinue", auth(b, (r, m) -> Answer.ok(continued(b, m, r.query.get("TaskID")))));
        b.api.put("TaskContinueJoin", auth(b, (r, m) -> {
            JsonObject d = continued(b, m, r.query.get("TaskID"));
            if (d.has("Message")) {
                return Answer.error(400, d.get("Message").getAsString());
            }
            JsonObject p = find(arr(m, "Continues"), "TaskID", r.query.get("TaskID"));
            if (p == null) {
                p = new JsonObject();
                p.add("TaskID", d.get("TaskID"));
                arr(m, "Continues").add(p);
            }
            int n = d.get("ContinueDay").getAsInt() + 1;
            p.addProperty("Day", n);
            p.addProperty("Last", day(0));
            if (n == d.get("TExtraDays").getAsInt()) {
                p.addProperty("Done", day(0));
                int point = find(b.list("continues"), "TaskID", d.get("TaskID")).get("TPoint").getAsInt();
                points(m, point, 5, "連續開啟", "完成 " + d.get("TaskName").getAsString());
            }
            return Answer.ok(continued(b, m, r.query.get("TaskID")));
        }));
        // invite codes: each member enters at most invite.Max friends' codes, both get invite.Point
        b.api.put("GetInvateCode", auth(b, (r, m) -> invite(b, m, 200, code(m))));
        b.api.put("AddFriendInvateCode", auth(b, (r, m) -> {
            String c = r.json().getAsJsonObject().get("Code").getAsString().trim().toUpperCase();
            JsonObject friend = null;
            for (JsonElement e : b.list("members")) {
                friend = code(e.getAsJsonObject()).equals(c) ? e.getAsJsonObject() : friend;
            }
            JsonArray entered = arr(m, "Invited");
            String no = entered.size() >= b.state.getAsJsonObject("invite").get("Max").getAsInt() ? "已達輸入邀請碼的次數上限"
                    : c.equals(code(m)) ? "不能輸入自己的邀請碼"
                    : friend == null ? "邀請碼不存在"
                    : find(entered, "Code", c) != null ? "已經輸入過這個邀請碼" : null;
            if (no != null) {
                return invite(b, m, 400, no);
            }
            int point = b.state.getAsJsonObject("invite").get("Point").getAsInt();
            JsonObject e = new JsonObject();
            e.addProperty("Code", c);
            entered.add(e);
            points(m, point, 6, "邀請好友", "輸入好友 " + friend.get("Nick").getAsString() + " 的邀請碼");
            points(friend, point, 6, "邀請好友", "好友 " + m.get("Nick").getAsString() + " 輸入了您的邀請碼");
            return invite(b, m, 200, "輸入成功，您與好友各獲得 " + point + " 點");
        }));
        // the newbie task: its steps done by the member, open for newbie.Days days from the member's first login
        b.api.put("GetTaskNewUser", auth(b, (r, m) -> {
            JsonObject t = b.state.getAsJsonObject("newbie").deepCopy(); // as cls.Tiro
            String until = LocalDateTime.parse(m.get("Created").getAsString(), Members.TIME).plusDays(t.remove("Days").getAsInt()).format(Members.TIME);
            boolean download = false;
            for (JsonElement e : arr(m, "Missions")) {
                download |= e.getAsJsonObject().get("TaskType").getAsInt() == 2;
            }
            t.addProperty("EffectiveDate", until);
            t.addProperty("TaskSign", m.has("SignLast"));
            t.addProperty("TaskDownload", download);
            t.addProperty("TaskDemand", find(arr(m, "Missions"), "TaskID", t.get("TaskDemandID")) != null);
            t.addProperty("TaskInvite", arr(m, "Invited").size() > 0);
            t.addProperty("TaskContinue", arr(m, "Continues").size() > 0);
            t.addProperty("IsShow", until.compareTo(time(0)) > 0 && !(m.has("SignLast") && download
                    && t.get("TaskDemand").getAsBoolean() && t.get("TaskInvite").getAsBoolean()));
            return Answer.ok(t);
        }));
    }

    /** the open missions of a type, as cls.Mission; IsSucces: done by the member */
    private static JsonArray missions(Backend b, int type, JsonObject m) {
        JsonArray out = new JsonArray();
        for (JsonElement e : b.list("missions")) {
            JsonObject x = e.getAsJsonObject();
            if (x.get("TaskType").getAsInt() == type && x.get("EndDate").getAsString().compareTo(time(0)) > 0) {
                JsonObject o = x.deepCopy();
                o.addProperty("IsSucces", m != null && done(m, x));
                out.add(o);
            }
        }
        return out;
    }

    private static Answer page(JsonArray all, String page) {
        JsonArray out = new JsonArray();
        for (int i = (Integer.parseInt(page) - 1) * 10; i < Math.min(all.size(), Integer.parseInt(page) * 10); i++) {
            out.add(all.get(i));
        }
        return Answer.ok(out);
    }

    /** one mission as cls.MissionDetail (its done flag is spelt isSucces there) */
    private static Answer detail(Backend b, String taskId, JsonObject m) {
        JsonObject x = find(b.list("missions"), "TaskID", taskId);
        if (x == null) {
            return Answer.error(404, "查無此任務");
        }
        JsonObject o = x.deepCopy();
        o.addProperty("isSucces", m != null && done(m, x));
        return Answer.ok(o);
    }

    private static boolean done(JsonObject m, JsonObject mission) {
        return find(arr(m, "Missions"), "TaskID", mission.get("TaskID")) != null;
    }

    /** the member finishes a mission: its points, the points log, the mission log (cls.MissionLog) */
    private static void finish(JsonObject m, JsonObject x, int useType, String what) {
        x.addProperty("NowAmount", x.get("NowAmount").getAsInt() - 1);
        points(m, x.get("Point").getAsInt(), useType, what, what + " " + x.get("TaskTitle").getAsString());
        JsonObject log = new JsonObject();
        for (String k : new String[]{"TaskID", "TaskType", "TaskTitle", "ImgPath", "Point"}) {
            log.add(k, x.get(k));
        }
        log.addProperty("EndDate", time(0));
        arr(m, "Missions").add(log);
    }

    /** the member's sign-in as cls.TaskSignin (TaskID 0: no sign-in task) */
    private static JsonObject signin(Backend b, JsonObject m) {
        JsonObject s = b.state.getAsJsonObject("signin"), o = new JsonObject();
        String last = str(m, "SignLast");
        int n = m.has("SignDay") ? m.get("SignDay").getAsInt() : 0;
        o.addProperty("TaskID", s == null ? 0 : s.get("TaskID").getAsInt());
        o.addProperty("IsInterrupt", last != null && !last.equals(day(0)) && !last.equals(day(-1)));
        o.addProperty("ContinueDay", day(0).equals(last) ? n : day(-1).equals(last) && s != null ? n % s.getAsJsonArray("Points").size() : 0);
        return o;
    }

    /** the member's progress in an open-N-days task as cls.TaskContinueDetail; Message: why it cannot be opened today */
    private static JsonObject continued(Backend b, JsonObject m, String taskId) {
        JsonObject t = find(b.list("continues"), "TaskID", taskId), p = find(arr(m, "Continues"), "TaskID", taskId);
        String last = p == null ? null : p.get("Last").getAsString();
        boolean kept = p != null && (p.has("Done") || last.equals(day(0)) || last.equals(day(-1)));
        JsonObject o = new JsonObject();
        o.add("TaskID", t.get("TaskID"));
        o.addProperty("IsInterrupt", p != null && !kept);
        o.addProperty("ContinueDay", kept ? p.get("Day").getAsInt() : 0);
        if (p != null && p.has("Done")) {
            o.addProperty("Message", "您已完成此任務");
        } else if (day(0).equals(last)) {
            o.addProperty("Message", "今天已經開啟過了，明天再來");
        }
        for (String k : new String[]{"PackageName", "DownloadLink", "DownloadType", "StartDate", "Description", "TExtraDays"}) {
            o.add(k, t.get(k));
        }
        o.add("Image", t.get("IconPathMobile"));
        o.add("EndDate", t.get("TEndDate"));
        o.add("TaskName", t.get("TName"));
        return o;
    }

    /** cls.InviteCode: Result (the own code, or what happened), RCount (friends' codes the member may still enter) */
    private static Answer invite(Backend b, JsonObject m, int code, String result) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", result);
        o.addProperty("Status", code == 200);
        o.addProperty("RCount", b.state.getAsJsonObject("invite").get("Max").getAsInt() - arr(m, "Invited").size());
        return new Answer(code, o.toString());
    }

    private static String code(JsonObject m) {
        return String.format("PC%05d", m.get("MemberNo").getAsInt());
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : null;
    }
}
