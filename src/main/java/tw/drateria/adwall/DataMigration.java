/*
 * Provides the ORM migration hook, whose upgrade step only logs a marker, and a static helper that
 * tells whether a table has a column by reading the column set of an empty query.
 */
package tw.drateria.adwall;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import tw.drateria.adwall.activeandroid.Migration;
import tw.drateria.adwall.util.AdwallLogger;

public class DataMigration extends Migration {

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AdwallLogger.logMessage("--------- onUpgrade -----------");
	}
	
	public static boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean isExist = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but still gives the columns, so getColumnIndex returns -1
            // only when the column is absent.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                isExist = true;
            }
        } catch (Exception e) {
            // A failed query is reported as a missing column
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isExist;
    }

}
