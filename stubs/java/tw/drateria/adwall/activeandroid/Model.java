// Stand-in for ActiveAndroid 3.x (not served): only what the offer wall calls, over real SQLite.
package tw.drateria.adwall.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import tw.drateria.adwall.activeandroid.annotation.Column;
import tw.drateria.adwall.activeandroid.annotation.Table;

/**
 * Save stores every column as its toString text, and loadFromCursor fills only String, long/Long
 * and int fields, unlike ActiveAndroid, which maps each supported field type, such as boolean,
 * double or a related model, to its own column value.
 */
public abstract class Model {
    private Long id;

    public final void save() {
        SQLiteDatabase db = ActiveAndroid.getDatabase(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(getClass())) {
                Object value = f.get(this);
                values.put(columnName(f), value == null ? null : value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (id == null) {
            id = db.insert(tableName(getClass()), null, values);
        } else {
            db.update(tableName(getClass()), values, "Id = ?", new String[] { id.toString() });
        }
    }

    /** Fills this model from the current row of the cursor. */
    public final void loadFromCursor(Cursor cursor) throws IllegalAccessException {
        id = cursor.getLong(cursor.getColumnIndex("Id"));
        for (Field f : columns(getClass())) {
            int index = cursor.getColumnIndex(columnName(f));
            if (cursor.isNull(index)) continue;
            if (f.getType() == String.class) f.set(this, cursor.getString(index));
            else if (f.getType() == long.class || f.getType() == Long.class) f.set(this, cursor.getLong(index));
            else f.set(this, cursor.getInt(index));
        }
    }

    public static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    static String columnName(Field f) {
        return f.getAnnotation(Column.class).name();
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field f : type.getDeclaredFields()) {
            if (f.isAnnotationPresent(Column.class)) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }
}
