// Stand-in for ActiveAndroid 3.x (not served): only what the offer wall calls, over real SQLite.
package tw.drateria.adwall.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * A model's table is made on its first getDatabase call, with String fields as TEXT and all others
 * INTEGER, unlike ActiveAndroid, which creates all model tables when the database is created.
 */
public final class ActiveAndroid {
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> tables = new HashSet<Class<?>>();
    private static boolean logging = true;

    public static synchronized void initialize(final Configuration config) {
        if (helper != null) helper.close();
        tables.clear();
        helper = new SQLiteOpenHelper(config.context, config.databaseName, null, config.databaseVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (config.migration != null) config.migration.onUpgrade(db, oldVersion, newVersion);
            }
        };
    }

    public static void setLoggingEnabled(boolean enabled) {
        logging = enabled;
    }

    static void log(String sql) {
        if (logging) Log.v("ActiveAndroid", sql);
    }

    /** The database, with the table of the given model created on first use. */
    public static synchronized SQLiteDatabase getDatabase(Class<? extends Model> type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(Model.tableName(type))
                    .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : Model.columns(type)) {
                sql.append(", ").append(Model.columnName(f)).append(f.getType() == String.class ? " TEXT" : " INTEGER");
            }
            log(sql.append(")").toString());
            db.execSQL(sql.toString());
        }
        return db;
    }
}
