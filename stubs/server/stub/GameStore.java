// Stands in for the game store's API (com.cymetec.game.channel.sdk.API: http://gamestore-api.example/GameStore/<Name>):
// categories and games from data.json's "gameStore", as the SDK's cls.Category, cls.GameData and cls.GameDataDetail.
// Icons, screenshots and APKs are paths on the same host, which the placeholder pictures answer.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import stub.Backend.Answer;

import java.util.Comparator;
import java.util.Map;
import java.util.function.Predicate;

class GameStore {

    private static final String HOST = "http://gamestore-api.example";
    private static final int PAGE = 10, SLOTS = 4;
    private static final Comparator<JsonObject> NEW = Comparator.comparing((JsonObject g) -> g.get("Update").getAsString()).reversed();
    private static final Comparator<JsonObject> POPULAR = Comparator.comparingInt((JsonObject g) -> g.get("DownloadCount").getAsInt()).reversed();
    private static final Comparator<JsonObject> EDITOR = Comparator.comparingInt((JsonObject g) -> g.get("Eid").getAsInt() > 0 ? g.get("Eid").getAsInt() : Integer.MAX_VALUE);

    private final JsonObject store;

    private GameStore(JsonObject store) {
        this.store = store;
    }

    static void listen(Backend backend, HttpServer http) {
        GameStore s = new GameStore(backend.state.getAsJsonObject("gameStore"));
        http.createContext("/GameStore/GetCategoryList", x -> backend.serve(x, q -> Answer.ok(s.store.get("categories"))));
        http.createContext("/GameStore/GetGameListData", x -> backend.serve(x, s::list));
        http.createContext("/GameStore/GetViewGameListByID", x -> backend.serve(x, s::detail));
        http.createContext("/GameStore/GetViewGameEditChoiceList", x -> backend.serve(x, s::recommend));
    }

    /** GetType 1 newest, 2 most downloaded, 3 editor's choice; GameCategoryID 0 is every category; ten a page from Page 1 */
    private Answer list(Map<String, String> q) {
        int category = Integer.parseInt(q.get("GameCategoryID")), type = Integer.parseInt(q.get("GetType"));
        int from = (Integer.parseInt(q.get("Page")) - 1) * PAGE;
        Comparator<JsonObject> order = type == 1 ? NEW : type == 2 ? POPULAR : type == 3 ? EDITOR : null;
        if (order == null || from < 0) {
            return Answer.error(400, "GetType is 1, 2 or 3 and Page from 1");
        }
        return Answer.ok(games(g -> (category == 0 || g.get("GameCategoryID").getAsInt() == category)
                && (type != 3 || g.get("Eid").getAsInt() > 0), order, from, PAGE));
    }

    /** one game by Serno in its AreaName */
    private Answer detail(Map<String, String> q) {
        JsonArray game = games(g -> g.get("Serno").getAsString().equals(q.get("Serno")) && store.get("AreaName").getAsString().equals(q.get("AreaName")), NEW, 0, 1);
        return game.isEmpty() ? Answer.error(404, "no game " + q.get("Serno")) : Answer.ok(game.get(0));
    }

    /** the other games of the category for the detail's four slots: editor's choices first, then the most downloaded */
    private Answer recommend(Map<String, String> q) {
        return Answer.ok(games(g -> g.get("GameCategoryID").getAsString().equals(q.get("GameCategoryID"))
                && !g.get("Serno").getAsString().equals(q.get("Serno")), EDITOR.thenComparing(POPULAR), 0, SLOTS));
    }

    private JsonArray games(Predicate<JsonObject> which, Comparator<JsonObject> order, int from, int count) {
        JsonArray out = new JsonArray();
        store.getAsJsonArray("games").asList().stream().map(JsonElement::getAsJsonObject).filter(which).sorted(order)
                .skip(from).limit(count).forEach(g -> out.add(view(g)));
        return out;
    }

    /** the stored game with what is computed from it: Title, AreaName and the picture and APK paths */
    private JsonObject view(JsonObject game) {
        JsonObject g = game.deepCopy();
        String path = HOST + "/img/game/" + g.get("ID").getAsString();
        g.addProperty("Title", g.get("Name").getAsString());
        g.addProperty("AreaName", store.get("AreaName").getAsString());
        g.addProperty("Icon", path + "/icon.png");
        g.addProperty("EditChoiceImg", path + "/choice.png");
        g.addProperty("Image", path + "/shot1.png " + path + "/shot2.png " + path + "/shot3.png");
        g.addProperty("DownloadUrl", HOST + "/apk/" + g.get("ID").getAsString() + ".apk");
        return g;
    }
}
