// Stand-in for ActiveAndroid 3.x (not served): only what the offer wall calls, over real SQLite.
package tw.drateria.adwall.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import tw.drateria.adwall.activeandroid.ActiveAndroid;
import tw.drateria.adwall.activeandroid.Model;

/**
 * Each row read becomes a new model instance, unlike ActiveAndroid, which hands back its cached
 * instance for an id it already holds.
 */
public final class From {
    private final Class<? extends Model> type;
    private final boolean delete;
    private String where;
    private String[] arguments;
    private String groupBy;
    private String orderBy;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        where = clause;
        arguments = new String[args.length];
        for (int i = 0; i < args.length; i++) arguments[i] = String.valueOf(args[i]);
        return this;
    }

    public From groupBy(String group) {
        groupBy = group;
        return this;
    }

    public From orderBy(String order) {
        orderBy = order;
        return this;
    }

    public <T extends Model> List<T> execute() {
        return query(null);
    }

    public <T extends Model> T executeSingle() {
        List<T> list = query("1");
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> query(String limit) {
        SQLiteDatabase db = ActiveAndroid.getDatabase(type);
        String table = Model.tableName(type);
        if (delete) {
            db.delete(table, where, arguments);
            return null;
        }
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.query(table, null, where, arguments, groupBy, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                T model = (T) type.newInstance();
                model.loadFromCursor(cursor);
                list.add(model);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }
}
