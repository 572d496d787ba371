// Stand-in for ActiveAndroid 3.x (not served): only what the offer wall calls, over real SQLite.
package tw.drateria.adwall.activeandroid;

import android.database.sqlite.SQLiteDatabase;

/** Called when the configured database version is above the stored one. */
public abstract class Migration {
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
