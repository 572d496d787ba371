/*
 * Wraps one SQLite database behind a process-wide singleton with static read and write handles.
 * initInstance must run before getInstance returns anything but null, and each call replaces the
 * instance and both handles. Most methods work on two tables matched by package name: game, which
 * holds a stored version string per game, and apps_list, which holds installed apps with name,
 * version name and version code. There are also generic helpers to count rows, test whether a
 * table exists and clear a table. Writes go through dbWrite and most queries through dbRead, and
 * each method closes its cursor before returning.
 */
package com.cymetec.game.channel.sdk.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymetec.game.channel.sdk.cls.PInfo;

import java.util.ArrayList;

public class SQLiteManger {
    /**
     * Holds an action code (insert, update or delete) together with a success flag.
     */
    public class SQLResponse{
        public static final int ACTION_INSERT = 0;
        public static final int ACTION_UPDATE = 1;
        public static final int ACTION_DELETE = 2;

        public static final boolean STATUS_SUCCESS = true;
        public static final boolean STATUS_FAIL = false;

        private int action;
        private boolean status;

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public boolean isStatus() {
            return status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        /**
         * SQLiteDatabase.insert returns -1 on failure, so only a positive row ID counts as
         * success; -1 and 0 both map to STATUS_FAIL.
         */
        public void setStatusByRowID(long rid){
            if(rid > 0){
                this.status = SQLResponse.STATUS_SUCCESS;
            }else{
                this.status = SQLResponse.STATUS_FAIL;
            }
        }
    }

    private static SQLiteManger mSQLiteManger = null;
    /**
     * Static, so every SQLiteManger shares these handles; initInstance reassigns them, and a
     * caller holding an older instance still uses the newest connections.
     */
    public static SQLiteDatabase dbWrite;
    public static SQLiteDatabase dbRead;

    /**
     * Returns null until initInstance has run at least once.
     */
    public synchronized static SQLiteManger getInstance(){
        return mSQLiteManger;
    }

    /**
     * Builds a fresh manager and reopens both handles from a new SQLiteHelper on every call;
     * InstallService calls this before each operation.
     */
    public synchronized static SQLiteManger initInstance(Context context){
        mSQLiteManger = new SQLiteManger();

        SQLiteHelper sqlHelper = new SQLiteHelper(context);
        dbWrite = sqlHelper.getWritableDatabase();
        dbRead = sqlHelper.getReadableDatabase();
        return mSQLiteManger;
    }

    /**
     * 寫入版本資訊，已存在則更新
     * @param version
     * @param packagename
     * @return
     */
    public boolean insertGameVersion(String version,String packagename){
        long rawID = -1;
        ContentValues val = new ContentValues();
        val.put("VERSION", version);
        val.put("PACKAGENAME", packagename);
        // Looks for an existing row for this package to choose between insert and update. A
        // package already stored takes the update path, where rawID becomes the number of rows
        // changed, so any matched row makes the result true.
        Cursor c =dbRead.query("game", new String[] {"_ID"}, "PACKAGENAME = ? ",  new String[] {packagename}, null, null, null);
        if(c.getCount() <= 0){
            rawID =dbWrite.insert("game", null, val);
        }else{
            rawID = dbWrite.update("game", val,  "PACKAGENAME = ?", new String[] {packagename});
        }
        c.close();
        // True for a positive insert row ID or a nonzero update count.
        return rawID > 0;
    }

    /**
     * 查詢版本跟上一個版本是否有升級
     * @param packagename
     * @param nowVersion
     * @return
     */
    public boolean selectGameByPackagename(String packagename,String nowVersion){
        boolean isDifferent = false;
        // Reads only the first matching row. Returns true only when a row exists and its version
        // differs; no stored row counts as unchanged. For example, stored "1.0" with nowVersion
        // "1.1" gives true, and no row gives false.
        Cursor c =  dbRead.query("game", new String[] {"_ID","VERSION","PACKAGENAME"}, " PACKAGENAME = ? ",  new String[] {packagename}, null, null, null);
        if(c != null && c.moveToFirst()){
            String dbVersion = c.getString(c.getColumnIndex("VERSION"));
            if(dbVersion.equals(nowVersion)){
                isDifferent = false;
            }else{
                isDifferent = true;
            }
            c.close();
        }else{
            isDifferent = false;
            c.close();
        }

        return isDifferent;
    }

    /**
     * 查詢當下版本資料
     * @param packagename
     * @return
     */
    public PInfo selectGameByPackagename(String packagename){
        PInfo pInfo = null;
        // Returns null when no row matches; otherwise only the package name and version are filled
        // from the first matching row.
        Cursor c =  dbRead.query("game", new String[] {"_ID","VERSION","PACKAGENAME"}, " PACKAGENAME = ? ",  new String[] {packagename}, null, null, null);
        if(c != null && c.moveToFirst()){
            pInfo = new PInfo();
            pInfo.setPname(c.getString(c.getColumnIndex("PACKAGENAME")));
            pInfo.setVersionName(c.getString(c.getColumnIndex("VERSION")));
            c.close();
        }else{
            c.close();
        }
        return pInfo;
    }

    /**
     * 取得所有遊戲版本資料
     * @return
     */
    public ArrayList<PInfo> selectGame(){
        // Reads every row of game in cursor order; an empty table gives an empty list, never null.
        Cursor c =  dbRead.rawQuery("SELECT * FROM game", null);
        ArrayList<PInfo> resultAry = new ArrayList<>();

        if(c != null){
            if(c.moveToFirst()){
                do{
                    PInfo pInfo = new PInfo();
                    pInfo.setPname(c.getString(c.getColumnIndex("PACKAGENAME")));
                    pInfo.setVersionName(c.getString(c.getColumnIndex("VERSION")));
                    resultAry.add(pInfo);
                }while(c.moveToNext());
            }
            c.close();
        }
        return resultAry;
    }



    /**
     * 計算table資料數
     * @param sTableName
     * @return
     */
        public int getCount(String sTableName){
        int iCount = 0;
        // The table name cannot be bound as a query parameter, so it is concatenated and must name
        // an existing table. count(*) always yields one row, so moveToFirst succeeds and column 0
        // holds the count.
        String sql = "select count(*) from "+sTableName;
        Cursor mCount= dbRead.rawQuery(sql, null);
        mCount.moveToFirst();
        iCount= mCount.getInt(0);
        mCount.close();
        return iCount;
    }

    /**
     * 刪除使用者帳號資料
     */
    public boolean deleteAccount(){
        int count = 0;
        try{
            // A null where clause deletes every row and returns how many were removed, so false
            // means the table was already empty or the delete threw.
            count = dbWrite.delete("Point_Account", null, null);
        }catch(Exception e){
            e.printStackTrace();
        }
        return count > 0;
    }

    /**
     * 清空table資料
     * @param sTableName
     */
    public void clearTable(String sTableName){
        // Checking first keeps delete from throwing on a missing table.
        if (isTableExists(sTableName)) {
            dbWrite.delete(sTableName, null, null);
        }
    }

    /**
     * table 是否存在
     * @param tableName
     * @return
     */
    public boolean isTableExists(String tableName){
        // sqlite_master lists tables, indexes and triggers under their table's tbl_name; DISTINCT
        // collapses these to one row, so any object tied to that name makes the result true.
        String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        Cursor c = dbWrite.rawQuery(sql, new String[]{String.valueOf(tableName)});
        if(c != null){
            if(c.getCount() > 0){
                c.close();
                return true;
            }else{
                c.close();
                return false;
            }
        }else{
            return false;
        }
    }

    /***
     *	批次insert app資訊
     * @param info
     * @return
     */
    public boolean insertAppsList(ArrayList<PInfo> info){
        long rawID = 0;
        if(info != null){
            // Each item is inserted without checking for an existing row. Only the last insert's
            // row ID decides the result, and a null or empty list returns false.
            for (PInfo pInfo : info) {
                ContentValues val = new ContentValues();
                val.put("APPNAME", pInfo.getAppname());
                val.put("PACKAGENAME", pInfo.getPname());
                val.put("VERSIONNAME", pInfo.getVersionName());
                val.put("VERSIONCODE", pInfo.getVersionCode());
                rawID = dbWrite.insert("apps_list", null, val);
            }

        }

        return rawID > 0;
    }

    /**
     * insert app資訊
     * @param info
     * @return
     */
    public boolean insertAppsList(PInfo info){
        long rawID = 0;
        if(info != null){
            ContentValues val = new ContentValues();
            val.put("APPNAME", info.getAppname());
            val.put("PACKAGENAME", info.getPname());
            val.put("VERSIONNAME", info.getVersionName());
            val.put("VERSIONCODE", info.getVersionCode());
            // Upserts by package name: an existing row is updated in place and rawID holds the
            // changed-row count; otherwise a new row is inserted.
            Cursor c =  dbRead.query("apps_list", new String[] {"_ID","PACKAGENAME"}, " PACKAGENAME = ? ",  new String[] {info.getPname()}, null, null, null);
            if(c.getCount() > 0){
                rawID = dbWrite.update("apps_list", val,  "PACKAGENAME = ?", new String[] {info.getPname()});
            }else{
                rawID = dbWrite.insert("apps_list", null, val);
            }
            c.close();
        }

        return rawID > 0;
    }

    /**
     * 選取已安裝的app
     * @return
     */
    public ArrayList<PInfo> selectAppsList(){
        // Returns every row of apps_list, or an empty list when there are none.
        Cursor c =  dbRead.rawQuery("SELECT * FROM apps_list", null);
        ArrayList<PInfo> resultAry = new ArrayList<>();

        if(c != null){
            if(c.moveToFirst()){
                do{
                    PInfo pInfo = new PInfo();
                    pInfo.setAppname(c.getString(c.getColumnIndex("APPNAME")));
                    pInfo.setPname(c.getString(c.getColumnIndex("PACKAGENAME")));
                    pInfo.setVersionCode(c.getInt(c.getColumnIndex("VERSIONCODE")));
                    pInfo.setVersionName(c.getString(c.getColumnIndex("VERSIONNAME")));
                    resultAry.add(pInfo);
                }while(c.moveToNext());
            }
            c.close();
        }
        return resultAry;
    }

    /**
     * 以packagename查詢
     * @param pname
     * @return
     */
    public PInfo selectApps(String pname){
        PInfo pInfo = null;
        Cursor c =  dbRead.rawQuery("SELECT * FROM apps_list WHERE PACKAGENAME = ?", new String[]{String.valueOf(pname)});

        if(c != null){
            // Created as soon as the cursor exists, so a package with no row returns a PInfo with
            // no fields set rather than null.
            pInfo = new PInfo();
            if(c.moveToFirst()){
                pInfo.setAppname(c.getString(c.getColumnIndex("APPNAME")));
                pInfo.setPname(c.getString(c.getColumnIndex("PACKAGENAME")));
                pInfo.setVersionCode(c.getInt(c.getColumnIndex("VERSIONCODE")));
                pInfo.setVersionName(c.getString(c.getColumnIndex("VERSIONNAME")));
            }
            c.close();
        }
        return pInfo;
    }

    /**
     * 移除已安裝
     * @param pname
     * @return
     */
    public boolean deleteApp(String pname){
        int count = 0;
        try{
            // False when no row matched the package name or the delete threw.
            count = dbWrite.delete("apps_list", "PACKAGENAME = ?", new String[]{pname});
        }catch(Exception e){
            e.printStackTrace();
        }
        return count > 0;
    }
}
